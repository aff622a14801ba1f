/*
 * Turns the string fields of a camera config response into a typed LivenessConfig. Each non-empty
 * field is parsed to an int or float or copied as a string, and each null or empty field gets a
 * fixed fallback value. A malformed number in any field up to the expiry throws
 * NumberFormatException out of the method. The last two fields are parsed inside catch-all blocks
 * that skip their setter on failure.
 */
package ai.syvevia.faceclient.utils;

import ai.syvevia.faceclient.config.LivenessConfig;
import ai.syvevia.faceclient.model.CameraConfigResponseModel;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The type Camera config mapper.
 */
public final class CameraConfigMapper {

    /**
     * Builds a liveness config from the response, using defaults for empty values.
     *
     * @param responseModel the response model
     * @return the liveness config
     */
    public static LivenessConfig toLivenessConfig(CameraConfigResponseModel responseModel) {
        LivenessConfig livenessConfig = new LivenessConfig();
        // Integer.parseInt does not trim, so a value such as " 1" throws here instead of falling
        // back.
        if (!TextUtils.isEmpty(responseModel.getLogState())) {
            livenessConfig.setLogState(Integer.parseInt(responseModel.getLogState()));
        } else {
            livenessConfig.setLogState(0);
        }
        if (!TextUtils.isEmpty(responseModel.getCameraMaxAngle())) {
            livenessConfig.setCameraMaxAngle(Float.parseFloat(responseModel.getCameraMaxAngle()));
        } else {
            livenessConfig.setCameraMaxAngle(-1F);
        }
        if (!TextUtils.isEmpty(responseModel.getCameraMinAngle())) {
            livenessConfig.setCameraMinAngle(Float.parseFloat(responseModel.getCameraMinAngle()));
        } else {
            livenessConfig.setCameraMinAngle(-1F);
        }
        if (!TextUtils.isEmpty(responseModel.getFaceMaxAngle())) {
            livenessConfig.setFaceMaxAngle(Float.parseFloat(responseModel.getFaceMaxAngle()));
        } else {
            livenessConfig.setFaceMaxAngle(12F);
        }
        if (!TextUtils.isEmpty(responseModel.getFaceMinAngle())) {
            livenessConfig.setFaceMinAngle(Float.parseFloat(responseModel.getFaceMinAngle()));
        } else {
            livenessConfig.setFaceMinAngle(-12F);
        }
        if (!TextUtils.isEmpty(responseModel.getBoundingBoxMinPercent())) {
            livenessConfig.setBoundingBoxMinPercent(Float.parseFloat(responseModel.getBoundingBoxMinPercent()));
        } else {
            livenessConfig.setBoundingBoxMinPercent(30F);
        }
        if (!TextUtils.isEmpty(responseModel.getBoundingBoxMaxPercent())) {
            livenessConfig.setBoundingBoxMaxPercent(Float.parseFloat(responseModel.getBoundingBoxMaxPercent()));
        } else {
            livenessConfig.setBoundingBoxMaxPercent(97F);
        }
        if (!TextUtils.isEmpty(responseModel.getPerformanceMode())) {
            livenessConfig.setPerformanceMode(Integer.parseInt(responseModel.getPerformanceMode()));
        } else {
            livenessConfig.setPerformanceMode(1);
        }
        if (!TextUtils.isEmpty(responseModel.getTriggerType())) {
            livenessConfig.setTriggerType(Integer.parseInt(responseModel.getTriggerType()));
        } else {
            livenessConfig.setTriggerType(3);
        }
        if (!TextUtils.isEmpty(responseModel.getCameraType())) {
            livenessConfig.setCameraType(Integer.parseInt(responseModel.getCameraType()));
        } else {
            livenessConfig.setCameraType(3);
        }
        // String flags are copied as given with no check of their content; only null or empty is
        // replaced.
        if (!TextUtils.isEmpty(responseModel.getFallback())) {
            livenessConfig.setFallback(responseModel.getFallback());
        } else {
            livenessConfig.setFallback("no");
        }
        if (!TextUtils.isEmpty(responseModel.getCaptureSensorData())) {
            livenessConfig.setCaptureSensorData(responseModel.getCaptureSensorData());
        } else {
            livenessConfig.setCaptureSensorData("yes");
        }
        // A negative expiry falls back to 3600 just like an absent one, while zero is kept: "-5"
        // yields 3600 and "0" yields 0.
        if (!TextUtils.isEmpty(responseModel.getExpiryInSeconds())) {
            int expiryInSeconds = Integer.parseInt(responseModel.getExpiryInSeconds());
            if (expiryInSeconds >= 0) {
                livenessConfig.setExpiryInSeconds(expiryInSeconds);
            } else {
                livenessConfig.setExpiryInSeconds(3600);
            }
        } else {
            livenessConfig.setExpiryInSeconds(3600);
        }
        // Any throwable in this block is swallowed, and setRetryHttpCodes is then not called at
        // all.
        try {
            if (!TextUtils.isEmpty(responseModel.getHttpCodeRetry())) {
                // After trimming the ends, the string is split on commas with any whitespace
                // around them, so " 500 , 502,503 " becomes the strings 500, 502 and 503;
                // Arrays.asList gives a fixed-size list.
                livenessConfig.setRetryHttpCodes(Arrays.asList(responseModel.getHttpCodeRetry().trim().split("\\s*,\\s*")));
            } else {
                livenessConfig.setRetryHttpCodes(new ArrayList<>());
            }
        } catch (Throwable err) {
        }
        // Unlike the earlier integer fields, a non-numeric value here is swallowed and
        // setCameraBackgroundThread is left uncalled.
        try {
            if (!TextUtils.isEmpty(responseModel.getCameraBackgroundThread())) {
                livenessConfig.setCameraBackgroundThread(Integer.parseInt(responseModel.getCameraBackgroundThread()));
            } else {
                livenessConfig.setCameraBackgroundThread(0);
            }
        } catch (Throwable err) {
        }
        return livenessConfig;
    }
}
