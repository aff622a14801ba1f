/*
 * Handles a tap in the app picker list. It closes the bottom sheet, then sends the chosen app's
 * label and package name to the web page as one JSON object.
 */
package app.bridge

import android.view.View
import android.widget.AdapterView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.caltevex.android.webview.WebViewActivity
import org.json.JSONObject

class AppPickerItemClickListener(
    private val appPackages: ArrayList<String>,
    private val bottomSheetDialog: BottomSheetDialog,
    private val activity: WebViewActivity
) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val selectedName = parent.getItemAtPosition(position)
        // The adapter's items and appPackages must be in the same order, since one position
        // indexes both lists.
        val packageAtPosition = appPackages[position]

        // Dismiss the bottom sheet
        bottomSheetDialog.dismiss()

        // Create the result JSON
        val resultJson = JSONObject()
        // JSONObject's string form is a JS object literal such as
        // {"appName":...,"appPackage":...}, so it is passed straight in as the call argument.
        resultJson.put("appName", selectedName)
        resultJson.put("appPackage", packageAtPosition)

        // Send the result back to the web page
        activity.evaluateJs("javascript:getAppNameAndPackage($resultJson)")
    }
}
