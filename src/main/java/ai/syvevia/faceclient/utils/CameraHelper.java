/*
 * Static helpers for a camera capture flow: picking preview or output sizes against target or
 * display dimensions, reading display size and rotation across API levels, and rotating,
 * square-cropping, padding a face rectangle on and saving bitmaps as JPEG. CapturePhotoTask chains
 * the bitmap steps, and because rotateBitmap recycles its input, each step must use only the
 * previous step's result.
 */
package ai.syvevia.faceclient.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.util.Size;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@SuppressWarnings("ConstantConditions")
public final class CameraHelper {
    public static CameraHelper instance = null;
    /**
     * Rotation in degrees that CapturePhotoTask applies to every capture; it is public and
     * mutable, so a change affects all later captures.
     */
    public static int defaultRotation = 270;

    /**
     * Keeps only sizes within mW by mH whose height equals width*h/w in integer math. It then
     * returns the smallest-area one covering tW by tH, or else the largest smaller one, or else
     * size[0]. With aR 16x9, 1366x768 passes because 1366*9/16 truncates to 768. An empty array
     * throws at size[0], and a zero aR width throws ArithmeticException.
     */
    public static Size chooseOptimalSize(final Size[] size,
                                         final int tW,
                                         final int tH,
                                         final int mW,
                                         final int mH,
                                         final Size aR) {
        final int w = aR.getWidth();
        final int h = aR.getHeight();
        final List<Size> bigEnough = new ArrayList<>();
        final List<Size> notBigEnough = new ArrayList<>();
        for (final Size option : size) {
            if (option.getWidth() <= mW &&
                    option.getHeight() <= mH &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= tW && option.getHeight() >= tH)
                    bigEnough.add(option);
                else
                    notBigEnough.add(option);
            }
        }
        if (bigEnough.size() > 0) return Collections.min(bigEnough, new AreaComparator());
        else if (notBigEnough.size() > 0) return Collections.max(notBigEnough, new AreaComparator());
        else return size[0];
    }

    /**
     * Centres a square on the longer axis, with a side equal to the shorter side minus strokWidth;
     * 1920x1080 with strokWidth 0 starts at x 960-540=420 and is 1080 wide. strokWidth shrinks the
     * side without moving the origin, so it is trimmed from the right and bottom only. It must lie
     * between 0 and the shorter side, or createBitmap throws.
     */
    public static Bitmap cropToSquare(Bitmap src, int strokWidth) {
        Bitmap res;
        if (src.getWidth() >= src.getHeight()) {
            res = Bitmap.createBitmap(src, src.getWidth() / 2 - src.getHeight() / 2, 0, src.getHeight() - strokWidth, src.getHeight() - strokWidth);
        } else {
            res = Bitmap.createBitmap(src, 0, src.getHeight() / 2 - src.getWidth() / 2, src.getWidth() - strokWidth, src.getWidth() - strokWidth);
        }
        return res;
    }

    /**
     * Returns the display's Surface rotation constant, read through Activity.getDisplay on API 30
     * and above and through the window manager's default display below that.
     */
    public static int getDisplayRotation(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) return activity.getDisplay().getRotation();
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    /**
     * Writes into outSize instead of returning a value. On API 30 and above it subtracts
     * navigation bar and cutout insets from the window bounds, counting them even while hidden;
     * bounds of 1080x2400 with an 80 px top cutout and a 63 px bottom bar give 1080x2257.
     */
    public static void getDisplaySize(Activity activity, Point outSize) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            final WindowInsets windowInsets = windowMetrics.getWindowInsets();

            final Insets insets = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.navigationBars()
                            | WindowInsets.Type.displayCutout());

            final int insetsWidth = insets.right + insets.left;
            final int insetsHeight = insets.top + insets.bottom;

            final Rect bounds = windowMetrics.getBounds();

            final Size bound = new Size(
                    bounds.width() - insetsWidth,
                    bounds.height() - insetsHeight
            );
            outSize.x = bound.getWidth();
            outSize.y = bound.getHeight();
        } else activity.getWindowManager().getDefaultDisplay().getSize(outSize);
    }

    /**
     * The null check and the creation run under the class lock, so concurrent first callers get
     * the same object.
     */
    public static CameraHelper getInstance() {
        synchronized (CameraHelper.class) {
            if (instance == null) instance = new CameraHelper();
            return instance;
        }
    }

    /**
     * Orders sizes by pixel area. The products and their difference are computed in long so they
     * cannot overflow int, and signum reduces the result to -1, 0 or 1; 1920x1080 against 1280x720
     * gives 1.
     */
    public static final class AreaComparator implements Comparator<Size> {
        @Override
        public int compare(final Size lhs, final Size rhs) {
            return Long.signum((long) lhs.getWidth() * lhs.getHeight()
                    - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Returns null for a null or empty list and targets the display's shorter side. The first pass
     * accepts only sizes whose width/height is within 0.001 of expectedRatio and keeps the one
     * whose height is nearest that side. Only if nothing matched does a second pass drop the ratio
     * test. Strict comparisons keep the earliest of equal candidates. On a 1080x2340 display with
     * ratio 4/3, 1440x1080 (distance 0) beats 1280x960 (distance 120).
     */
    public static Camera.Size chooseCameraPreviewSize(
            Activity activity, final List<Camera.Size> choices, double expectedRatio) {
        if (choices == null) return null;

        Camera.Size result = null;

        Point displaySize = new Point();
        getDisplaySize(activity, displaySize);

        int width = Math.min(displaySize.y, displaySize.x);
        if (width <= 0) {
            width = displaySize.y;
        }

        double ratio = Double.MAX_VALUE;
        double maxWidthDiffs = Double.MAX_VALUE;
        for (final Camera.Size size : choices) {
            double diff = Math.abs(size.width / (double) size.height - expectedRatio);
            if (diff > 0.001)
                continue;
            if (Math.abs(size.height - width) < ratio) {
                ratio = Math.abs(size.height - width);
                result = size;
            }
        }

        if (result == null) {
            for (final Camera.Size size : choices) {
                if (Math.abs(size.height - width) < maxWidthDiffs) {
                    maxWidthDiffs = Math.abs(size.height - width);
                    result = size;
                }
            }
        }

        return result;
    }

    /**
     * Mutates rect in place: right moves out by 50 and top moves up by 50, then each edge is
     * clamped to 5 px inside width by height. In a 480x640 area, (0, 30, 400, 500) gets top -20,
     * which is clamped to 5, and left 0 becomes 5, giving (5, 5, 450, 500).
     */
    public static void expandRect(Rect rect, int width, int height) {
        final int offSet = 50;
        rect.right += offSet;
        rect.top -= offSet;
        if (rect.left <= 0) rect.left = offSet / 10;
        if (rect.top <= 0) rect.top = offSet / 10;
        if (rect.right >= width) rect.right = width - offSet / 10;
        if (rect.bottom >= height) rect.bottom = height - offSet / 10;
    }

    /**
     * For 90 or 270 degrees the returned bitmap has its width and height swapped relative to the
     * source.
     */
    public static Bitmap rotateBitmap(Bitmap source, int rotation) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        final Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        // The source is recycled unless it is itself returned, so callers must use only the result after this call.
        if (bitmap != source) source.recycle();
        return bitmap;
    }

    /**
     * Encodes at JPEG quality 75 into memory, then writes the bytes to realPath, replacing any
     * existing file. A write failure such as a missing parent directory raises IOException, and
     * try-with-resources closes the file stream either way.
     */
    public static Uri saveBitmapAsJpeg(Bitmap sourceBitmap, String realPath) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 75, byteArrayOutputStream);
        final byte[] bytes = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception ignore) {
        }

        final File file = new File(realPath);
        try (OutputStream output = new FileOutputStream(file)) {
            output.write(bytes);
        }
        return Uri.fromFile(file);
    }
}
