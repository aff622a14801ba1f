/*
 * Abstract data binding base for a two-button dialog. It holds six views set once by the
 * constructor and a nullable flag that subclasses change through setFlag.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * Base class for binding the layout of a dialog with two buttons
 */
public abstract class ToggleDialogBaseBinding extends ViewDataBinding {
    /**
     * Boxed, so it is null until a subclass sets it.
     */
    public Boolean mFlag;

    /**
     * Each subclass decides how the flag is stored and what it rebinds.
     */
    public abstract void setFlag(Boolean flag);

    @NonNull public final ImageView icon;
    @NonNull public final Button positiveButton;
    @NonNull public final Button negativeButton;
    @NonNull public final AppCompatImageView closeIcon;
    @NonNull public final TextView title;
    @NonNull public final TextView message;

    public ToggleDialogBaseBinding(Object bindingComponent, View root, ImageView icon, Button positiveButton, Button negativeButton, AppCompatImageView closeIcon, TextView title, TextView message) {
        // Zero local fields, so nothing is observed.
        super(bindingComponent, root, 0);

        this.icon = icon;
        this.positiveButton = positiveButton;
        this.negativeButton = negativeButton;
        this.closeIcon = closeIcon;
        this.title = title;
        this.message = message;
    }

    public static final int DEFAULT_FLAG = 0;
}
