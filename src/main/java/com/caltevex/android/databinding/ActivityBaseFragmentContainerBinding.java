package com.caltevex.android.databinding;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.caltevex.android.R;

/**
 * Holds the root of the fragment container layout (fl_container_base) that PermissionsActivity
 * fills with its permission screens.
 */
public final class ActivityBaseFragmentContainerBinding {
  @NonNull
  public final FrameLayout root;

  private ActivityBaseFragmentContainerBinding(@NonNull FrameLayout root) {
    this.root = root;
  }

  @NonNull
  public static ActivityBaseFragmentContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return new ActivityBaseFragmentContainerBinding(
        (FrameLayout) inflater.inflate(R.layout.activity_base_fragment_container, null, false));
  }
}
