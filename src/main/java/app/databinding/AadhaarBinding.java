/*
 * Declares the abstract binding for a screen with an ID entry field, a security-code field with
 * error and refresh labels, an agreement checkbox, a submit button, two images and five terms text
 * views. Each view is held in a public final field that is assigned once in the constructor, so a
 * subclass must supply every view when it is built. AadhaarBindingImpl does this from the array
 * that mapBindings returns, and then writes the texts.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.ViewDataBinding;

/**
 * It extends ViewDataBinding, so the library's rebind scheduling and root-view lookup apply. It
 * declares no layout variables or observable fields of its own.
 */
public abstract class AadhaarBinding extends ViewDataBinding {

        @NonNull
        public final TextView aadhaarTitle;
        @NonNull
        public final TextView infoText;
        @NonNull
        public final EditText aadhaarInput;
        @NonNull
        public final Button submitButton;
        @NonNull
        public final TextView securityCodeError;
        @NonNull
        public final TextView securityCodeRefresh;
        @NonNull
        public final AppCompatCheckBox agreeCheckBox;
        @NonNull
        public final EditText securityCodeInput;
        @NonNull
        public final ImageView aadhaarImage;
        @NonNull
        public final AppCompatImageView captchaRefreshImage;
        @NonNull
        public final TextView termsText1;
        @NonNull
        public final TextView termsText2;
        @NonNull
        public final TextView termsText3;
        @NonNull
        public final TextView termsText4;
        @NonNull
        public final TextView termsText5;

        /**
         * Each view argument is stored unchanged in the field of the same position. The base
         * ViewDataBinding receives only the binding component and the root.
         */
        public AadhaarBinding(Object __binding_component, View __root, TextView aadhaarTitle, @NonNull TextView infoText, @NonNull EditText aadhaarInput,
                              @NonNull Button submitButton, @NonNull TextView securityCodeError, @NonNull TextView securityCodeRefresh,
                              @NonNull AppCompatCheckBox agreeCheckBox, @NonNull EditText securityCodeInput, @NonNull ImageView aadhaarImage,
                              @NonNull AppCompatImageView captchaRefreshImage, @NonNull TextView termsText1, @NonNull TextView termsText2,
                              @NonNull TextView termsText3, @NonNull TextView termsText4, @NonNull TextView termsText5
        ) {
            // The zero is the count of observable local fields, so the base class never sets up
            // field change listeners for this binding.
            super(__binding_component, __root, 0);
            this.aadhaarTitle = aadhaarTitle;
            this.infoText = infoText;
            this.aadhaarInput = aadhaarInput;
            this.submitButton = submitButton;
            this.securityCodeError = securityCodeError;
            this.securityCodeRefresh = securityCodeRefresh;
            this.agreeCheckBox = agreeCheckBox;
            this.securityCodeInput = securityCodeInput;
            this.aadhaarImage = aadhaarImage;
            this.captchaRefreshImage = captchaRefreshImage;
            this.termsText1 = termsText1;
            this.termsText2 = termsText2;
            this.termsText3 = termsText3;
            this.termsText4 = termsText4;
            this.termsText5 = termsText5;

        }

}
