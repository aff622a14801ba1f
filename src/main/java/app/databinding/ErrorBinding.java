/*
 * Abstract binding that holds an image, a container layout, title, description and settings texts,
 * and a divider view, each set once in the constructor. Implementations pass in the views found in
 * their layout and inherit ViewDataBinding's rebind scheduling.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class ErrorBinding extends ViewDataBinding {
        @NonNull
        public final AppCompatImageView errorImage;
        @NonNull
        public final ConstraintLayout errorLayout;
        @NonNull
        public final AppCompatTextView descriptionText;
        @NonNull
        public final AppCompatTextView settingsText;
        @NonNull
        public final View divider;
        @NonNull
        public final AppCompatTextView titleText;

        /**
         * Parameter order is not field order. The third and fourth arguments go to titleText and
         * descriptionText, so callers must pass the views strictly by position.
         */
        public ErrorBinding(
                Object __binding_component,
                View __root,
                AppCompatImageView errorImage,
                ConstraintLayout errorLayout,
                AppCompatTextView errorTitleText,
                AppCompatTextView errorDescriptionText,
                AppCompatTextView settingsText,
                View divider) {
            super(__binding_component, __root, 0);
            this.errorImage = errorImage;
            this.errorLayout = errorLayout;
            this.titleText = errorTitleText;
            this.descriptionText = errorDescriptionText;
            this.settingsText = settingsText;
            this.divider = divider;

        }
}
