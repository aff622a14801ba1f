/*
 * Abstract binding for a dialog layout with a container view, a title, a subtitle, a character
 * text, a selected-state text and an image, plus a nullable deleteEnabled value. Subclasses store
 * that value through setDeleteMode and choose the image from it on the next rebind.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ExitDialogBinding extends ViewDataBinding {

        public static final int DEFAULT_FLAGS;
        /**
         * This may be null; the implementation treats null the same as false.
         */
        public Boolean deleteEnabled;
        @NonNull
        public final ImageView selectImage;
        @NonNull
        public final View languageView;
        @NonNull
        public final TextView selectedView;
        @NonNull
        public final TextView subtitleText;
        @NonNull
        public final TextView titleChar;
        @NonNull
        public final TextView titleText;

        static {
            DEFAULT_FLAGS = 0;
        }

        public ExitDialogBinding(Object __binding_component, View __root, View languageView, TextView titleText, TextView subtitleText, ImageView selectImage, TextView titleChar, TextView selectedView) {
            super(__binding_component, __root, 0);
            this.languageView = languageView;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
            this.selectImage = selectImage;
            this.titleChar = titleChar;
            this.selectedView = selectedView;
        }

        /**
         * Implementations must record the value and mark the binding dirty, so that the image is
         * chosen again on the next pass.
         */
        public abstract void setDeleteMode(Boolean deleteEnabled);
}
