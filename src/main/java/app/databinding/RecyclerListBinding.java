/*
 * Abstract base that exposes five views as final fields: an action button, a divider, a
 * RecyclerView, and title and subtitle texts. A concrete subclass supplies them.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerListBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final Button actionButton;

  @NonNull
  public final View divider;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  static {
    DEFAULT_VALUE = 0;
  }

  public RecyclerListBinding(Object _bindingComponent, View _root,
      Button actionButton, View divider, RecyclerView recyclerView, TextView titleText,
      TextView subtitleText) {
    // The zero tells the base class that no observable fields are tracked. The views are stored as
    // passed, in constructor order.
    super(_bindingComponent, _root, 0);
    this.actionButton = actionButton;
    this.divider = divider;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }
}
