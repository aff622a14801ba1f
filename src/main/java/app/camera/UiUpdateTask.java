/*
 * Applies one detection verdict to the camera screen: sets the description text and paints the
 * overlay green or red. With auto-capture, success starts the fragment's countdown and failure
 * hides the timer label and cancels it; without it, the capture button's icon and enabled state
 * follow the verdict.
 */
package app.camera;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.caltevex.android.R;

public final class UiUpdateTask implements Runnable {
	public final CameraFragment cameraFragment;
	public final Context context;
	public final String text;
	public final boolean success;

	public UiUpdateTask(CameraFragment cameraFragment, String text, boolean success, Context context) {
		this.cameraFragment = cameraFragment;
		this.text = text;
		this.success = success;
		this.context = context;
	}

	@Override
	public final void run() {
		cameraFragment.descText.setText(this.text);
		if (this.success) {
			cameraFragment.overlayView.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.green));
			if (cameraFragment.autoCapture) {
				// pendingCapture keeps later successful frames from starting the countdown again
				// while it is running.
				if (!cameraFragment.pendingCapture) {
					try {
						cameraFragment.timerText.setVisibility(View.VISIBLE);
						CountDownTimer countDownTimer = cameraFragment.autoCaptureTimer;
						if (countDownTimer != null) {
							// The flag is set only when a timer exists to start.
							countDownTimer.start();
							cameraFragment.pendingCapture = true;
						}
					} catch (Exception e) {
					}
				}
			} else {
				cameraFragment.captureButton.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_camera_active));
				cameraFragment.captureButton.setEnabled(true);
			}
		} else {
			cameraFragment.overlayView.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.red));
			if (cameraFragment.autoCapture) {
				try {
					// GONE, so the label takes no space.
					cameraFragment.timerText.setVisibility(View.GONE);
					if (cameraFragment.autoCaptureTimer != null) {
						cameraFragment.timerText.setText("");
						// Cancelling and clearing pendingCapture lets the next success start a
						// full countdown.
						cameraFragment.autoCaptureTimer.cancel();
						cameraFragment.pendingCapture = false;
					}
				} catch (Exception e) {
				}
			} else {
				cameraFragment.captureButton.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_camera_inactive));
				cameraFragment.captureButton.setEnabled(false);
			}
		}
	}
}
