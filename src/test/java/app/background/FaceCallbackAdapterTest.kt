package app.background

import io.reactivex.rxjava3.plugins.RxJavaPlugins
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import reflect.holders.ObjectRef

class FaceCallbackAdapterTest {
    @After
    fun reset() = RxJavaPlugins.reset()

    @Test
    fun finallyActionDeletesTheSamplingFile() {
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        val file = File.createTempFile("brsOutbound", ".txt")
        val ref = ObjectRef<File?>()
        ref.value = file
        FaceCallbackAdapter(ref).run()
        assertFalse(file.exists())
    }

}
