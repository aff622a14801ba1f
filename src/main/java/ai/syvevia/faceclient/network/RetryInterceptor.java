/*
 * OkHttp interceptor that sends a request up to three times, pausing one second after each failed
 * attempt, and returns the first successful response. Whether an HTTP status or a thrown error may
 * be retried depends on the retry code strings held in GlobalData; anything else ends the loop at
 * once. When no attempt succeeds it throws an IOException whose message records the attempts,
 * newest first. One shared instance comes from getInstance. A static cancel flag, set through
 * setCanceled, stops the loop between attempts for every request.
 */
package ai.syvevia.faceclient.network;

import ai.syvevia.faceclient.utils.ErrorEventType;
import ai.syvevia.faceclient.utils.GlobalData;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

@Keep
public class RetryInterceptor implements Interceptor {

    private static final String TAG = "RetryInterceptor";
    private static RetryInterceptor instance = null;
    /**
     * Static and volatile so a cancel from any thread is seen by every running intercept loop;
     * getInstance clears it again.
     */
    private static volatile boolean isCanceled = false;
    /**
     * Every ErrorEventType constant in declaration order; getErrorEvent returns the first one that
     * matches, so this order decides ties.
     */
    private final List<ErrorEventType> errorEventList;

    private RetryInterceptor() {
        ErrorEventType[] arr = ErrorEventType.values();
        List<ErrorEventType> list = new ArrayList<>(arr.length);
        for (ErrorEventType elem : arr) {
            list.add(Objects.requireNonNull(elem));
        }
        errorEventList = Collections.unmodifiableList(list);
    }

    /**
     * Sleeps one second. On interruption it restores the thread's interrupt flag, which makes the
     * loop condition in intercept stop further attempts.
     */
    private void delayRetry() {
        try {
            Thread.sleep(1000);
        } catch (Throwable e) {
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            String err = e.getMessage();
        }
    }

    /**
     * Case-insensitive substring match of each type's message inside the error text. No match, or
     * any error while matching, yields the UNKNOWN_ERROR key.
     */
    private String getErrorEvent(String localizedErrorMsg) {
        try {
            for (ErrorEventType errorEvent : errorEventList) {
                if (localizedErrorMsg.toLowerCase().contains(errorEvent.getMessage().toLowerCase()))
                    return errorEvent.getKey();
            }
        } catch (Throwable e) {
            String err = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
        }
        return ErrorEventType.UNKNOWN_ERROR.getKey();
    }

     /**
      * Also clears the shared cancel flag, so fetching the instance re-enables attempts after
      * setCanceled(true).
      */
     public static synchronized RetryInterceptor getInstance() {
        isCanceled = false;
        if (instance == null) {
            instance = new RetryInterceptor();
        }
        return instance;
    }

    /**
     * Compares the code as a decimal string, so 503 becomes "503", against the configured list.
     * Without GlobalData or a list, nothing is retried.
     */
    private boolean shouldRetry(int code) {
        if (GlobalData.getInstance() == null || GlobalData.getInstance().getRetryHttpCodes() == null)
            return false;
        else return GlobalData.getInstance().getRetryHttpCodes().contains(String.valueOf(code));
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        int tryCount = 0;
        Request request = chain.request();
        StringBuilder resString = new StringBuilder();
        Response response = null;
        // tryCount runs 0, 1, 2, giving at most three attempts. A cancel or interrupt before the
        // first attempt ends in an IOException with an empty message.
        while (tryCount <= 2 && !isCanceled && !Thread.currentThread().isInterrupted()) {
            try {
                // The response from the previous failed attempt is closed before the next proceed
                // so its connection is released.
                if (response != null) {
                    response.close();
                }
                response = chain.proceed(request);
                if (response.isSuccessful()) {
                    return response;
                } else {
                    if (shouldRetry(response.code())) {
                        if (tryCount < 2) {
                            // Text is prepended, so three retryable 503 responses end as "Response
                            // unsuccessful. Code : 503, R1 : 503, R0 : 503".
                            resString.insert(0, ", R" + tryCount + " : " + response.code());
                        } else {
                            resString.insert(0, "Response unsuccessful. Code : " + response.code());
                        }
                    } else {
                        resString.insert(0, "Response unsuccessful. Code : " + response.code());
                        break;
                    }
                }
                tryCount++;
                // The pause also follows the third attempt, before the loop exits.
                delayRetry();
            } catch (Throwable e) {
                String localizedErrorMsg = e.getLocalizedMessage() != null ? e.getLocalizedMessage() : "";
                // Thrown errors are retried only when the string "1006" is in the retry codes.
                // Earlier attempts record the matched error key, and the last attempt records the
                // raw message.
                if (shouldRetry(1006)) {
                    if (tryCount < 2) {
                        resString.insert(0, ", R" + tryCount + " : " + getErrorEvent(localizedErrorMsg));
                    } else {
                        resString.insert(0, localizedErrorMsg);
                    }
                    tryCount++;
                    delayRetry();
                } else {
                    resString.append(localizedErrorMsg);
                    break;
                }

            }
        }

        if (response != null) {
            response.close();
        }
        // Reached on exhaustion, cancellation, interruption or a non-retryable failure. The last
        // response is closed first, so the caller only gets the exception.
        throw new IOException(String.valueOf(resString));
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

}
