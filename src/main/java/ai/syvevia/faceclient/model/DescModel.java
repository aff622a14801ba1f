package ai.syvevia.faceclient.model;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.caltevex.android.R;

/**
 * Holds the six on-screen prompts. Each is filled once at construction and never changes
 * afterwards.
 */
public class DescModel {

    private final String faceLiveDesc;
    private final String faceNonLiveDesc;
    private final String faceEyesClosedDesc;
    private final String multipleFacesDesc;
    private final String moveCameraAwayDesc;
    private final String moveCameraClosureDesc;

    /**
     * A null or empty argument is replaced by its string resource. For example, passing "" for
     * liveDesc stores the text of R.string.capture_now. A non-empty value is kept as given. The
     * context is only used for these fallbacks.
     */
    public DescModel(@NonNull Context context, String liveDesc, String nonLiveDesc, String eyesClosedDesc, String multipleFacesDescription, String moveCameraAwayDescription, String moveCameraClosureDescription) {
        this.faceLiveDesc = TextUtils.isEmpty(liveDesc) ? context.getString(R.string.capture_now) : liveDesc;
        this.faceNonLiveDesc = TextUtils.isEmpty(nonLiveDesc) ? context.getString(R.string.capture_desc) : nonLiveDesc;
        this.faceEyesClosedDesc = TextUtils.isEmpty(eyesClosedDesc) ? context.getString(R.string.eyes_closed_desc) : eyesClosedDesc;
        this.multipleFacesDesc = TextUtils.isEmpty(multipleFacesDescription) ? context.getString(R.string.multiple_faces_desc) : multipleFacesDescription;
        this.moveCameraAwayDesc = TextUtils.isEmpty(moveCameraAwayDescription) ? context.getString(R.string.move_camera_away_desc) : moveCameraAwayDescription;
        this.moveCameraClosureDesc = TextUtils.isEmpty(moveCameraClosureDescription) ? context.getString(R.string.move_camera_closure_desc) : moveCameraClosureDescription;
    }

    /**
     * A null bundle yields all defaults. A missing key gives null, which also falls back to its
     * resource.
     */
    public static DescModel parseThis(@NonNull Context context, Bundle mBundle) {

        if (mBundle == null) {
            return new DescModel(context, "", "", "", "", "", "");
        }

        String liveDesc = mBundle.getString("DT_FACE_LIVE_DESC");
        String nonLiveDesc = mBundle.getString("DT_FACE_NON_LIVE_DESC");

        String eyesClosedDesc = mBundle.getString("DT_FACE_EYES_CLOSED_DESC");
        String multipleFacesDescription = mBundle.getString("DT_MULTIPLE_FACES_DESC");

        String moveCameraAwayDesc = mBundle.getString("DT_MOVE_CAMERA_AWAY_DESC");

        String moveCameraClosureDescription = mBundle.getString("DT_MOVE_CAMERA_CLOSURE_DESC");

        return new DescModel(context, liveDesc, nonLiveDesc, eyesClosedDesc, multipleFacesDescription, moveCameraAwayDesc, moveCameraClosureDescription);
    }

    public String getFaceEyesClosedDesc() {
        return faceEyesClosedDesc;
    }

    public String getFaceLiveDesc() {
        return faceLiveDesc;
    }

    public String getFaceNonLiveDesc() {
        return faceNonLiveDesc;
    }

    public String getMoveCameraAwayDesc() {
        return moveCameraAwayDesc;
    }

    public String getMoveCameraClosureDesc() {
        return moveCameraClosureDesc;
    }

    public String getMultipleFacesDesc() {
        return multipleFacesDesc;
    }

    /**
     * Builds the bundle that the other parseThis reads. The key strings in the two methods must
     * stay identical, or the prompts silently revert to defaults.
     */
    public static Bundle parseThis(String faceLiveDesc, String faceNonLiveDesc, String faceEyesClosedDesc,
                                   String multipleFacesDesc, String moveCameraAwayDesc, String moveCameraClosureDesc) {
        Bundle bundle = new Bundle();
        bundle.putString("DT_FACE_LIVE_DESC", faceLiveDesc);
        bundle.putString("DT_FACE_NON_LIVE_DESC", faceNonLiveDesc);
        bundle.putString("DT_FACE_EYES_CLOSED_DESC", faceEyesClosedDesc);
        bundle.putString("DT_MULTIPLE_FACES_DESC", multipleFacesDesc);
        bundle.putString("DT_MOVE_CAMERA_AWAY_DESC", moveCameraAwayDesc);
        bundle.putString("DT_MOVE_CAMERA_CLOSURE_DESC", moveCameraClosureDesc);
        return bundle;
    }
}
