/*
 * Abstract data binding base for the paperless screen. It holds three included bindings and seven
 * views, all set once from the slots a subclass gets from mapBindings. PaperlessAadhaarBinding is
 * the concrete subclass here and supplies the flags and binding logic.
 */
package app.databinding;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

public abstract class PaperlessBaseBinding extends ViewDataBinding {
    /**
     * Set from the first binding the subclass passes; in PaperlessAadhaarBinding that is slot 5,
     * the bottom_bar_corrupted_download include.
     */
    @NonNull
    public final OverlayBaseBinding overlayAadhaar;
    @NonNull 
    public final Group group;
    @NonNull 
    public final AadhaarBinding overlayOtp;
    @NonNull 
    public final OtpBinding overlayBottom;
    @NonNull 
    public final FrameLayout container;
    /**
     * The full-screen loader inside the layout; getRoot() gives
     * the root view passed to the superclass.
     */
    @NonNull 
    public final ConstraintLayout progressLayout;
    @NonNull 
    public final TextView instruction1;
    @NonNull 
    public final TextView instruction2;
    @NonNull 
    public final View view;
    @NonNull 
    public final WebView webView;

    public PaperlessBaseBinding(Object bindingComponent, View root, OverlayBaseBinding overlayAadhaar, Group group, AadhaarBinding overlayOtp, OtpBinding overlayBottom, FrameLayout container, ConstraintLayout progressLayout, TextView instruction1, TextView instruction2, View view, WebView webView) {
        // The 3 is the local field count given to ViewDataBinding, which sizes its field-listener
        // storage; the subclass's onFieldChange returns false for every field.
        super(bindingComponent, root, 3);

        this.overlayAadhaar = overlayAadhaar;
        this.group = group;
        this.overlayOtp = overlayOtp;
        this.overlayBottom = overlayBottom;
        this.container = container;
        this.progressLayout = progressLayout;
        this.instruction1 = instruction1;
        this.instruction2 = instruction2;
        this.view = view;
        this.webView = webView;
    }

    public static final int DEFAULT_FLAG = 0;
}
