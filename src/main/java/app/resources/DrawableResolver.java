package app.resources;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

/**
 * Drawable by resource id for the bindings, vector drawables included on every API level.
 */
public final class DrawableResolver {
    private DrawableResolver() {
    }

    public static Drawable resolve(Context context, int resId) {
        return AppCompatResources.getDrawable(context, resId);
    }
}
