/*
 * Binds an error page whose texts and image come from fixed keys rather than from layout
 * variables. The constructor has mapBindings collect the views into a seven-slot array and hands
 * them to ErrorPageBaseBinding. It then clears their binding tags, registers itself on the root
 * and calls invalidateAll. The rebind that follows runs executeBindings, which fills the views
 * through BindingTextSetter. mDirtyFlags is the only changing state and is read and written under
 * the binding's own lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import text.BindingTextSetter;

/**
 * Error page shown when the website is not reachable
 */
public final class AadhaarNotLinkedBinding extends ErrorPageBaseBinding {
    /**
     * Pending-work bits; only 0x2 is acted on, and it means refresh every view.
     */
    public long mDirtyFlags;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public AadhaarNotLinkedBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Seven slots: index 0 is the root ConstraintLayout, 1 to 5 come from the layout's binding
        // tags, and 6 comes from sViewsWithIds.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    // Takes the views that mapBindings found, indexed by their binding position
    private AadhaarNotLinkedBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root, (ImageView) bindings[6], (AppCompatTextView) bindings[4], (Button) bindings[5],
                (AppCompatImageView) bindings[1], (AppCompatTextView) bindings[3], (AppCompatTextView) bindings[2]);
        this.mDirtyFlags = -1L;
        // The binding tags were only needed by mapBindings; clearing them frees each view's tag
        // for other code.
        this.title.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.button.setTag(null);
        this.image.setTag(null);
        this.subtitle.setTag(null);
        this.description.setTag(null);
        // Registering under R.id.dataBinding lets DataBindingUtil find this binding from its root
        // view.
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        // Replaces the -1 set above with 2, so the first executeBindings takes the 0x2 branch.
        invalidateAll();
    }

    @Override public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs the bits; with only 0x2 in use the result is the same.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    static {
        // icon has no binding tag, so it is found by id and placed in slot 6, which is the
        // bindings[6] passed to the constructor.
        sViewsWithIds.put(com.caltevex.android.R.id.ic_back, 6);
    }

    @Override public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays true from invalidateAll until executeBindings takes and clears the bits.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override  @SuppressWarnings("unchecked")public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed in one locked step, so an invalidateAll arriving
            // while the views update sets the bit again and is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            BindingTextSetter.setTextByKey(this.title, "aadhaar_mobile_not_linked_know_more");
            BindingTextSetter.setTextByKey(this.button, /*ok*/"ok");
            // Unlike the texts, the image is bound without any key.
            BindingTextSetter.bindImage(this.image);
            BindingTextSetter.setTextByKey(this.subtitle, "website_not_reachable_subtitle");
            BindingTextSetter.setTextByKey(this.description, "website_not_reachable");
        }
    }

    /**
     * The layout declares no variables, so every id is rejected; onFieldChange likewise reports no
     * change.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
