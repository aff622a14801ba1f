/*
 * Abstract data binding base for a form-style layout. It keeps sixteen view references set once by
 * the constructor, a nullable flag that subclasses update through setFlag, and a static inflate
 * for the aadhaar_password layout. Subclasses pass the views in from their mapBindings slots in
 * the constructor's parameter order. That order must therefore stay in step with every subclass.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

public abstract class FormBaseBinding extends ViewDataBinding {
    /**
     * A boxed Boolean, so besides true and false it can be null, as it is until a subclass sets
     * it.
     */
    public Boolean mFlag;

    /**
     * Abstract, so each subclass decides how the flag is stored and what rebinding it triggers.
     */
    public abstract void setFlag(Boolean flag);


    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitle;

    @NonNull
    public final CheckBox checkbox;

    @NonNull
    public final EditText input;

    @NonNull 
    public final View divider;

    @NonNull 
    public final ImageView icon;

    @NonNull 
    public final AppCompatImageView closeIcon;

    @NonNull 
    public final View line;

    @NonNull 
    public final TextView label;

    @NonNull 
    public final FrameLayout container;

    @NonNull 
    public final ScrollView scrollView;

    @NonNull 
    public final TextView hint;

    @NonNull 
    public final TextView error;

    @NonNull 
    public final TextView helper;

    @NonNull 
    public final RelativeLayout layout;

    @NonNull 
    public final TextView footer;


    public FormBaseBinding(Object bindingComponent, View root, TextView titleView, TextView subtitle, CheckBox checkbox, EditText input, View divider,
                 ImageView icon, AppCompatImageView closeIcon, View line, TextView label, FrameLayout container,
                 ScrollView scrollView, TextView hint, TextView error, TextView helper, RelativeLayout layout,
                 TextView footer) {

        // Zero local fields, so no observable objects are tracked.
        super(bindingComponent, root, 0);

        this.titleView = titleView;
        this.subtitle = subtitle;
        this.checkbox = checkbox;
        this.input = input;
        this.divider = divider;
        this.icon = icon;
        this.closeIcon = closeIcon;
        this.line = line;
        this.label = label;
        this.container = container;
        this.scrollView = scrollView;
        this.hint = hint;
        this.error = error;
        this.helper = helper;
        this.layout = layout;
        this.footer = footer;

    }

    public static final int DEFAULT_FLAG = 0;

    public static FormBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Inflates aadhaar_password with the default component; passing attachToRoot as true adds
        // the new view to root straight away.
        return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.aadhaar_password, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
