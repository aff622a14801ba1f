/*
 * Inflates the activity_kb_browser layout and keeps typed references to its root ConstraintLayout,
 * a WebView and a DotProgressBar. The static inflate method looks up both children by ID and
 * builds the binding only when both are found, so a caller gets a binding with non-null fields or
 * an exception.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.caltevex.android.R;
import com.caltevex.android.helper.utils.DotProgressBar;

public final class KbBrowserBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final WebView webView;

  @NonNull
  public final DotProgressBar progressBar;

  public KbBrowserBinding(@NonNull ConstraintLayout rootView, @NonNull WebView webView,
      @NonNull DotProgressBar progressBar) {
    this.root = rootView;
    this.webView = webView;
    this.progressBar = progressBar;
  }

  @NonNull
  public static KbBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent and without attaching, so the caller adds the returned
    // root to a hierarchy; that root must be a ConstraintLayout for the final cast to succeed.
    View rootView = inflater.inflate(R.layout.activity_kb_browser, null, false);
    // i holds the ID being checked so that the error message names the view that was not found; it
    // is reassigned before the second lookup.
    int i = R.id.kbWebBrowser;
    WebView webView = (WebView) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.kbWebBrowser);
    if (webView == null) {
      String missingId = rootView.getResources().getResourceName(i);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    i = R.id.kbprogress;
    DotProgressBar progressBar =
        (DotProgressBar) androidx.viewbinding.ViewBindings.findChildViewById(rootView, R.id.kbprogress);
    if (progressBar == null) {
      String missingId = rootView.getResources().getResourceName(i);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new KbBrowserBinding((ConstraintLayout) rootView, webView, progressBar);
  }
}
