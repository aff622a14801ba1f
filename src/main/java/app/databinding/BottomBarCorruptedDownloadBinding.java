/*
 * Binds a bottom bar about a corrupted download, whose three texts come from fixed keys.
 * mapBindings fills six slots, and OverlayBaseBinding receives the icon, title, subtitle and
 * description. invalidateAll and requestRebind then lead to executeBindings, which writes the
 * texts through BindingTextSetter. PaperlessAadhaarBinding includes this layout and makes it a
 * contained binding, so there its rebinds are scheduled through the containing binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import text.BindingTextSetter;

/**
 * Bottom bar shown when a downloaded pdf is corrupted
 */
public final class BottomBarCorruptedDownloadBinding extends OverlayBaseBinding {
    public long mDirtyFlags;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public BottomBarCorruptedDownloadBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Six slots: 0 is the root, 1 to 3 come from binding tags, and 4 and 5 come from
        // sViewsWithIds.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
    }

    // Takes the views that mapBindings found, indexed by their binding position
    private BottomBarCorruptedDownloadBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 4 (btn_close) becomes icon, slot 3 becomes title, slot 1 subtitle and slot 2
        // description.
        super(bindingComponent, root, (ImageView) bindings[4], (TextView) bindings[3], (TextView) bindings[1],
                (TextView) bindings[2]);
        this.mDirtyFlags = -1L;
        this.title.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.subtitle.setTag(null);
        this.description.setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        // Replaces the -1 above with 2, so the first pass sets all the texts.
        invalidateAll();
    }

    static {
        sViewsWithIds.put(com.caltevex.android.R.id.btn_close, 4);
        sViewsWithIds.put(com.caltevex.android.R.id.textView13, 5);
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override
    @SuppressWarnings("all")
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True until executeBindings clears the bits that invalidateAll set.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            // Taken and cleared together under the lock, so a concurrent invalidateAll is picked
            // up by the next pass.
            this.mDirtyFlags = 0;
        }
        // With flags of 2, 2 & 0x2 is 2, so all three texts are set; with 0, nothing changes.
        if ((dirtyFlags & 0x2L) != 0) {
            BindingTextSetter.setTextByKey(this.title, "retry_downloading");
            BindingTextSetter.setTextByKey(this.subtitle, /*pdf_corrupt_desc*/"pdf_corrupt_desc");
            BindingTextSetter.setTextByKey(this.description, /*download_error*/"download_error");
        }
    }

    /**
     * The layout declares no variables and observes no fields, so both report false.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
