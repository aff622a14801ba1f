/*
 * Records raw readings from up to five device sensors between a start call and a stop call, and
 * returns them as Base64-encoded JSON. Starting resets the per-sensor JsonObjects, sets
 * captureRequested and registers one shared listener on a short-lived executor thread. The
 * listener files each reading under its wall-clock millisecond timestamp. Stopping builds the
 * payload from those objects, keeping only the last maxDuration milliseconds, then unregisters and
 * resets them. With zipRequired, the same objects are also written to per-sensor JSON files under
 * the app files directory and zipped into a file named by the start argument.
 */
package ai.syvevia.faceclient.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Base64;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@Keep
public class DTSensorBiometrics {
    private static final String TAG = "DTSensorBiometrics";
    private final Context context;
    private final SensorManager sensorManager;
    private Sensor accelerometrSensor;
    private Sensor geomagneticSensor;
    private Sensor gyroscopeSensor;
    private Sensor pressureSensor;
    private Sensor orientationSensor;
    /**
     * Metadata keyed by millisecond timestamp, each entry holding a one-element array with a
     * marker such as fl_started or fl_stopped; it is sent whole and never trimmed to the time
     * window.
     */
    private JsonObject sensorDataObj = new JsonObject();
    private JsonObject accelerometerObj = new JsonObject();
    private JsonObject geomagneticObj = new JsonObject();
    private JsonObject gyroscopeObj = new JsonObject();
    private JsonObject pressureObj = new JsonObject();
    private JsonObject orientationObj = new JsonObject();
    private final String directoryPath = "dt/sensorData";
    /**
     * Becomes true only once the executor task has registered listeners; if stop runs before that
     * task, it returns an empty string.
     */
    private boolean initialized = false;
    private boolean captureRequested = false;
    long sensorStartTime;
    long sensorEndTime;
    /**
     * Longest span of readings sent: 150 * 1000 = 150000 ms, or 150 seconds.
     */
    long maxDuration = 150 * 1000;
    private File sensorDataFile;
    private File accelerometerFile, geomagneticFile, gyroscopeFile, pressureFile, zipFile, orientationFile;
    private boolean zipRequired;
    /**
     * True while getSensorData reads the objects; during that time the listener drops incoming
     * readings.
     */
    private boolean sdkDataPrepared = false;

    /**
     * @param context     used to get files directory path.
     * @param zipRequired if files data to be stored as zip.
     */
    public DTSensorBiometrics(Context context, boolean zipRequired) {
        this.context = context;
        this.zipRequired = zipRequired;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Sensors are looked up once here, and a sensor the device lacks stays null and is later
        // skipped. The six files exist only when zipRequired is set; otherwise the file fields
        // stay null.
        initializeSensors();
        if (zipRequired) {
            createEmptyFiles();
        }
    }

    private void createEmptyFiles() {
        String filePath = context.getFilesDir().toString() + "/" + directoryPath;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        sensorDataFile = createFile(file, "sensor_data_events.json");
        accelerometerFile = createFile(file, "accelerometerSensorData.json");
        geomagneticFile = createFile(file, "geomagneticSensorData.json");
        gyroscopeFile = createFile(file, "gyroscopeSensorData.json");
        pressureFile = createFile(file, "pressureSensorData.json");
        orientationFile = createFile(file, "orientationSensorData.json");
    }

    /**
     * createNewFile leaves an existing file and its content in place, and an IOException is
     * ignored, so the returned File may or may not exist on disk.
     */
    private File createFile(File file, String fileName) {
        File newfile = new File(file, fileName);
        try {
            if (newfile.createNewFile()) {
                newfile.getAbsolutePath();
            } else {
                newfile.getAbsolutePath();
            }
        } catch (IOException e) {

        }
        return newfile;
    }

