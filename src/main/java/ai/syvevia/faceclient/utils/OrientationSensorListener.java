/*
 * Turns rotation vector sensor events into a pitch angle in degrees and forwards it to every
 * listener in the list. The constructor only looks up the SensorManager. Callers must register
 * this object for a rotation vector sensor and add listeners to the public list themselves.
 */
package ai.syvevia.faceclient.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

public final class OrientationSensorListener implements SensorEventListener {

    // Rotation matrix derived from the rotation vector sensor.
    public final float[] rotationMatrix = new float[16];

    // Orientation angles (azimuth, pitch, roll) computed from the rotation matrix.
    public final float[] orientationAngles = new float[9];
    public final SensorManager sensorManager;
    /**
     * Iterated directly on each event, so changing it from inside a callback throws
     * ConcurrentModificationException.
     */
    public final ArrayList<OrientationListener> listeners = new ArrayList<>();

    public interface OrientationListener {
        void onOrientationChanged(float orientationAngle);
    }

    public OrientationSensorListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Other sensor types are ignored. The matrix is remapped with AXIS_X and AXIS_Z, and index
        // 1 of the orientation result, pitch, is what listeners receive.
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            SensorManager.remapCoordinateSystem(
                    rotationMatrix,
                    SensorManager.AXIS_X,
                    SensorManager.AXIS_Z,
                    rotationMatrix
            );
            SensorManager.getOrientation(rotationMatrix, orientationAngles);

            // Computed in radians.
            float component = orientationAngles[1];
            float d = (float) Math.toDegrees(component);
            for (OrientationListener orientationListener: listeners) {
                orientationListener.onOrientationChanged(d);
            }
        }
    }
}
