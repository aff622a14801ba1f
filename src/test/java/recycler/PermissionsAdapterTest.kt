package recycler

import android.widget.FrameLayout
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import com.caltevex.android.R
import com.caltevex.android.permissions.permissionsrecycler.PermissionsObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PermissionsAdapterTest {

    @Test
    fun bindsEachMissingPermissionAsARow() {
        val context = RuntimeEnvironment.getApplication()
        val rows = arrayListOf(
            PermissionsObject("SMS", "To read OTPs", "ic_sms"),
            PermissionsObject("Location", "To verify your address", "ic_loc"),
        )
        val adapter = PermissionsAdapter(context, rows)
        val holder = adapter.onCreateViewHolder(FrameLayout(context), 0)
        adapter.onBindViewHolder(holder, 1)

        assertEquals(2, adapter.itemCount)
        assertEquals("Location", holder.itemView.findViewById<TextView>(R.id.permission_title).text.toString())
        assertEquals("To verify your address", holder.subtitle.text.toString())
    }
}
