package aadhaar.webview;

import android.webkit.ValueCallback;

/**
 * No-op callback that accepts any value, null included, without reading it.
 */
public final class StringValueCallback implements ValueCallback<String> {
	// The script result is not used.
	@Override
	public final void onReceiveValue(String obj) {
	}
}
