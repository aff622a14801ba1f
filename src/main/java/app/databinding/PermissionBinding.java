/*
 * Abstract binding with an action button and title and subtitle texts, each set once from the
 * constructor. ErrorBindingImpl fills it from its own layout.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class PermissionBinding extends ViewDataBinding {

        public static final int DEFAULT_FLAGS;
        @NonNull
        public final AppCompatTextView subtitleText;
        @NonNull
        public final Button actionButton;
        @NonNull
        public final AppCompatTextView titleText;

        static {
            DEFAULT_FLAGS = 0;
        }

        /**
         * Takes the button first, then the title and subtitle. The zero passed on is the count of
         * observed fields.
         */
        public PermissionBinding(Object __binding_component, View __root, Button actionButton, AppCompatTextView titleText,
                                    AppCompatTextView subtitleText) {
            super(__binding_component, __root, 0);
            this.actionButton = actionButton;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
        }
}
