/*
 * Concrete binding for the permission prompt. The constructor maps nine slots, finding slots 2 to
 * 8 by resource ID and the root and button by binding tag. It clears those two tags, registers on
 * the root and requests a rebind. executeBindings then sets only the button text, and setVariable
 * and onFieldChange reject every call.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.caltevex.android.R;

import text.BindingTextSetter;

public final class PermissionPromptBindingImpl extends PermissionPromptBinding {
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.tvPermissionPromptHeader, 2);
    sViewsWithIds.put(R.id.ivClosePermissionPrompt, 3);
    sViewsWithIds.put(R.id.ivPermission, 4);
    sViewsWithIds.put(R.id.tvPermissionTitle, 5);
    sViewsWithIds.put(R.id.stepIcon, 6);
    sViewsWithIds.put(R.id.tvPermissionDescription, 7);
    sViewsWithIds.put(R.id.ivSettingsPermission, 8);
  }

  public long dirtyFlags = -1L;

  public PermissionPromptBindingImpl(@NonNull View root, DataBindingComponent bindingComponent) {
    // The slot count must exceed the largest index in sViewsWithIds. Here the largest index is 8,
    // so there are nine slots.
    this(root, bindingComponent,
        ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  // Receives the views found in the layout, indexed by binding position
  private PermissionPromptBindingImpl(View root, DataBindingComponent bindingComponent,
      Object[] bindings) {
    super(bindingComponent, root, (ConstraintLayout) bindings[0], (Button) bindings[1],
        (ImageView) bindings[3], (ImageView) bindings[4], (ImageView) bindings[8],
        (TextView) bindings[7], (TextView) bindings[2], (TextView) bindings[5]);
    final ConstraintLayout view0 = (ConstraintLayout) bindings[0];
    view0.setTag(null);
    this.permissionButton.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 2;
    }
    // requestRebind schedules executeBindings for a later pass instead of running it at once, so
    // several invalidations before that pass produce one update.
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x2L) != 0) {
      BindingTextSetter.setText(this.permissionButton, "provide_permission");
    }
  }

  /**
   * Returning false tells the library that this binding accepts no variable, whatever the ID.
   */
  @Override public boolean setVariable(int variableId, Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
