/*
 * Binds a layout through ConfirmDialogBaseBinding, giving it two buttons and three text views from
 * the mapBindings array. Only cancelButton and the root layout have their tags cleared. The only
 * text set is the key for cancelButton, written when executeBindings finds the 0x2 flag that
 * invalidateAll sets.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import text.BindingTextSetter;

public final class PermissionBindingImpl extends ConfirmDialogBaseBinding {

    /**
     * Seven views are found by ID at slots 2 to 8. Slot 0 is the root layout and slot 1 the one
     * tagged button, giving the array size of 9.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(com.caltevex.android.R.id.iv_perm_graphics, 2);
        sViewsWithIds.put(com.caltevex.android.R.id.iv_kb_logo, 3);
        sViewsWithIds.put(com.caltevex.android.R.id.cl_button_layout, 4);
        sViewsWithIds.put(com.caltevex.android.R.id.tv_reg_permission_title, 5);
        sViewsWithIds.put(com.caltevex.android.R.id.tv_reg_permission_sub_title, 6);
        sViewsWithIds.put(com.caltevex.android.R.id.tv_reg_permission_settings_path, 7);
        sViewsWithIds.put(com.caltevex.android.R.id.btn_app_permissions_recheck, 8);
    }

    public long mDirtyFlags = -1L;

    public PermissionBindingImpl(@NonNull View rootView, DataBindingComponent bindingComponent) {
        this(bindingComponent, rootView, mapBindings(bindingComponent, rootView, 9, null, sViewsWithIds));
    }

    // bindings holds the views found in the layout, indexed as in sViewsWithIds
    private PermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments go by position into ConfirmDialogBaseBinding's constructor: slots 8 and 1 as
        // buttons, then the text views from slots 7, 6 and 5.
        super(bindingComponent, root,
                (Button) bindings[8],
                (Button) bindings[1],
                (TextView) bindings[7],
                (TextView) bindings[6],
                (TextView) bindings[5]);

        cancelButton.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);

        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The lock makes read-and-clear one step, so an invalidateAll racing with this pass is
        // handled either now or by its own scheduled rebind.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            BindingTextSetter.setText(cancelButton, "exit_app");
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
