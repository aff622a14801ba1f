package app.device

import androidx.fragment.app.FragmentActivity
import java.io.File

object AadhaarFiles {
    /**
     * Deletes the Aadhaar file matching the provided document title.
     *
     * @param activity Activity used for context and resource access.
     * @param documentTitle Title/identifier of the document to delete (expects "paperlessAadhaar").
     */
    fun deleteAadhaarFile(activity: FragmentActivity, documentTitle: String) {
        try {
            // Only "paperlessAadhaar", in any letter case, maps to the zip. Every other title
            // deletes the masked PDF.
            val fileName = if(documentTitle.equals("paperlessAadhaar", ignoreCase = true)) {
                "paperlessAadhaar.zip"
            } else {
                "maskedAadhaar.pdf"
            }
            val aadhaarFile = File(activity.filesDir, "aadhaar/$fileName")
            if (aadhaarFile.exists()) {
                // The delete result and any exception are ignored, so callers get no failure
                // signal.
                aadhaarFile.delete()
            }
        } catch (_: Exception) {
           //do nothing
        }
    }
}
