/*
 * Holds a typed reference to a DotProgressBar inside a ConstraintLayout as its single final field.
 */
package app.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltevex.android.helper.utils.DotProgressBar;

public final class ProgressBarBinding {
  @NonNull
  public final DotProgressBar progressBar;

  public ProgressBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull DotProgressBar progressBar) {
    this.progressBar = progressBar;
  }
}
