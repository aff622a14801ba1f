package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class LivenessConfigRequestModel implements Serializable {
    @SerializedName("api_version")
    private String apiVersion;
    /**
     * This is the only int field. If it is never set, it is sent as 0.
     */
    @SerializedName("camera_facing")
    private int cameraFacing;
    @SerializedName("client_id")
    private String clientId;
    /**
     * This request uses the key "client_ref_id", whereas FLFMRequestModel uses "clientRefId". Each
     * class keeps its own spelling.
     */
    @SerializedName("client_ref_id")
    private String clientRefId;
    @SerializedName("client_session_id")
    private String clientSessionId;
    @SerializedName("manufacturer")
    private String manufacturer;
    @SerializedName("model")
    private String model;
    @SerializedName("os_version")
    private String osVersion;
    @SerializedName("sdk_version")
    private String sdkVersion;
    /**
     * This is fixed to "Android" and has no getter or setter.
     */
    @SerializedName("os_type")
    private String osType = "Android";

    public String getApiVersion() {
        return apiVersion;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientRefId() {
        return clientRefId;
    }

    public String getClientSessionId() {
        return clientSessionId;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setClientRefId(String clientRefId) {
        this.clientRefId = clientRefId;
    }

    public void setClientSessionId(String clientSessionId) {
        this.clientSessionId = clientSessionId;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
