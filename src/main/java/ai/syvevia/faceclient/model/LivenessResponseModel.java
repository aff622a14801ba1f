package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * All fields are primitives, so a value never assigned reads false or 0.0f. That cannot be told
 * apart from an explicit false or zero.
 */
@Keep
public class LivenessResponseModel implements Serializable {

    @SerializedName("eye_closed")
    private boolean eyeClosed;
    @SerializedName("is_face_aligned")
    private boolean faceAligned;

    /**
     * The key "has_mask" maps to faceMask, which is read through isFaceMask().
     */
    @SerializedName("has_mask")
    private boolean faceMask;

    /**
     * The getter is isLive() and the setter is setLive(boolean). The field shares its name with
     * the getter.
     */
    @SerializedName("is_live")
    private boolean isLive;

    /**
     * The two confidences are floats. No range is checked here.
     */
    @SerializedName("liveness_confidence")
    private float livenessConfidence;

    @SerializedName("mask_confidence")
    private float maskConfidence;

    @SerializedName("multiple_face_detected")
    private boolean multipleFaceDetected;

    @SerializedName("is_person_image_blurry")
    private boolean personImageBlurry;

    @SerializedName("person_image_correctly_identified")
    private boolean personImageCorrectlyIdentified;

    public float getLivenessConfidence() {
        return livenessConfidence;
    }

    public float getMaskConfidence() {
        return maskConfidence;
    }

    public boolean isEyeClosed() {
        return eyeClosed;
    }

    public boolean isFaceAligned() {
        return faceAligned;
    }

    public boolean isFaceMask() {
        return faceMask;
    }

    public boolean isLive() {
        return isLive;
    }

    public boolean isMultipleFaceDetected() {
        return multipleFaceDetected;
    }

    public boolean isPersonImageBlurry() {
        return personImageBlurry;
    }

    public boolean isPersonImageCorrectlyIdentified() {
        return personImageCorrectlyIdentified;
    }

    public void setEyeClosed(boolean eyeClosed) {
        this.eyeClosed = eyeClosed;
    }

    public void setFaceAligned(boolean faceAligned) {
        this.faceAligned = faceAligned;
    }

    public void setFaceMask(boolean faceMask) {
        this.faceMask = faceMask;
    }

    public void setLive(boolean live) {
        isLive = live;
    }

    public void setLivenessConfidence(float livenessConfidence) {
        this.livenessConfidence = livenessConfidence;
    }

    public void setMaskConfidence(float maskConfidence) {
        this.maskConfidence = maskConfidence;
    }

    public void setMultipleFaceDetected(boolean multipleFaceDetected) {
        this.multipleFaceDetected = multipleFaceDetected;
    }

    public void setPersonImageBlurry(boolean personImageBlurry) {
        this.personImageBlurry = personImageBlurry;
    }

    public void setPersonImageCorrectlyIdentified(boolean personImageCorrectlyIdentified) {
        this.personImageCorrectlyIdentified = personImageCorrectlyIdentified;
    }
}
