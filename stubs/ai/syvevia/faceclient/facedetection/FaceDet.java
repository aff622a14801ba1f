package ai.syvevia.faceclient.facedetection;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SDK's native face detector (a dlib-style FaceDet backed by a native library that
 * is not here). It finds nothing in the bitmap: detect returns the faces put in {@link #faces}, an
 * empty list unless one is given, so the capture screen runs and reports "no face".
 */
public class FaceDet {
    public static volatile List<VisionDetRet> faces = new ArrayList<>();

    public List<VisionDetRet> detect(Bitmap bitmap) {
        return new ArrayList<>(faces);
    }

    public void release() {
    }
}
