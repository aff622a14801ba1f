/*
 * Abstract data binding base holding an icon and three text views of an overlay layout. Subclasses
 * such as BottomBarCorruptedDownloadBinding pass the views in and supply the binding logic.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base class for binding overlay layouts
 */
public abstract class OverlayBaseBinding extends ViewDataBinding {
    @NonNull public final ImageView icon;
    @NonNull public final TextView title;
    @NonNull public final TextView subtitle;
    @NonNull public final TextView description;

    public OverlayBaseBinding(Object bindingComponent, View root, ImageView icon, TextView title, TextView subtitle, TextView description) {
        // Zero local fields, so this binding tracks no observables.
        super(bindingComponent, root, 0);

        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
    }
}
