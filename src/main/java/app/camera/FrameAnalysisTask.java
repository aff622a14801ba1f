/*
 * Runs face detection on one camera frame and reports the outcome to the DetectionController's
 * listener. The frame is rotated and passed to faceDet. A single face is judged by whether its box
 * touches the frame edge, how much of the frame its enlarged box covers against configured minimum
 * and maximum percentages, and the device angle against configured limits. Results also go into
 * shared controller fields such as faceRect, coverPercent, lastAngle and the colours. At the end
 * the bitmap it worked on is recycled, the Image closed and captureRequested set.
 */
package app.camera;

import ai.syvevia.faceclient.facedetection.FaceDetectionListener;
import ai.syvevia.faceclient.facedetection.FaceDetectionState;
import ai.syvevia.faceclient.facedetection.VisionDetRet;
import ai.syvevia.faceclient.utils.CameraHelper;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.Image;

import app.dispatch2.DetectionController;

import java.util.List;

public final class FrameAnalysisTask implements Runnable {
	public final Bitmap bitmap;
	public final CameraFragment.CaptureCallback captureCallback;
	public final Image image;

	public FrameAnalysisTask(CameraFragment.CaptureCallback captureCallback, Bitmap bitmap, Image image) {
		this.captureCallback = captureCallback;
		this.bitmap = bitmap;
		this.image = image;
	}

