package ai.syvevia.faceclient.utils;

/**
 * Keys that RetryInterceptor records for a failed attempt, found by matching the exception message.
 */
public enum ErrorEventType {
    UNKNOWN_ERROR("unknown_error", "unknown error");

    private final String key;
    private final String message;

    ErrorEventType(String key, String message) {
        this.key = key;
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public String getMessage() {
        return message;
    }
}
