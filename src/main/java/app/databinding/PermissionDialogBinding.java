/*
 * Abstract base for the permission_dialog layout that exposes fifteen views as final fields: the
 * root LinearLayout, a permission button, two permission row layouts, four icons and seven text
 * views. The concrete subclass supplies the views in constructor order. inflate is the entry point
 * and lets the caller choose the parent and whether to attach.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class PermissionDialogBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final Button permissionButton;

  @NonNull
  public final ConstraintLayout thirdPermissionLayout;

  @NonNull
  public final ConstraintLayout secondPermissionLayout;

  @NonNull
  public final ImageView cameraIcon;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final ImageView micIcon;

  @NonNull
  public final ImageView serviceSmsIcon;

  @NonNull
  public final TextView firstSubtitle;

  @NonNull
  public final TextView thirdSubtitle;

  @NonNull
  public final TextView secondSubtitle;

  @NonNull
  public final TextView permissionTitle;

  @NonNull
  public final TextView firstTitle;

  @NonNull
  public final TextView thirdTitle;

  @NonNull
  public final TextView secondTitle;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * Parameter order must match the subclass call exactly. Neighbouring parameters share types,
   * such as the seven TextViews, so a swap would still compile but would bind the wrong view to a
   * field.
   */
  public PermissionDialogBinding(Object _bindingComponent, View _root,
      LinearLayout rootLayout, Button permissionButton, ConstraintLayout thirdPermissionLayout,
      ConstraintLayout secondPermissionLayout, ImageView cameraIcon, ImageView closeIcon,
      ImageView micIcon, ImageView serviceSmsIcon, TextView firstSubtitle, TextView thirdSubtitle,
      TextView secondSubtitle, TextView permissionTitle, TextView firstTitle, TextView thirdTitle,
      TextView secondTitle) {
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.permissionButton = permissionButton;
    this.thirdPermissionLayout = thirdPermissionLayout;
    this.secondPermissionLayout = secondPermissionLayout;
    this.cameraIcon = cameraIcon;
    this.closeIcon = closeIcon;
    this.micIcon = micIcon;
    this.serviceSmsIcon = serviceSmsIcon;
    this.firstSubtitle = firstSubtitle;
    this.thirdSubtitle = thirdSubtitle;
    this.secondSubtitle = secondSubtitle;
    this.permissionTitle = permissionTitle;
    this.firstTitle = firstTitle;
    this.thirdTitle = thirdTitle;
    this.secondTitle = secondTitle;
  }

  public static PermissionDialogBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // When attachToRoot is true, the inflated layout is added to root. When it is false, a
    // non-null root only supplies layout parameters and the caller adds the view later.
    return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.permission_dialog, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
