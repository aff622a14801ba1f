// Taken out of src/main/java/com/caltevex/android/webview/WebViewActivity.kt. Not built.

// first commit, lines 1205-1215: replaced by WebViewRetryManager.reset(), which resets the same state under its fields' own names
        try {
            WebViewRetryManager.retryConfig = null
            WebViewRetryManager.retryCount = 0
            WebViewRetryManager.isRetryInProgress = false
            WebViewRetryManager.isPageLoaded = false
            WebViewRetryManager.isErrorShown = false
            WebViewRetryManager.lastError = null
            WebViewRetryManager.lastUrl = null
            WebViewRetryManager.callback = null
        } catch (t: Throwable) {
        }

// first commit, lines 1957-1969: replaced by WebViewRetryManager.reset(), which resets the same state under its fields' own names
        try {
            WebViewRetryManager.sourceTag = ""
            WebViewRetryManager.retryUrl = ""
            WebViewRetryManager.retryConfig = null
            WebViewRetryManager.retryCount = 0
            WebViewRetryManager.isRetryInProgress = false
            WebViewRetryManager.isPageLoaded = false
            WebViewRetryManager.isErrorShown = false
            WebViewRetryManager.lastError = null
            WebViewRetryManager.lastUrl = null
            WebViewRetryManager.callback = null
        } catch (t: Throwable) {
        }
