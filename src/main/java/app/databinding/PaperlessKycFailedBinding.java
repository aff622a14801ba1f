/*
 * Abstract base that holds the five views of the paperless_kyc_failed layout as final fields: two
 * buttons, an icon, a subtitle and a title. Its static inflate method builds the concrete binding
 * through the data binding library.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class PaperlessKycFailedBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final Button tryAgainButton;

  static {
    DEFAULT_VALUE = 0;
  }

  public PaperlessKycFailedBinding(Object _bindingComponent, View _root,
      Button cancelButton, ImageView icon, TextView subtitle, TextView title, Button tryAgainButton
      ) {
    super(_bindingComponent, _root, 0);
    this.cancelButton = cancelButton;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
    this.tryAgainButton = tryAgainButton;
  }

  public static PaperlessKycFailedBinding inflate(LayoutInflater inflater) {
    // Inflates with no parent and without attaching, using the default binding component. The
    // caller must add the returned root view to a hierarchy itself.
    return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.paperless_kyc_failed, null, false, DataBindingUtil.getDefaultComponent());
  }
}
