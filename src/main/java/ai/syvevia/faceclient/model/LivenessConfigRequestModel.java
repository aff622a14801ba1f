package ai.syvevia.faceclient.model;

import androidx.annotation.Keep;

import serialization.JsonField;

import java.io.Serializable;

@Keep
public class LivenessConfigRequestModel implements Serializable {
    @JsonField("api_version")
    private String apiVersion;
    /**
     * This is the only int field. If it is never set, it is sent as 0.
     */
    @JsonField("camera_facing")
    private int cameraFacing;
    @JsonField("client_id")
    private String clientId;
    /**
     * This request uses the key "client_ref_id", whereas FLFMRequestModel uses "clientRefId". Each
     * class keeps its own spelling.
     */
    @JsonField("client_ref_id")
    private String clientRefId;
    @JsonField("client_session_id")
    private String clientSessionId;
    @JsonField("manufacturer")
    private String manufacturer;
    @JsonField("model")
    private String model;
    @JsonField("os_version")
    private String osVersion;
    @JsonField("sdk_version")
    private String sdkVersion;
    /**
     * This is fixed to "Android" and has no getter or setter.
     */
    @JsonField("os_type")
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
