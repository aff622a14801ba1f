/*
 * Sizes the TextureView to the largest box with the ratioWidth:ratioHeight aspect that fits the
 * measured space; with either ratio field at zero it takes the full measured size.
 */
package ai.syvevia.faceclient.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    public int ratioWidth = 0;
    public int ratioHeight = 0;

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (ratioWidth != 0 && ratioHeight != 0) {
            // Example: ratio 4:3 in 1080x1920 gives 1920*4/3 = 2560, which exceeds 1080, so height
            // becomes 1080*3/4 = 810 and the view is 1080x810; integer division drops fractions.
            if (width < height * ratioWidth / ratioHeight) {
                height = width * ratioHeight / ratioWidth;
                setMeasuredDimension(width, height);
            } else {
                width = height * ratioWidth / ratioHeight;
                setMeasuredDimension(width, height);
            }
        } else {
            setMeasuredDimension(width, height);
        }
    }
}
