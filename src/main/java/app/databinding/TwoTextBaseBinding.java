/*
 * Abstract data binding base holding a title and a subtitle, with a static inflate that builds the
 * please_wait_dialog layout.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

/**
 * Base class for bindings with two text views
 */
public abstract class TwoTextBaseBinding extends ViewDataBinding {

    @NonNull public final TextView title;
    @NonNull public final TextView subtitle;

    public TwoTextBaseBinding(Object bindingComponent, View root, TextView title, TextView subtitle) {
        super(bindingComponent, root, 0);

        this.title = title;
        this.subtitle = subtitle;
    }

    public static final int DEFAULT_FLAG = 0;

    public static TwoTextBaseBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent and attachToRoot false, using the default binding component, so
        // the caller must place the root view itself.
        return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.please_wait_dialog, null, false, DataBindingUtil.getDefaultComponent());
    }
}
