package ai.syvevia.faceclient.exception;

import androidx.annotation.Keep;

/**
 * @description: Custom Exception thrown by SDK
 */

@Keep
public class DTException extends Exception {

    private  int errorCode;
    /**
     * The text is kept in this field and never passed to the superclass. Read it with
     * getErrorMessage(), not getMessage().
     */
    private String message;
    private SyveViaSdkErrorCode syveViaSdkErrorCode;
    /**
     * The code is held three ways: the enum itself, its number and a separate text, so the text
     * can differ from the enum's default.
     */
    public DTException(SyveViaSdkErrorCode syveViaSdkErrorCode) {
        this.syveViaSdkErrorCode = syveViaSdkErrorCode;
        this.errorCode = syveViaSdkErrorCode.getErrorCode();
        this.message = syveViaSdkErrorCode.getMessage();
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * Keeps the enum's number but replaces its text, for example INVALID_INPUT with a
     * caller-supplied reason. A null enum throws NullPointerException here.
     */
    public DTException(SyveViaSdkErrorCode syveViaSdkErrorCode, String message) {
        this.syveViaSdkErrorCode = syveViaSdkErrorCode;
        this.errorCode = syveViaSdkErrorCode.getErrorCode();
        this.message = message;
    }

    @Keep
    public enum SyveViaSdkErrorCode {
        /**
         * Codes run from 1001 to 1018 with no gaps or repeats. A new entry should take the next
         * free number.
         */
        INVALID_INPUT(1001, "Invalid Input"),
        INIT_NOT_CALLED(1002, "Init not called yet."),
        USER_CANCELLED(1003, "User Cancelled"),
        INTERNAL_ERROR(1004, "Internal Error, Try after some time"),
        PERMISSION_NOT_GRANTED(1005, "Permission not granted by user"),
        SERVER_ERROR(1006, "Server Error, Try after some time"),
        CAPTURE_FAILED(1007, "Capture failed, try again"),
        CAMERA_LAUNCH_FAILED(1008, "Error in opening camera. try again"),
        GET_CAMERA_INFO_FAILED(1009, "Getting camera info failed. try again"),
        FACE_NOT_DETECTED_USER_CANCELLED(1010, "Face not detected. User Cancelled"),
        EYES_CLOSED(1011, "Eyes closed, please try again"),
        MULTIPLE_FACE(1012, "Multiple face detected, please try again"),
        BLUR_FACE(1013, "Face is blur, please try again"),
        FACE_MASK(1014,"Face contains mask, please try again"),
        NON_ALIGNED_FACE(1015,"Face not aligned, please try again"),
        LOW_LIGHT_IMAGE(1016,"Poor lighting detected, please try again"),
        CAMERA_NOT_FOUND(1017,"Camera not found"),
        OCCLUDED_FACE(1018,"Full face not visible, please try again")
        ;

        private String message;
        private int errorCode;

        SyveViaSdkErrorCode(int errorCode, String message) {
            this.message = message;
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }

        public String getMessage() {
            return message;
        }
    }
}
