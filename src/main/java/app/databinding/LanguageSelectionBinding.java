/*
 * Binds a language selection screen whose button and two texts come from fixed keys. mapBindings
 * fills seven slots, and RecyclerListBinding takes the button, a view, the RecyclerView and two
 * texts. The constructor then clears the binding tags, registers itself on the root and calls
 * invalidateAll. The resulting executeBindings writes the three texts through BindingTextSetter;
 * the list's content is not set here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import text.BindingTextSetter;

public final class LanguageSelectionBinding extends RecyclerListBinding {
    public long mDirtyFlags;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public LanguageSelectionBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Seven slots: 0 is the root ConstraintLayout, 1 to 3 are tagged views, and 4 to 6 come
        // from sViewsWithIds.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, sViewsWithIds));
    }

    // Takes the views that mapBindings found, indexed by their binding position
    private LanguageSelectionBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 3 is the button, 5 the language_view, 6 the RecyclerView, and 1 and 2 the title and
        // subtitle texts.
        super(bindingComponent, root, (Button) bindings[3], (View) bindings[5], (RecyclerView) bindings[6],
                (TextView) bindings[1], (TextView) bindings[2]);
        this.mDirtyFlags = -1L;
        this.actionButton.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        // Sets the flags to 2, so the first pass writes the button and both texts.
        invalidateAll();
    }

    static {
        sViewsWithIds.put(com.caltevex.android.R.id.iv_lang_logo, 4);
        sViewsWithIds.put(com.caltevex.android.R.id.language_view, 5);
        sViewsWithIds.put(com.caltevex.android.R.id.rv_select_language, 6);
    }

    @Override public void invalidateAll() {
        synchronized(this) {
            // A full refresh is only ever requested as 0x2, which executeBindings checks.
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings clears the bits.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override  @SuppressWarnings("unchecked")public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            // Cleared in the same locked step as the copy, so invalidations made during the update
            // trigger another pass.
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            BindingTextSetter.setTextByKey(this.actionButton, /*continue_text*/"continue_text");
            BindingTextSetter.setTextByKey(this.titleText, /*choose_language*/"choose_language");
            BindingTextSetter.setTextByKey(this.subtitleText, /*choose_language_subtitle*/"choose_language_subtitle");
        }
    }

    /**
     * No variables and no observed fields, so both methods return false.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
