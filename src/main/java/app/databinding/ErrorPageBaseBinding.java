/*
 * Abstract data binding holding six views of an error page, with a static inflate that builds the
 * aadhaar_not_linked layout using the default binding component. Subclasses such as
 * AadhaarNotLinkedBinding pass the views in from their mapBindings slots, in this constructor's
 * parameter order.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Base class for bindings of error page layouts
 */
public abstract class ErrorPageBaseBinding extends ViewDataBinding {

    @NonNull public final ImageView icon;
    @NonNull public final AppCompatTextView title;
    @NonNull public final Button button;
    @NonNull public final AppCompatImageView image;
    @NonNull public final AppCompatTextView subtitle;
    @NonNull public final AppCompatTextView description;

    public ErrorPageBaseBinding(Object bindingComponent, View root, ImageView icon, AppCompatTextView title, Button button, AppCompatImageView image, AppCompatTextView subtitle, AppCompatTextView description) {
        // The 0 tells ViewDataBinding that this binding observes no local fields.
        super(bindingComponent, root, 0);

        this.icon = icon;
        this.title = title;
        this.button = button;
        this.image = image;
        this.subtitle = subtitle;
        this.description = description;
    }

    public static final int DEFAULT_FLAG = 0;

    public static ErrorPageBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // inflateInternal chooses the binding class for the layout id; the result is typed as this
        // base class, so callers needing subclass members must cast.
        return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.aadhaar_not_linked, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
