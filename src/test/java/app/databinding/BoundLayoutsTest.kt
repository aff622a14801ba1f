package app.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.caltevex.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Modifier

@RunWith(RobolectricTestRunner::class)
class BoundLayoutsTest {
    @Test
    fun everyBoundLayoutInflatesThroughTheMapperIntoItsBindingWithAllItsViews() {
        val inflater = LayoutInflater.from(RuntimeEnvironment.getApplication())
        // A bound layout is one whose root carries the data-binding tag "layout/<name>_0".
        val bound = R.layout::class.java.fields.filter {
            runCatching { (inflater.inflate(it.getInt(null), null, false).tag as? String)?.startsWith("layout/") }.getOrNull() == true
        }
        assertEquals(23, bound.size)
        for (layout in bound) {
            val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layout.getInt(null), null, false)
            assertNotNull(layout.name, binding)
            assertSame(binding, DataBindingUtil.getBinding<ViewDataBinding>(binding.root))
            var type: Class<*>? = binding.javaClass
            while (type != ViewDataBinding::class.java) {
                type!!.declaredFields.filter { Modifier.isPublic(it.modifiers) && !Modifier.isStatic(it.modifiers) }
                    .filter { View::class.java.isAssignableFrom(it.type) || ViewDataBinding::class.java.isAssignableFrom(it.type) }
                    .forEach { assertNotNull("${layout.name}: ${it.name}", it.get(binding)) }
                type = type.superclass
            }
        }
        // The Aadhaar screen's binding holds its included overlays' bindings.
        val aadhaar = DataBindingUtil.inflate<PaperlessBaseBinding>(inflater, R.layout.fragment_aadhaar_webview, null, false)
        assertEquals(listOf(PaperlessAadhaarBinding::class, AadhaarBindingImpl::class, OtpBindingImpl::class),
            listOf(aadhaar::class, aadhaar.overlayOtp::class, aadhaar.overlayBottom::class))
    }
}
