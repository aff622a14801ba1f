package ai.syvevia.faceclient.utils;

/**
 * Event names of the user log: frames while detecting, the back press, the capture.
 */
public enum LogEvent {
    INIT,
    CANCEL,
    CAPTURE
}
