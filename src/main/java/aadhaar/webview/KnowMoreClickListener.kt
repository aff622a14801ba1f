/*
 * Opens the link given by an AadhaarErrorFragment in whatever app handles ACTION_VIEW for it.
 */
package aadhaar.webview

class KnowMoreClickListener(
    val fragment: AadhaarErrorFragment,
    val knowMoreLink: String
) : android.view.View.OnClickListener {
    override fun onClick(v: android.view.View?) {
        // Does nothing once the fragment has no context; a failure to parse or start, such as no
        // app able to open the link, is caught below.
        fragment.context?.let {
            try {
                val browserWebIntent = android.content.Intent(
                    android.content.Intent.ACTION_VIEW,
                    android.net.Uri.parse(knowMoreLink)
                )
                it.startActivity(browserWebIntent)
            } catch (e: Exception) {
                // Ignore failures to open the link
            }
        }
    }
}
