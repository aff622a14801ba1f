/*
 * Three-second countdown ticking each second that shows the remaining seconds on the fragment's
 * timer label with a zoom animation, then calls CameraFragment.capturePhoto on finish.
 */
package app.camera;

import android.os.CountDownTimer;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.caltevex.android.R;

public final class ResendTimer extends CountDownTimer {
	public final CameraFragment activity;

	public ResendTimer(CameraFragment cameraFragment) {
		super(3000L, 1000L);
		this.activity = cameraFragment;
	}

	@Override
	public final void onFinish() {
		CameraFragment.capturePhoto(this.activity);
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Rounds up for display: 2999 ms left gives 2, shown as 3.
		long seconds = millisUntilFinished / 1000;
		CameraFragment cameraFragment = this.activity;
		cameraFragment.timerText.setText(String.valueOf(seconds + 1));
		// A failed animation is ignored so the countdown continues.
		try {
			Animation animation = AnimationUtils.loadAnimation(cameraFragment.getContext(), R.anim.zoom_out_to_zoom_in);
			cameraFragment.timerText.startAnimation(animation);
		} catch (Exception e) {
		}
	}
}
