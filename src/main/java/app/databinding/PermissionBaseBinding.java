/*
 * Abstract binding base for the permissions layout. It holds two buttons, a menu button, a
 * RecyclerView and five text views as public final fields, set once by the constructor, and offers
 * a static inflate that builds the binding for that layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Abstract base class for permissions screen ViewDataBinding subclasses.
 */
public abstract class PermissionBaseBinding extends ViewDataBinding {

    @NonNull public final Button primaryButton;
    @NonNull public final Button secondaryButton;
    @NonNull public final ImageButton menuButton;
    @NonNull public final RecyclerView recyclerView;
    @NonNull public final TextView headerText;
    @NonNull public final TextView notesText;
    @NonNull public final TextView bodyText;
    @NonNull public final TextView greetingText;
    @NonNull public final TextView footerText;

    public static final int TAG_ID = 0;

    public PermissionBaseBinding(Object bindingComponent, View root,
                                  Button primaryBtn, Button secondaryBtn,
                                  ImageButton menuBtn, RecyclerView recyclerView,
                                  TextView header, TextView notes, TextView body,
                                  TextView greeting, TextView footer) {
        // The 0 tells ViewDataBinding that no observable local fields are tracked.
        super(bindingComponent, root, 0);
        this.primaryButton = primaryBtn;
        this.secondaryButton = secondaryBtn;
        this.menuButton = menuBtn;
        this.recyclerView = recyclerView;
        this.headerText = header;
        this.notesText = notes;
        this.bodyText = body;
        this.greetingText = greeting;
        this.footerText = footer;
    }

    /**
     * inflateInternal inflates R.layout.permissions with the default binding component and returns
     * the binding data binding creates for that layout. With attachToRoot false, the new view is
     * not added to root, which then only supplies layout parameters.
     */
    public static PermissionBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return ViewDataBinding.inflateInternal(inflater, com.caltevex.android.R.layout.permissions, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
}
