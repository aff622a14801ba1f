/*
 * Abstract binding for a form with an OTP input, a share-code input, their labels, a hint, a
 * title, a share-code group and a submit button. Each view is a final field set once in the
 * constructor.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.ViewDataBinding;

public abstract class OtpBinding extends ViewDataBinding {

        @NonNull
        public final Button submitButton;
        @NonNull
        public final TextView titleText;
        @NonNull
        public final TextView otpHintText;
        @NonNull
        public final TextView shareCodeLabel;
        /**
         * A ConstraintLayout Group applies visibility changes to all the views it references
         * together.
         */
        @NonNull
        public final Group shareCodeGroup;
        @NonNull
        public final TextView otpLabel;
        @NonNull
        public final EditText otpInput;
        @NonNull
        public final EditText shareCodeInput;

        /**
         * Arguments bind by position, and their order differs from the field order, so
         * implementations must pass the views in exactly this sequence.
         */
        public OtpBinding(Object __binding_component, View __root, Button submitButton, TextView titleText, EditText otpInput, TextView otpHintText, EditText shareCodeInput, TextView shareCodeLabel, Group shareCodeGroup, TextView otpLabel) {
            super(__binding_component, __root, 0);
            this.submitButton = submitButton;
            this.titleText = titleText;
            this.otpInput = otpInput;
            this.otpHintText = otpHintText;
            this.shareCodeInput = shareCodeInput;
            this.shareCodeLabel = shareCodeLabel;
            this.shareCodeGroup = shareCodeGroup;
            this.otpLabel = otpLabel;
        }
}
