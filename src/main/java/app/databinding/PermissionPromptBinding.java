/*
 * Abstract base for the permission_prompt layout that holds eight views as final fields: the root
 * ConstraintLayout, a permission button, three icons and three text views. Its inflate method
 * creates the concrete binding using the caller's parent and attach choice.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class PermissionPromptBinding extends ViewDataBinding {
  public static final int DEFAULT_VALUE;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final Button permissionButton;

  @NonNull
  public final ImageView closePromptIcon;

  @NonNull
  public final ImageView permissionIcon;

  @NonNull
  public final ImageView settingsIcon;

  @NonNull
  public final TextView description;

  @NonNull
  public final TextView promptHeader;

  @NonNull
  public final TextView permissionTitle;

  static {
    DEFAULT_VALUE = 0;
  }

  public PermissionPromptBinding(Object _bindingComponent, View _root,
      ConstraintLayout rootLayout, Button permissionButton, ImageView closePromptIcon,
      ImageView permissionIcon, ImageView settingsIcon, TextView description, TextView promptHeader,
      TextView permissionTitle) {
    // Passes zero as the count of local observable fields tracked by the base class.
    super(_bindingComponent, _root, 0);
    this.rootLayout = rootLayout;
    this.permissionButton = permissionButton;
    this.closePromptIcon = closePromptIcon;
    this.permissionIcon = permissionIcon;
    this.settingsIcon = settingsIcon;
    this.description = description;
    this.promptHeader = promptHeader;
    this.permissionTitle = permissionTitle;
  }

  public static PermissionPromptBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component from DataBindingUtil, so any component set there also
    // applies to this layout.
    return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.permission_prompt, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
