package ai.syvevia.faceclient.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.Base64

@RunWith(RobolectricTestRunner::class)
class DTSensorBiometricsTest {

    @Test
    fun aCaptureHandsBackItsReadingsAndStopMarkerAsBase64JsonAndStopsListening() {
        val context = RuntimeEnvironment.getApplication()
        val sensors = shadowOf(context.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sensors.addSensor(accelerometer)
        val biometrics = DTSensorBiometrics(context, false)

        biometrics.startCapturingSensorData("session")
        // The sensors are registered on a thread of their own.
        for (i in 0 until 100) {
            if (sensors.listeners.isNotEmpty()) break
            Thread.sleep(20)
        }
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(1f, 2f, 3f)).build())
        val output = biometrics.stopCapturingAndGetSensorData()

        val json = JsonParser.parseString(String(Base64.getMimeDecoder().decode(output))).asJsonObject
        val readings = json.getAsJsonObject("accelerometer").entrySet()
        assertEquals(1, readings.size)
        assertEquals("[1.0,2.0,3.0]", readings.first().value.toString())
        assertEquals(0, json.getAsJsonObject("gyroscope").size())
        assertEquals("fl_stopped", json.getAsJsonObject("metadata").entrySet().last().value.asJsonArray[0].asString)
        assertTrue(sensors.listeners.isEmpty())
    }
}
