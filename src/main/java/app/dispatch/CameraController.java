/*
 * Defines the lifecycle both camera controllers implement (open, release, resume, pause, stop) and
 * a set of callbacks with empty defaults. Camera2Controller and CameraXController each hold
 * another instance as their callback and report through onImage, onImageProxy, onFailure and
 * onError2. A receiver therefore overrides only the hooks it needs; every other method does
 * nothing or returns null unless overridden.
 */
package app.dispatch;

import ai.syvevia.faceclient.exception.DTException;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Typeface;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import matching.MatchConfig;

import java.util.concurrent.Future;

import org.json.JSONObject;

public abstract class CameraController {

  public abstract void open();

  public abstract void release();

  public abstract void resume();

  public abstract void pause();

  public abstract void stop();

  public void onStatus(String groupDescription) {

  }

  public void onImageProxy(ImageProxy imageProxy) {

  }

  /**
   * Camera2Controller passes ImageReader images here without closing them.
   */
  public void onImage(Image imageFrame) {
    //Dummy Callback
  }

  public void onFrameData(byte[] frameData) {
    //Dummy Callback
  }

  public void onError2(String error) {
    //Dummy Callback
  }

  public void onFailure(DTException error) {
    //Dummy Callback
  }

  /**
   * Getters and factories here return null by default, so callers must handle null unless a
   * subclass overrides them.
   */
  public String getCameraId() {
    return null;
  }

  public String getCameraName() {
    return null;
  }

  public void initialize(final Context applicationContext, final MatchConfig config) {
    //Dummy Initialization
  }

  public void initializeWith(Context context, MatchConfig dtMatchConfig, String job) {
    //Dummy Initialization
  }

  public void setDisplayOrientation(int dispOrientation) {
    //Dummy Method
  }

  public Future submit(final Context context, JSONObject data, final int captureType) {
    return null;
  }

  public void onResult(JSONObject jsonObject, boolean success) {
    //Dummy Callback
  }

  public Path buildPath(final float width, final float height, final float scale, final float spacing) {
    return null;
  }

  public void reset() {

  }

  public void setTextStyle(Typeface typeface, boolean largeText) {
  }

  public String getLabel() {
    return null;
  }
}
