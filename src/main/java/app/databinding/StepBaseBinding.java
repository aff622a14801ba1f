/*
 * Abstract binding base that keeps a root ConstraintLayout, a continue button, a status icon and
 * three text views as public final fields, and offers a static inflate for the dev_options layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class StepBaseBinding extends ViewDataBinding {

    @NonNull public final ConstraintLayout rootLayout;
    @NonNull public final Button continueButton;
    @NonNull public final ImageView statusIcon;
    @NonNull public final TextView titleText;
    @NonNull public final TextView subtitleText;
    @NonNull public final TextView descriptionText;

    public static final int TAG_ID = 0;

    public StepBaseBinding(Object bindingComponent, View root,
                           ConstraintLayout rootLayout, Button continueBtn,
                           ImageView statusIcon, TextView title,
                           TextView subtitle, TextView description) {
        // The 0 tells ViewDataBinding there are no observable local fields to watch.
        super(bindingComponent, root, 0);
        this.rootLayout = rootLayout;
        this.continueButton = continueBtn;
        this.statusIcon = statusIcon;
        this.titleText = title;
        this.subtitleText = subtitle;
        this.descriptionText = description;
    }

    /**
     * Inflates R.layout.dev_options with the default binding component and returns the binding
     * data binding creates for that layout as this base type. With attachToRoot false, root only
     * supplies layout parameters.
     */
    public static StepBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.dev_options, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
