package ai.syvevia.faceclient.handlers;

import java.util.Map;

/**
 * Receives the capture screen's user log (client ref id, session id, log entries). The map is raw
 * so that a listener may add its own entries to it.
 */
public interface LogListener {
    void onLog(String clientRefId, String clientSessionId, Map log);
}
