/*
 * Deletes each report's file after a Graph request succeeds, meaning there is no error and the
 * JSON "success" field is true. If that field is missing or not boolean, the JSONException is
 * swallowed and every file is kept.
 */
package app.report.log

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import logfiles.FileUtils2
import org.json.JSONException

class ReportDeleteCallback(val validReports: ArrayList<LogReport>) : GraphRequest.Callback {
    override fun onCompleted(response: GraphResponse) {
        try {
            if (response.error == null && response.jsonObject?.getBoolean("success") == true) {
                for (report in validReports) {
                    FileUtils2.deleteFile(report.file)
                }
            }
        } catch (ignored: JSONException) {
        }
    }
}
