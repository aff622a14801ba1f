package ai.syvevia.faceclient.utils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * Backend environments with their base URLs.
 */
@Keep
public enum SyveViaEnvironment {
    /**
     * Development Environment
     */
    DEV("https://backend-dev.example/"),

    /**
     * Staging Environment
     */
    STAGE("https://apistage.example/"),

    /**
     * Production Environment
     */
    PRODUCTION("https://api.example/"),

    /**
     * UAT Environment
     */
    UAT("https://apidemo.example/");

    /**
     * Each base URL ends with a slash. It is a setting: setBaseUrl points an environment at
     * another server (a test server, a local stand-in).
     */
    private String baseUrl;

    SyveViaEnvironment(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @NonNull
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(@NonNull String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @NonNull
    public String getStringValue() {
        // The constant's name, such as "PRODUCTION".
        return this.toString();
    }
}
