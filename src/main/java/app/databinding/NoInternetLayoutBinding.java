/*
 * Abstract base that exposes the four views of the no-internet layout as final fields: a recheck
 * button, an icon, a subtitle and a title. A concrete subclass finds these views and fills in
 * their content.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class NoInternetLayoutBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final Button recheckButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  static {
    DEFAULT_VALUE = 0;
  }

  public NoInternetLayoutBinding(Object _bindingComponent, View _root,
      Button recheckButton, ImageView icon, TextView subtitle, TextView title) {
    // The zero tells the base class that no local observable fields are tracked.
    super(_bindingComponent, _root, 0);
    this.recheckButton = recheckButton;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }
}
