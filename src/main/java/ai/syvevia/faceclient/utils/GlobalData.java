package ai.syvevia.faceclient.utils;

import androidx.annotation.Keep;

import java.util.List;

/**
 * SDK-wide state set by SyveViaFL.init and the capture screen: credentials, environment, sensor
 * capture, config-call timeouts (seconds) and the HTTP codes the upload retries.
 */
@Keep
public class GlobalData {
    private static GlobalData instance = null;
    private boolean initiated;
    private String clientId;
    private String clientSecret;
    private SyveViaEnvironment env;
    private DTSensorBiometrics dtSensorBiometrics;
    private int launchConfigCallTimeout = 40;
    private int prefetchConfigCallTimeout = 40;
    private List<String> retryHttpCodes;

    public static synchronized GlobalData getInstance() {
        if (instance == null) {
            instance = new GlobalData();
        }
        return instance;
    }

    public boolean isInitiated() {
        return initiated;
    }

    public void setInitiated(boolean initiated) {
        this.initiated = initiated;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    public SyveViaEnvironment getEnv() {
        return env;
    }

    public void setEnv(SyveViaEnvironment env) {
        this.env = env;
    }

    public DTSensorBiometrics getDtSensorBiometrics() {
        return dtSensorBiometrics;
    }

    public void setDtSensorBiometrics(DTSensorBiometrics dtSensorBiometrics) {
        this.dtSensorBiometrics = dtSensorBiometrics;
    }

    public int getLaunchConfigCallTimeout() {
        return launchConfigCallTimeout;
    }

    public void setLaunchConfigCallTimeout(int launchConfigCallTimeout) {
        this.launchConfigCallTimeout = launchConfigCallTimeout;
    }

    public int getPrefetchConfigCallTimeout() {
        return prefetchConfigCallTimeout;
    }

    public void setPrefetchConfigCallTimeout(int prefetchConfigCallTimeout) {
        this.prefetchConfigCallTimeout = prefetchConfigCallTimeout;
    }

    public List<String> getRetryHttpCodes() {
        return retryHttpCodes;
    }

    public void setRetryHttpCodes(List<String> retryHttpCodes) {
        this.retryHttpCodes = retryHttpCodes;
    }
}
