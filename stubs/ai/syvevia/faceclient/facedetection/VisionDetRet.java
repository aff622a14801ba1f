package ai.syvevia.faceclient.facedetection;

/**
 * Stand-in for the native detector's result: one face box in bitmap pixels (see FaceDet).
 */
public class VisionDetRet {
    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public VisionDetRet(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }

    public int getRight() {
        return right;
    }

    public int getBottom() {
        return bottom;
    }
}
