/*
 * Binds the paperless Aadhaar screen: a WebView, loader views, two instruction texts and three
 * included layouts. The bindings of those includes sit in the same slot array as the views.
 * mapBindings fills twelve slots, using sIncludes for the includes and sViewsWithIds for untagged
 * views. The constructor makes each included binding a contained one, so its rebinds are scheduled
 * through this binding. invalidateAll, hasPendingBindings and executeBindings each act on this
 * binding's flags and then on the three children.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import text.BindingTextSetter;

/**
 * Binding for the paperless Aadhaar screen with its web view and included overlays
 */
public final class PaperlessAadhaarBinding extends PaperlessBaseBinding {
    public long mDirtyFlags;
    /**
     * Sized 12 to match the slot count; only the entry for slot 0, the root, is filled in.
     */
    public static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(12);
    /**
     * Assigned in the static block, which runs after sIncludes is created because static
     * initializers run in textual order.
     */
    public static final SparseIntArray sViewsWithIds;

    public PaperlessAadhaarBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Twelve slots: 0 is the root, 1 and 2 are the tagged texts, 3 to 5 are the included
        // bindings, and 6 to 11 come from sViewsWithIds.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }

    // Takes the views and included bindings that mapBindings found, indexed by their binding position
    private PaperlessAadhaarBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 5 (bottom_bar_corrupted_download) goes to overlayAadhaar, slot 3
        // (paperless_overlay_aadhaar) to overlayOtp and slot 4 (paperless_overlay_otp) to
        // overlayBottom. Slot 6 goes to webView, 9 to container, 10 to view and 11 to group.
        super(bindingComponent, root, (OverlayBaseBinding) bindings[5], (Group) bindings[11],
                (AadhaarBinding) bindings[3], (OtpBinding) bindings[4], (FrameLayout) bindings[9],
                (ConstraintLayout) bindings[7], (TextView) bindings[1], (TextView) bindings[2],
                (View) bindings[10], (WebView) bindings[6]);
        this.mDirtyFlags = -1L;
        if (this.overlayAadhaar != null) {
            // setContainedBinding makes this binding the child's parent, so the child's rebind
            // requests are scheduled through this one.
            setContainedBinding(this.overlayAadhaar);
        }
        ((ConstraintLayout) bindings[0]).setTag(null);
        if (this.overlayOtp != null) {
            setContainedBinding(this.overlayOtp);
        }
        if (this.overlayBottom != null) {
            setContainedBinding(this.overlayBottom);
        }
        this.instruction1.setTag(null);
        this.instruction2.setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // This binding's own flags are checked first; failing that, any child with pending
            // work also makes this return true.
            if (this.mDirtyFlags != 0) return true;
        }
        if (overlayOtp.hasPendingBindings()) return true;
        if (overlayBottom.hasPendingBindings()) return true;
        if (overlayAadhaar.hasPendingBindings()) return true;
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // This class uses 0x10 as its refresh-everything bit; executeBindings tests the same
            // bit, so the two must change together.
            this.mDirtyFlags = 0x10L;
        }
        // Each child marks itself dirty too, so the included layouts refresh in the same pass.
        overlayOtp.invalidateAll();
        overlayBottom.invalidateAll();
        overlayAadhaar.invalidateAll();
        requestRebind();
    }

    static {
        // layouts[0] lists the includes directly under slot 0, and the three arrays match by
        // position: for example, paperless_overlay_otp goes with index 4 and its own layout id.
        sIncludes.layouts[0] = new String[]{"paperless_overlay_aadhaar", "paperless_overlay_otp", "bottom_bar_corrupted_download"};
        sIncludes.indexes[0] = new int[]{3, 4, 5};
        sIncludes.layoutIds[0] = new int[]{com.caltevex.android.R.layout.paperless_overlay_aadhaar,
                com.caltevex.android.R.layout.paperless_overlay_otp,
                com.caltevex.android.R.layout.bottom_bar_corrupted_download};
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(com.caltevex.android.R.id.webView_aadhaar, 6);
        // Slot 7 is passed up as the ConstraintLayout progressLayout.
        sViewsWithIds.put(com.caltevex.android.R.id.progressBar, 7);
        sViewsWithIds.put(com.caltevex.android.R.id.dotProgressBar, 8);
        sViewsWithIds.put(com.caltevex.android.R.id.paperlessProgressBar, 9);
        sViewsWithIds.put(com.caltevex.android.R.id.view, 10);
        sViewsWithIds.put(com.caltevex.android.R.id.bottom_view, 11);
    }

    @Override  @SuppressWarnings("unchecked")public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Example: after invalidateAll the flags are 0x10, so both instruction texts are set; with
        // 0, only the child passes below run.
        if ((dirtyFlags & 0x10L) != 0) {
            BindingTextSetter.setTextByKey(this.instruction1, /*uidai_loader_instruction1*/"uidai_loader_instruction1");
            BindingTextSetter.setTextByKey(this.instruction2, /*uidai_loader_instruction2*/"uidai_loader_instruction2");
        }
        // executeBindingsOn lets each included binding run its own pending bindings, in the order
        // overlayOtp, overlayBottom, overlayAadhaar.
        executeBindingsOn(overlayOtp);
        executeBindingsOn(overlayBottom);
        executeBindingsOn(overlayAadhaar);
    }

    /**
     * The layout declares no variables and no observed field changes are handled.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
