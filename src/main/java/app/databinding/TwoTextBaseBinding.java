package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Base class for bindings with two text views
 */
public abstract class TwoTextBaseBinding extends ViewDataBinding {

    @NonNull public final TextView title;
    @NonNull public final TextView subtitle;

    /**
     * Views come in title, subtitle order. Subclasses may fill them from slots in either order, as
     * PleaseWaitDialogBinding does.
     */
    public TwoTextBaseBinding(Object bindingComponent, View root, TextView title, TextView subtitle) {
        super(0, root, bindingComponent);

        this.title = title;
        this.subtitle = subtitle;
    }

    public static final int DEFAULT_FLAG = 0;
}
