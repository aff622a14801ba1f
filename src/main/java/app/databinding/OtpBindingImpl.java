/*
 * mapBindings fills a 13-slot array, and the constructor stores its slots into OtpBinding's
 * fields, clears the tags of the tagged views and calls invalidateAll. That sets 0x2 and schedules
 * executeBindings, which reads and clears the flags under the lock. If 0x2 was set, it passes
 * string keys to BindingTextSetter for six views, using setTextWithDefault for the OTP input.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.DataBindingComponent;

import text.BindingTextSetter;

public final class OtpBindingImpl extends OtpBinding {

        /**
         * Views without binding tags are found by ID at slots 7 to 12. Slots 0 to 6 hold the root
         * and the tagged views.
         */
        public static final SparseIntArray OtpIndexMap = new SparseIntArray();
        static {
            OtpIndexMap.put(com.caltevex.android.R.id.otpImage, 7);
            OtpIndexMap.put(com.caltevex.android.R.id.info1, 8);
            OtpIndexMap.put(com.caltevex.android.R.id.shareCodeImage, 9);
            OtpIndexMap.put(com.caltevex.android.R.id.shareCode, 10);
            OtpIndexMap.put(com.caltevex.android.R.id.info2, 11);
            OtpIndexMap.put(com.caltevex.android.R.id.sharecodeGroup, 12);
        }

        public long pendingFlags = -1L;

        public OtpBindingImpl(@NonNull View __root, DataBindingComponent bindingComponent) {
            this(bindingComponent, __root, mapBindings(bindingComponent, __root, 13, null, OtpIndexMap));
        }

        private OtpBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // shareCodeInput and shareCodeGroup come from the ID-mapped slots 10 and 12, so their
            // tags are not cleared below. Every other view comes from a tagged slot.
            super(bindingComponent, root, (Button) bindings[6], (TextView) bindings[3], (EditText) bindings[2], (TextView) bindings[5], (EditText) bindings[10], (TextView) bindings[4], (Group) bindings[12], (TextView) bindings[1]);
            this.submitButton.setTag(null);
            ((ScrollView) bindings[0]).setTag(null);
            this.titleText.setTag(null);
            this.otpInput.setTag(null);
            this.otpHintText.setTag(null);
            this.shareCodeLabel.setTag(null);
            this.otpLabel.setTag(null);
            root.setTag(com.caltevex.android.R.id.dataBinding, this);
            invalidateAll();
        }

        @Override
        public final void executeBindings() {
            long dirtyFlags;
            // Reading and clearing together means an invalidation on another thread is seen either
            // by this pass or by the rebind it requests.
            synchronized (this) {
                dirtyFlags = pendingFlags;
                pendingFlags = 0L;
            }
            // Only bit 0x2 is checked, and within this class only invalidateAll sets it.
            if ((dirtyFlags & 0x2L) != 0) {
                BindingTextSetter.setText(submitButton, "submit");
                BindingTextSetter.setText(titleText, "paperless_overlay_otp");
                BindingTextSetter.setTextWithDefault(this.otpInput, "enter_otp");
                BindingTextSetter.setText(otpHintText, "secure_pin");
                BindingTextSetter.setText(shareCodeLabel, "share_code");
                BindingTextSetter.setText(otpLabel, "otp");
            }
        }

        @Override
        public final boolean hasPendingBindings() {
            synchronized (this) {
                if (pendingFlags != 0L) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void invalidateAll() {
            synchronized (this) {
                pendingFlags = 0x2L;
            }
            requestRebind();
        }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
