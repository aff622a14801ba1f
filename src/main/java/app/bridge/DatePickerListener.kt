/*
 * Receives the date picked in a DatePickerDialog and writes it into the given Calendar. It then
 * hands the date, as text, to a UiActionTask on the UI thread.
 */
package app.bridge

import android.app.DatePickerDialog
import android.widget.DatePicker
import app.uitask.UiActionTask
import com.caltevex.android.webview.WebViewActivity
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DatePickerListener(
    private val calendar: Calendar,
    private val activity: WebViewActivity
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
            // This is the same Calendar object, not a copy, so the caller's calendar holds the
            // picked date afterwards.
            val updatedCal = calendar
        updatedCal.set(Calendar.YEAR, year)
        updatedCal.set(Calendar.MONTH, month)
        updatedCal.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        // Locale.US keeps the digits ASCII. Month is zero-based, so month index 0 with day 5
        // prints as 05/01/ followed by the year.
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.US)
        val formatted = sdf.format(updatedCal.time)

        val webActivity = activity
        webActivity.runOnUiThread(UiActionTask(7, webActivity, formatted))
    }
}
