package ai.syvevia.faceclient.utils

import android.util.Size
import org.junit.Assert.assertEquals
import org.junit.Test

class CameraHelperTest {
    private val sizes = arrayOf(Size(1920, 1080), Size(1280, 720), Size(640, 480), Size(960, 540))
    private val aspect = Size(16, 9)

    @Test
    fun previewSizeIsTheSmallestOfTheAspectThatCoversTheViewElseTheLargestThatFits() {
        assertEquals(Size(1280, 720), CameraHelper.chooseOptimalSize(sizes, 1000, 500, 1920, 1080, aspect))
        assertEquals(Size(1280, 720), CameraHelper.chooseOptimalSize(sizes, 2000, 1200, 1280, 720, aspect))
    }

    @Test
    fun previewSizeFallsBackToTheFirstWhenNoneFitsTheMaximum() {
        assertEquals(Size(1920, 1080), CameraHelper.chooseOptimalSize(sizes, 100, 100, 100, 100, aspect))
    }
}
