/*
 * Concrete binding for the permission dialog. Its constructor maps nineteen slots and passes
 * fifteen views to the base class in the order the base declares. It keeps one more view, the
 * permission-required text, in a field of its own, then registers on the root and requests a
 * rebind. A dirty executeBindings pass sets the button text and the permission-required text
 * through BindingTextSetter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.caltevex.android.R;

import text.BindingTextSetter;

public final class PermissionDialogBindingImpl extends PermissionDialogBinding {
  /**
   * Slots 3 to 18 are located by resource ID through this map. Slots 0 to 2 come from binding
   * tags: the root layout, the permission button and the permission-required text.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.iv_close_PermissionDialog, 3);
    sViewsWithIds.put(R.id.iv_service_sms, 4);
    sViewsWithIds.put(R.id.iv_camera, 5);
    sViewsWithIds.put(R.id.iv_mic, 6);
    sViewsWithIds.put(R.id.tvPermissionTitle, 7);
    sViewsWithIds.put(R.id.step_icon, 8);
    sViewsWithIds.put(R.id.tv_permission_title_one, 9);
    sViewsWithIds.put(R.id.tv_permission_sub_title_one, 10);
    sViewsWithIds.put(R.id.cl_permission_layout_two, 11);
    sViewsWithIds.put(R.id.step_icon_two, 12);
    sViewsWithIds.put(R.id.tv_permission_title_two, 13);
    sViewsWithIds.put(R.id.tv_permission_sub_title_two, 14);
    sViewsWithIds.put(R.id.cl_permission_layout_three, 15);
    sViewsWithIds.put(R.id.iv_permissionIconThree, 16);
    sViewsWithIds.put(R.id.tv_permission_title_three, 17);
    sViewsWithIds.put(R.id.tv_permission_sub_title_three, 18);
  }

  public long dirtyFlags = -1L;

  /**
   * Declared here rather than on the abstract base, so code that holds only a
   * PermissionDialogBinding cannot reach it.
   */
  @NonNull
  public final TextView permissionRequired;

  public PermissionDialogBindingImpl(@NonNull View root, DataBindingComponent bindingComponent) {
    this(root, bindingComponent,
        ViewDataBinding.mapBindings(bindingComponent, root, 19, null, sViewsWithIds));
  }

  // Receives the views found in the layout, indexed by binding position
  private PermissionDialogBindingImpl(View root, DataBindingComponent bindingComponent,
      Object[] bindings) {
    // Slot-to-field example: iv_close_PermissionDialog is mapped to slot 3, which becomes
    // closeIcon, and tv_permission_sub_title_three at slot 18 becomes thirdSubtitle.
    super(bindingComponent, root, (LinearLayout) bindings[0], (Button) bindings[2],
        (ConstraintLayout) bindings[15], (ConstraintLayout) bindings[11], (ImageView) bindings[5],
        (ImageView) bindings[3], (ImageView) bindings[6], (ImageView) bindings[4],
        (TextView) bindings[10], (TextView) bindings[18], (TextView) bindings[14],
        (TextView) bindings[7], (TextView) bindings[9], (TextView) bindings[17],
        (TextView) bindings[13]);
    final LinearLayout view0 = (LinearLayout) bindings[0];
    view0.setTag(null);
    this.permissionButton.setTag(null);
    this.permissionRequired = (TextView) bindings[1];
    this.permissionRequired.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final boolean hasPendingBindings() {
    // Returns true from construction until the first executeBindings pass clears the flags, and
    // again after each invalidateAll.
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
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // After invalidateAll the flags are 2, and 2 & 0x2 is 2, so both texts are set. A second pass
    // sees 0 and does nothing.
    if ((dirtyFlags & 0x2L) != 0) {
      BindingTextSetter.setText(this.permissionButton, "provide_permissions");
      BindingTextSetter.setText(this.permissionRequired, "permisssion_required");
    }
  }

  @Override public boolean setVariable(int variableId, Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
