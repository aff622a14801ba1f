/*
 * Binds an app-update screen whose three texts come from fixed keys, with no variables. The
 * constructor runs mapBindings over ten slots and passes the views to ScreenContentBinding. It
 * then clears the binding tags, registers itself on the root and calls invalidateAll. The
 * resulting rebind runs executeBindings, which sets the header, title and subtitle through
 * BindingTextSetter. mDirtyFlags is guarded by the binding's own lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import text.BindingTextSetter;

/**
 * Binding for the app update screen
 */
public final class AppUpdateBinding extends ScreenContentBinding {
    /**
     * Pending-work bits; 0x2 means set all three texts.
     */
    public long mDirtyFlags;
    
    /**
     * Maps the ids of views that have no binding tag to their slot; the static block fills it
     * before any instance exists.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public AppUpdateBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Ten slots: 0 is the root ConstraintLayout, 1 to 3 come from binding tags, and 4 to 9
        // come from sViewsWithIds.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
    }

    // Takes the views that mapBindings found, indexed by their binding position
    private AppUpdateBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // The slot-to-parameter order must match ScreenContentBinding's constructor; for example,
        // slot 4, btn_close, is the first view passed.
        super(bindingComponent, root, (AppCompatImageView) bindings[4], (TextView) bindings[3],
                (AppCompatImageView) bindings[7], (TextView) bindings[1], (TextView) bindings[2],
                (TextView) bindings[8], (View) bindings[5], (View) bindings[6]);
        this.mDirtyFlags = -1L;
        headerText.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        // Sets the flags to 2, so the first executeBindings fills the texts.
        invalidateAll();
    }

    static {
        // Every index here must stay below the 10 given to mapBindings, or the slot array would be
        // too small.
        sViewsWithIds.put(com.caltevex.android.R.id.btn_close, 4);
        sViewsWithIds.put(com.caltevex.android.R.id.view10, 5);
        sViewsWithIds.put(com.caltevex.android.R.id.view9, 6);
        sViewsWithIds.put(com.caltevex.android.R.id.img_update_icon, 7);
        sViewsWithIds.put(com.caltevex.android.R.id.txt_app_update_title, 8);
        sViewsWithIds.put(com.caltevex.android.R.id.textView18, 9);
    }

    @Override public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 2L;
        }
        requestRebind();
    }

    @Override public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings has taken the bits.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override  @SuppressWarnings("unchecked")public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copy and zero happen under one lock, so a later invalidateAll sets the bit again and
            // schedules another pass.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x2L) != 0) {
            BindingTextSetter.setTextByKey(this.headerText, /*update*/"update");
            BindingTextSetter.setTextByKey(this.titleText, /*update_webview_title*/"update_webview_title");
            BindingTextSetter.setTextByKey(this.subtitleText, /*you_will_be_guided_to_google_play_to_update*/"you_will_be_guided_to_google_play_to_update");
        }
    }

    /**
     * Rejects every variable id, since the layout declares none.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
