/*
 * Binds a please-wait dialog with two fixed texts. mapBindings fills four slots, and
 * TwoTextBaseBinding gets the title and subtitle. The constructor then clears the tags, registers
 * the binding on the root and calls invalidateAll. Once the rebind runs, executeBindings writes
 * both texts through BindingTextSetter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import text.BindingTextSetter;

/**
 * Progress dialog asking the user to wait
 */
public final class PleaseWaitDialogBinding extends TwoTextBaseBinding {
    public long mDirtyFlags;
    
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public PleaseWaitDialogBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Four slots: 0 is the root LinearLayout, 1 and 2 are the tagged texts, and 3 is the
        // progress view from sViewsWithIds.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }

    // Takes the views that mapBindings found, indexed by their binding position
    private PleaseWaitDialogBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 2 becomes title and slot 1 becomes subtitle, so the parameter order is the reverse
        // of the slot numbers.
        super(bindingComponent, root, (TextView) bindings[2], (TextView) bindings[1]);
        this.mDirtyFlags = -1L;
        ((LinearLayout) bindings[0]).setTag(null);
        this.title.setTag(null);
        this.subtitle.setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        // Replaces the -1 above with 2, so the first pass writes both texts.
        invalidateAll();
    }

    static {
        sViewsWithIds.put(com.caltevex.android.R.id.progress, 3);
    }

    @Override public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings clears the flags.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override  @SuppressWarnings("unchecked")public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            // Zeroed in the same locked step as the copy, so an invalidation during the update
            // causes another pass.
            this.mDirtyFlags = 0;
        }
        // With flags of 2, the test passes and both keys are applied; with 0, nothing is touched.
        if ((dirtyFlags & 0x2L) != 0) {
            BindingTextSetter.setTextByKey(this.title, /*msg_do_not_close*/"msg_do_not_close");
            BindingTextSetter.setTextByKey(this.subtitle, /*please_wait_load_services*/"please_wait_load_services");
        }
    }

    /**
     * No variables and no observed fields, so both methods return false.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
