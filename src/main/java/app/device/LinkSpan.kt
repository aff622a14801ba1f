/*
 * Clickable text span that passes its own text to a listener when tapped and draws it bold,
 * without underline, in the loaderYellow color.
 */
package app.device

import android.content.Context
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import androidx.core.content.ContextCompat
import com.caltevex.android.R

/**
 * spanText is the value reported on click, independent of the characters the span covers.
 */
internal class LinkSpan(private val spanText: String, private val context: Context, private val spanClicked: SpanClickListener) : ClickableSpan() {
    override fun onClick(widget: View) {
        spanClicked.onSpanClicked(spanText)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.isUnderlineText = false
        ds.color = ContextCompat.getColor(context, R.color.loaderYellow)
        ds.isFakeBoldText = true
    }

    interface SpanClickListener {
        fun onSpanClicked(text: String)
    }
}
