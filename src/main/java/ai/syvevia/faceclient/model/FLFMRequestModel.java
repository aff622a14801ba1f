package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The allow flags are Strings, not booleans, and keep the "BE" prefix in their keys.
 */
@Keep
public class FLFMRequestModel implements Serializable {
    @SerializedName("BEallowBlurFace")
    private String allowBlurFace;
    @SerializedName("BEallowEyesClosed")
    private String allowEyesClosed;
    @SerializedName("BEallowFaceMask")
    private String allowFaceMask;
    @SerializedName("BEallowLowLightImage")
    private String allowLowLightImage;
    /**
     * The key is plural ("BEallowMultipleFaces") while the field name is singular.
     */
    @SerializedName("BEallowMultipleFaces")
    private String allowMultipleFace;
    @SerializedName("BEallowNonAlignedFace")
    private String allowNonAlignedFace;

    @SerializedName("BEallowOccludedFace")
    private String allowOccludedFace;

    /**
     * This key is camelCase while the session id's key is snake_case. Each spelling is sent
     * exactly as annotated.
     */
    @SerializedName("clientRefId")
    private String clientRefId;
    @SerializedName("client_session_id")
    private String clientSessionId;

    @SerializedName("image_source")
    private String imageSource;

    @SerializedName("sdk_version")
    private String sdkVersion;

    @SerializedName("sensor_data")
    private String sensorData;

    @SerializedName("trigger_type")
    private String triggerType;

    /**
     * This is a nested object rather than a string, so it is serialized as its own structure.
     */
    @SerializedName("user_log")
    private UserLogRequestModel userLog;
    /**
     * This is fixed to "Android" and has no setter, so every instance sends the same value.
     */
    @SerializedName("os_type")
    private String osType = "Android";
    /**
     * The person is set only through the constructor and has no getter or setter. It cannot be
     * changed after creation.
     */
    @SerializedName("person")
    private String person;

    public FLFMRequestModel(String person) {
        this.person = person;
    }

    public String getAllowBlurFace() {
        return allowBlurFace;
    }

    public String getAllowEyesClosed() {
        return allowEyesClosed;
    }

    public String getAllowFaceMask() {
        return allowFaceMask;
    }

    public String getAllowLowLightImage() {
        return allowLowLightImage;
    }

    public String getAllowMultipleFace() {
        return allowMultipleFace;
    }

    public String getAllowNonAlignedFace() {
        return allowNonAlignedFace;
    }

    public String getAllowOccludedFace() {
        return allowOccludedFace;
    }

    public String getClientRefId() {
        return clientRefId;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public String getImageSource() {
        return imageSource;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getSensorData() {
        return sensorData;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public UserLogRequestModel getUserLog() {
        return userLog;
    }

    public void setAllowBlurFace(String allowBlurFace) {
        this.allowBlurFace = allowBlurFace;
    }

    public void setAllowEyesClosed(String allowEyesClosed) {
        this.allowEyesClosed = allowEyesClosed;
    }

    public void setAllowFaceMask(String allowFaceMask) {
        this.allowFaceMask = allowFaceMask;
    }

    public void setAllowLowLightImage(String allowLowLightImage) {
        this.allowLowLightImage = allowLowLightImage;
    }

    public void setAllowMultipleFace(String allowMultipleFace) {
        this.allowMultipleFace = allowMultipleFace;
    }

    public void setAllowNonAlignedFace(String allowNonAlignedFace) {
        this.allowNonAlignedFace = allowNonAlignedFace;
    }

    public void setAllowOccludedFace(String allowOccludedFace) {
        this.allowOccludedFace = allowOccludedFace;
    }

    public void setClientRefId(String clientRefId) {
        this.clientRefId = clientRefId;
    }

    public void setClientSessionId(String clientSessionId) {
        this.clientSessionId = clientSessionId;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setSensorData(String sensorData) {
        this.sensorData = sensorData;
    }

    public void setTriggerType(String triggerType) {
        this.triggerType = triggerType;
    }

    public void setUserLog(UserLogRequestModel userLog) {
        this.userLog = userLog;
    }
}