	@Override
	public final void run() {
		boolean touchesEdge;
		// The sensor angle is read once, so the whole frame is judged against one value.
		DetectionController faceTracker = this.captureCallback.fragment.detector;
		float angle = this.captureCallback.fragment.sensorValue;
		if (faceTracker.faceDet != null) {
			Bitmap detectBitmap = CameraHelper.rotateBitmap(this.bitmap, CameraHelper.defaultRotation);
			List<VisionDetRet> faces = faceTracker.faceDet.detect(detectBitmap);
			// A null result reports nothing; only the cleanup below runs.
			if (faces != null) {
				if (faces.size() != 1) {
					if (faces.size() == 0) {
						faceTracker.reportState(FaceDetectionState.FACE_NOT_DETECTED);
					} else {
						faceTracker.reportState(FaceDetectionState.MULTIPLE_FACES);
					}
				} else {
					// The list has exactly one entry here, so the loop runs once.
					for (VisionDetRet visionDetRet : faces) {
						if (visionDetRet == null) {
							faceTracker.reportState(FaceDetectionState.FACE_NOT_DETECTED);
						} else {
							Rect rect = new Rect(visionDetRet.getLeft(), visionDetRet.getTop(), visionDetRet.getRight(), visionDetRet.getBottom());
							int width = detectBitmap.getWidth();
							int height = detectBitmap.getHeight();
							// Edge contact is tested on the raw detector box, before squaring and
							// enlarging.
							if (rect.left <= 0 || rect.right >= width || rect.top <= 0 || rect.bottom >= height) {
								touchesEdge = true;
							} else {
								touchesEdge = false;
							}
							// make the box square around its centre
							if (rect.width() > rect.height()) {
								int diff = rect.width() - rect.height();
								int startLeft = rect.left;
								// E.g. 200 wide by 100 high: diff 100, left moves in 50 and right
								// 50, giving 100 by 100; an odd diff leaves one extra pixel.
								rect.left = (diff / 2) + startLeft;
								rect.right -= diff / 2;
							} else if (rect.height() > rect.width()) {
								int diff = rect.height() - rect.width();
								int startTop = rect.top;
								rect.top = (diff / 2) + startTop;
								rect.bottom -= diff / 2;
							}
							// enlarge the box, more towards the bottom
							int bottom = rect.bottom;
							int top = rect.top;
							int right = rect.right;
							int left = rect.left;
							// Each side uses the saved pre-enlargement size; e.g. top 100, bottom
							// 200 becomes top 85, bottom 240. The box is not clipped to the frame.
							rect.bottom = (int) (((float) bottom) + (((float) (bottom - top)) * 0.4f));
							rect.right = (int) (((float) right) + (((float) (right - left)) * 0.15f));
							rect.top = (int) (((float) top) - (((float) (bottom - top)) * 0.15f));
							rect.left = (int) (((float) left) - (((float) (right - left)) * 0.15f));
							faceTracker.faceRect = rect;
							// Config percentages are whole numbers, e.g. 20 becomes 0.2.
							float boundingBoxMinPercent = ((float) faceTracker.config.getBoundingBoxMinPercent()) / 100.0f;
							float boundingBoxMaxPercent = ((float) faceTracker.config.getBoundingBoxMaxPercent()) / 100.0f;
							int frameArea = width * height;
							int faceArea = (rect.right - rect.left) * (rect.bottom - rect.top);
							// Integer percent of the frame covered by the enlarged box, truncated;
							// e.g. 20000 in 640 by 480 (307200) gives 6.
							faceTracker.coverPercent = (faceArea * 100) / frameArea;
							boolean angleOk = false;
							// 0: touches the edge, 1: too far, 2: too close, 3: fits
							int faceSize = 0;
							// An edge-touching face keeps size 0. E.g. min 20, max 60 in 307200
							// pixels: under 61440 is too far, over 184320 too close.
							if (!touchesEdge) {
								float frameAreaF = (float) frameArea;
								boolean notTooClose = frameAreaF * boundingBoxMaxPercent >= ((float) faceArea);
								if (!(frameAreaF * boundingBoxMinPercent <= ((float) faceArea))) {
									faceSize = 1;
								} else if (notTooClose) {
									faceSize = 3;
								} else {
									faceSize = 2;
								}
							}
							if (faceSize == 3) {
								// lastAngle is stored only for a face that fits.
								faceTracker.lastAngle = angle;
								// -1 for either limit disables the angle check
								if (faceTracker.config.getCameraMaxAngle() != -1.0f && faceTracker.config.getCameraMinAngle() != -1.0f
										&& (!(angle >= faceTracker.config.getCameraMinAngle()) || !(angle <= faceTracker.config.getCameraMaxAngle()))) {
									angleOk = false;
								} else {
									angleOk = true;
								}
								if (angleOk) {
									faceTracker.previousColor = faceTracker.currentColor;
									faceTracker.currentColor = "green";
									// The send-log decision is taken before recordFrame runs.
									boolean shouldSendLog = faceTracker.shouldSendLog();
									faceTracker.recordFrame();
									faceTracker.userLog.setSendLog(shouldSendLog);
									FaceDetectionListener faceDetectionListener = faceTracker.listener;
									if (faceDetectionListener != null) {
										faceDetectionListener.setFaceDetectionState(FaceDetectionState.FACE_DETECTED, faceTracker.userLog);
									}
								} else {
									// An angle outside the configured range is reported as no
									// face.
									faceTracker.reportState(FaceDetectionState.FACE_NOT_DETECTED);
								}
							} else if (faceSize == 2) {
								faceTracker.reportState(FaceDetectionState.FACE_TOO_CLOSE);
							} else if (faceSize == 1) {
								faceTracker.reportState(FaceDetectionState.FACE_TOO_FAR);
							} else {
								faceTracker.reportState(FaceDetectionState.FACE_NOT_DETECTED);
							}
						}
					}
				}
			}
			// Recycles the bitmap that was passed to the detector.
			if (detectBitmap != null && !detectBitmap.isRecycled()) {
				detectBitmap.recycle();
			}
		} else {
			Bitmap frame = this.bitmap;
			if (frame != null && !frame.isRecycled()) {
				this.bitmap.recycle();
			}
		}
		Image frameImage = this.image;
		if (frameImage != null) {
			frameImage.close();
		}
		// Set last, after the frame's resources are released.
		faceTracker.captureRequested = true;
	}
}