    /**
     * Reuses the names held in the file fields, so it needs createEmptyFiles to have run; the
     * constructor ensures that only when zipRequired is set, and callers check zipRequired first.
     */
    private void createFiles() {
        String filePath = context.getFilesDir().toString() + "/" + directoryPath;
        File file = new File(filePath);
        createFile(file, sensorDataFile.getName());
        createFile(file, accelerometerFile.getName());
        createFile(file, geomagneticFile.getName());
        createFile(file, gyroscopeFile.getName());
        createFile(file, pressureFile.getName());
        createFile(file, orientationFile.getName());
    }

    /**
     * Each existing regular file becomes one entry named by its base name and is copied in
     * 4096-byte chunks; missing paths are skipped. Any IOException, including one rethrown from a
     * single entry, ends the whole zip and deletes the partial zip file.
     */
    private void createZip(Context context, List<String> filePaths, File zipFile) {
        try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
             ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream)) {
            for (String filePath : filePaths) {
                File file = new File(filePath);
                if (file.exists() && file.isFile()) {
                    try (FileInputStream fileInputStream = new FileInputStream(file)) {
                        ZipEntry zipEntry = new ZipEntry(file.getName());
                        zipOutputStream.putNextEntry(zipEntry);
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                            zipOutputStream.write(buffer, 0, bytesRead);
                        }
                        zipOutputStream.closeEntry();
                    } catch (IOException e) {
                        throw e;
                    }
                }
            }
        } catch (IOException e) {
            zipFile.delete();
        }
    }

    private void createZipFile(String sdkOutputJson) {
        String filePath = context.getFilesDir().toString() + "/" + directoryPath;
        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The string passed in serves as the zip file's name inside the sensor data directory.
        zipFile = createFile(file, sdkOutputJson);
    }

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Readings that arrive while the payload is being built are discarded instead of being
            // added to objects that are being serialised.
            if (sdkDataPrepared) {
                return;
            }
            int type = event.sensor.getType();
            float[] values = event.values;
            JsonArray jsonArray = new JsonArray(values.length);
            for (float value : values) {
                jsonArray.add(value);
            }
            // Keys are the receipt time, not event.timestamp. Two readings of one sensor within
            // the same millisecond share a key, and JsonObject.add replaces the earlier one.
            long currentTimestamp = System.currentTimeMillis();
            switch (type) {
                case Sensor.TYPE_ACCELEROMETER:
                    accelerometerObj.add(String.valueOf(currentTimestamp), jsonArray);
                    break;
                case Sensor.TYPE_GYROSCOPE:
                    gyroscopeObj.add(String.valueOf(currentTimestamp), jsonArray);
                    break;
                case Sensor.TYPE_MAGNETIC_FIELD:
                    geomagneticObj.add(String.valueOf(currentTimestamp), jsonArray);
                    break;
                case Sensor.TYPE_PRESSURE:
                    pressureObj.add(String.valueOf(currentTimestamp), jsonArray);
                    break;
                case Sensor.TYPE_ORIENTATION:
                    orientationObj.add(String.valueOf(currentTimestamp), jsonArray);
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * Walks the keys from newest to oldest and stops at the first one not greater than the cutoff,
     * then copies the later ones back in their original order. This relies on insertion order
     * being time order and on digit strings of equal length, so that string comparison matches
     * numeric order. Example: keys 1000, 1100 and 1200 with cutoff 1100 keep only 1200. An
     * exception returns whatever was copied so far.
     */
    private static JsonObject filterJsonByTimestamp(JsonObject sourceJson, String timestampToExclude) {
        JsonObject filteredJson = new JsonObject();
        try {
            ArrayList<String> keys = new ArrayList<>(sourceJson.keySet());
            ArrayList<String> filteredKeys = new ArrayList<>();
            for (int i = keys.size() - 1; i >= 0; i--) {
                String key = keys.get(i);
                if (key.compareTo(timestampToExclude) <= 0) {
                    break;
                }
                filteredKeys.add(0, key);
            }
            for (String key : filteredKeys) {
                filteredJson.add(key, sourceJson.getAsJsonArray(key));
            }
        } catch (Exception e) {
        }
        return filteredJson;
    }

    private String getSensorData() {
        sdkDataPrepared = true;
        JsonObject sdkOutputAccelerometer, sdkOutputGeomagnetic, sdkOutputGyroscope, sdkOutputPressure, sdkOutputOrientation;
        // Example: start 1000000 and end 1200000 give 200000 > 150000, so the cutoff is 1050000
        // and every reading stamped at or before it is dropped. Within the window the live objects
        // are embedded directly.
        long duration = sensorEndTime - sensorStartTime;
        if (duration > maxDuration) {
            String timestampToExclude = String.valueOf(sensorEndTime - maxDuration);
            sdkOutputGeomagnetic = filterJsonByTimestamp(geomagneticObj, timestampToExclude);
            sdkOutputAccelerometer = filterJsonByTimestamp(accelerometerObj, timestampToExclude);
            sdkOutputGyroscope = filterJsonByTimestamp(gyroscopeObj, timestampToExclude);
            sdkOutputOrientation = filterJsonByTimestamp(orientationObj, timestampToExclude);
            sdkOutputPressure = filterJsonByTimestamp(pressureObj, timestampToExclude);
        } else {
            sdkOutputAccelerometer = accelerometerObj;
            sdkOutputGeomagnetic = geomagneticObj;
            sdkOutputGyroscope = gyroscopeObj;
            sdkOutputOrientation = orientationObj;
            sdkOutputPressure = pressureObj;
        }
        JsonObject sdkOutputObj = new JsonObject();
        String output = "";
        try {
            sdkOutputObj.add("geomagnetic", sdkOutputGeomagnetic);
            sdkOutputObj.add("accelerometer", sdkOutputAccelerometer);
            sdkOutputObj.add("gyroscope", sdkOutputGyroscope);
            sdkOutputObj.add("orientation", sdkOutputOrientation);
            sdkOutputObj.add("pressure", sdkOutputPressure);
            // Metadata goes in unfiltered, so the fl_started marker survives even when older
            // readings are cut.
            sdkOutputObj.add("metadata", sensorDataObj);
            String sdkOutputJson = sdkOutputObj.toString();
            // Base64.DEFAULT inserts line breaks in the output; on any exception the method
            // returns an empty string.
            output = Base64.encodeToString(sdkOutputJson.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
        }
        sdkDataPrepared = false;
        return output;
    }

    private void initializeData() {
        initializeObjects();
        if (zipRequired) {
            createFiles();
        }
    }

    private void initializeObjects() {
        sensorDataObj = new JsonObject();
        accelerometerObj = new JsonObject();
        geomagneticObj = new JsonObject();
        gyroscopeObj = new JsonObject();
        pressureObj = new JsonObject();
        orientationObj = new JsonObject();
    }

    private void initializeSensors() {
        accelerometrSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        geomagneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        pressureSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }

    private boolean isFilesInitialized() {
        return sensorDataFile != null &&
                accelerometerFile != null &&
                geomagneticFile != null && gyroscopeFile != null && pressureFile != null && orientationFile != null;
    }

    // Sampling period of 10000 microseconds
    void registerAllSensors() {
        // The check and the registrations share the lock with stop and clear, so once either has
        // cleared captureRequested, a late-running executor task registers nothing. initialized is
        // set even if the device has none of the five sensors.
        synchronized (this) {
            if (!captureRequested) {
                return;
            }
            if (accelerometrSensor != null)
                sensorManager.registerListener(sensorEventListener, accelerometrSensor, 10000);
            if (geomagneticSensor != null)
                sensorManager.registerListener(sensorEventListener, geomagneticSensor, 10000);
            if (gyroscopeSensor != null)
                sensorManager.registerListener(sensorEventListener, gyroscopeSensor, 10000);
            if (pressureSensor != null)
                sensorManager.registerListener(sensorEventListener, pressureSensor, 10000);
            if (orientationSensor != null)
                sensorManager.registerListener(sensorEventListener, orientationSensor, 10000);
            initialized = true;
        }
    }

    private void prepareData() {
        unregisterSensors();
        putJsonObjectsIntoFiles();
    }

    /**
     * Order matters: files are written only when all six file fields are set, then zipped, then
     * the objects are reset; resetting first would write and zip empty data.
     */
    private void prepareDataAndZip() {
        if (isFilesInitialized()) {
            prepareData();
        }
        if (zipFile != null) {
            // zipFile is set only by a start call with zipRequired, which also means the
            // constructor created the six file fields used here.
            List<String> fileList = Arrays.asList(sensorDataFile.getAbsolutePath(), accelerometerFile.getAbsolutePath(),
                    geomagneticFile.getAbsolutePath(), gyroscopeFile.getAbsolutePath(), pressureFile.getAbsolutePath(),
                    orientationFile.getAbsolutePath());
            createZip(context, fileList, zipFile);
        }
        initializeData();
    }

    private void putJsonObjectIntoFile(JsonObject jsonObject, File file) {
        Gson gson = new Gson();
        // FileWriter truncates the file before Gson writes the object; an IOException is ignored
        // and can leave the file partial.
        try (FileWriter fileWriter = new FileWriter(file)) {
            gson.toJson(jsonObject, fileWriter);
        } catch (IOException e) {
        }
    }

    private void putJsonObjectsIntoFiles() {
        putJsonObjectIntoFile(sensorDataObj, sensorDataFile);
        putJsonObjectIntoFile(accelerometerObj, accelerometerFile);
        putJsonObjectIntoFile(geomagneticObj, geomagneticFile);
        putJsonObjectIntoFile(gyroscopeObj, gyroscopeFile);
        putJsonObjectIntoFile(pressureObj, pressureFile);
        putJsonObjectIntoFile(orientationObj, orientationFile);
    }

    private void registerSensors() {
        // A new single-thread executor is made for each start; shutdown lets the queued task
        // finish and then ends the thread, so registration happens after startCapturingSensorData
        // has returned.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    DTSensorBiometrics.this.registerAllSensors();
                }
            });
        } catch (Throwable err) {
        }
        executor.shutdown();
    }

    private void unregisterSensors() {
        try {
            if (sensorManager != null) {
                sensorManager.unregisterListener(sensorEventListener);
                initialized = false;
            }
        } catch (Throwable e) {
        }
    }

    private void updateSensorMetaData(long timeStart, String debugState) {
        JsonArray timeArr = new JsonArray();
        timeArr.add(debugState);
        // A second marker in the same millisecond replaces the first under the same key.
        sensorDataObj.add(String.valueOf(timeStart), timeArr);
    }

    public void clearAndStopSensorCapturing() {
        // Clearing the flag under the lock first stops a pending executor task from registering;
        // the collected readings are then discarded without being returned.
        synchronized (this) {
            captureRequested = false;
        }
        unregisterSensors();
        initializeData();
    }

    public void startCapturingSensorData(String sdkOutputJson) {
        sensorStartTime = System.currentTimeMillis();
        initializeData();
        if (zipRequired) {
            createZipFile(sdkOutputJson);
        }
        captureRequested = true;
        registerSensors();
        // The start marker is added after initializeData, which would otherwise wipe it.
        updateSensorMetaData(sensorStartTime, "fl_started");
    }

    public String stopCapturingAndGetSensorData() {
        sensorEndTime = System.currentTimeMillis();
        // The stop marker is added before the payload is built, so it is part of the metadata
        // sent.
        updateSensorMetaData(sensorEndTime, "fl_stopped");
        synchronized (this) {
            captureRequested = false;
        }
        // When not initialized, listeners were never registered or were already removed, and the
        // collected objects stay as they are until the next start or clear.
        if (initialized) {
            // The payload is built while the listener is still registered; sdkDataPrepared drops
            // readings during that time, and unregistering follows.
            String data = getSensorData();
            if (zipRequired) {
                prepareDataAndZip();
            } else {
                unregisterSensors();
                initializeData();
            }
            return data;
        }
        return "";
    }

    public boolean isSensorBiometrics(Object object) {
        // True for this class or any subclass; false for null.
        return object instanceof DTSensorBiometrics;
    }
}
