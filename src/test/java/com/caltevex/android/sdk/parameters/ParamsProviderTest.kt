package com.caltevex.android.sdk.parameters

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ParamsProviderTest {

    @Test
    fun withoutTheNativeLibraryEveryParamIsEmpty() {
        val provider = ParamsProvider.getInstance()
        assertEquals("", provider.getParam(1))
        assertEquals("", provider.getParam(2))
    }
}
