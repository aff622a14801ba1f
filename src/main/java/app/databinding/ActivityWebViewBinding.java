/*
 * Wraps the web-view activity layout as a view binding. inflate builds the layout, looks up five
 * required children by id and throws with the name of the first one missing; otherwise it passes
 * them to the constructor. The constructor also looks up one optional loader view, and the getters
 * expose the root, the WebView and the progress bar. There are no dirty flags or rebinds: the
 * fields are fixed once built.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.caltevex.android.R;
import com.caltevex.android.helper.utils.DotProgressBar;

public final class ActivityWebViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final View bg;

    @NonNull
    public final FrameLayout flContainerBase;

    @NonNull
    public final FrameLayout glLayout;

    @NonNull
    public final DotProgressBar progress;

    @NonNull
    public final WebView webBrowser;

    // The loader shown over the page while a payslip uploads.
    public final View payslipLoader;

    public ActivityWebViewBinding(@NonNull ConstraintLayout rootView, @NonNull View bg,
            @NonNull FrameLayout flContainerBase, @NonNull FrameLayout glLayout,
            @NonNull DotProgressBar progress, @NonNull WebView webBrowser) {
        this.rootView = rootView;
        this.bg = bg;
        this.flContainerBase = flContainerBase;
        this.glLayout = glLayout;
        this.progress = progress;
        this.webBrowser = webBrowser;
        // This lookup is not checked like the others: findViewById returns null when the layout
        // has no payslip_loader, so payslipLoader may be null and callers must test it.
        this.payslipLoader = rootView.findViewById(R.id.payslip_loader);
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    // WebViewActivity reads the page's WebView as webView and the loader as progressBar.
    @NonNull
    public WebView getWebView() {
        return webBrowser;
    }

    @NonNull
    public DotProgressBar getProgressBar() {
        // Returns the same object as the public progress field.
        return progress;
    }

    @NonNull
    public static ActivityWebViewBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, so the caller must add getRoot() to a
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_web_view, null, false);
        // Holds the id currently being looked up, so after a break it names the view that was
        // missing.
        int id;
        // Each failed lookup breaks out of this block to the throw below; the return is reached
        // only when all five views were found.
        missingId: {
            id = R.id.bg;
            View bg = ViewBindings.findChildViewById(rootView, R.id.bg);
            if (bg == null) {
                break missingId;
            }

            id = R.id.fl_container_base;
            FrameLayout flContainerBase = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.fl_container_base);
            if (flContainerBase == null) {
                break missingId;
            }

            id = R.id.gl_layout;
            FrameLayout glLayout = (FrameLayout) ViewBindings.findChildViewById(rootView, R.id.gl_layout);
            if (glLayout == null) {
                break missingId;
            }

            id = R.id.progress;
            DotProgressBar progress = (DotProgressBar) ViewBindings.findChildViewById(rootView, R.id.progress);
            if (progress == null) {
                break missingId;
            }

            id = R.id.webBrowser;
            WebView webBrowser = (WebView) ViewBindings.findChildViewById(rootView, R.id.webBrowser);
            if (webBrowser == null) {
                break missingId;
            }

            // The cast requires the layout's root element to be a ConstraintLayout; any other root
            // throws ClassCastException here.
            return new ActivityWebViewBinding((ConstraintLayout) rootView, bg, flContainerBase,
                    glLayout, progress, webBrowser);
        }
        // Example: if gl_layout is absent, id still holds R.id.gl_layout, and the message ends
        // with that resource's full name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
