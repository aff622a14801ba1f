/*
 * Abstract base that exposes eight views as final fields: two AppCompatImageViews, four text views
 * and two plain View dividers. A concrete subclass finds them and passes them to the constructor
 * in its declared order.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

public abstract class ScreenContentBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final AppCompatImageView iconView;

  @NonNull
  public final TextView headerText;

  @NonNull
  public final AppCompatImageView closeIcon;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView actionText;

  @NonNull
  public final View divider;

  @NonNull
  public final View footerDivider;

  static {
    DEFAULT_VALUE = 0;
  }

  /**
   * iconView and closeIcon share a type, as do the four TextViews and the two dividers, so
   * argument order alone decides which view each field receives.
   */
  public ScreenContentBinding(Object _bindingComponent, View _root,
      AppCompatImageView iconView, TextView headerText, AppCompatImageView closeIcon,
      TextView titleText, TextView subtitleText, TextView actionText, View divider,
      View footerDivider) {
    super(_bindingComponent, _root, 0);
    this.iconView = iconView;
    this.headerText = headerText;
    this.closeIcon = closeIcon;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.actionText = actionText;
    this.divider = divider;
    this.footerDivider = footerDivider;
  }
}
