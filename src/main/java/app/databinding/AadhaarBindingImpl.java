/*
 * Locates the screen's views, stores them in the AadhaarBinding fields and writes fixed texts into
 * them. The constructor runs mapBindings over the root, registers itself on the root view and
 * calls invalidateAll. invalidateAll sets one dirty bit and asks the library to schedule a rebind.
 * executeBindings later reads and clears that bit under the lock, and when it was set it hands
 * each text view a string key through BindingTextSetter. With no variables or observed fields,
 * only invalidateAll ever marks it dirty.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;

import text.BindingTextSetter;

public final class AadhaarBindingImpl extends AadhaarBinding {

        /**
         * Views found by ID rather than by binding tag go to slots 11 to 19. The root and tagged
         * views use slots 0 to 10, which is why mapBindings is told there are 20 slots.
         */
        public static final SparseIntArray aadhaarIndexMap = new SparseIntArray();
        static {
            aadhaarIndexMap.put(com.caltevex.android.R.id.aadharImage, 11);
            aadhaarIndexMap.put(com.caltevex.android.R.id.info1, 12);
            aadhaarIndexMap.put(com.caltevex.android.R.id.shareCodeImage, 13);
            aadhaarIndexMap.put(com.caltevex.android.R.id.securityCode, 14);
            aadhaarIndexMap.put(com.caltevex.android.R.id.securityCodeCaptcha, 15);
            aadhaarIndexMap.put(com.caltevex.android.R.id.securityCodeCaptchaRefresh, 16);
            aadhaarIndexMap.put(com.caltevex.android.R.id.aadhaarError, 17);
            aadhaarIndexMap.put(com.caltevex.android.R.id.condition_layout, 18);
            aadhaarIndexMap.put(com.caltevex.android.R.id.checkBoxAgree, 19);
        }

        /**
         * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x2
         * before any rebind can read it.
         */
        public long pendingFlags = -1L;

        public AadhaarBindingImpl(@NonNull View __root, DataBindingComponent bindingComponent) {
            // Passing null for includes means the layout has no included sub-bindings to map.
            this(bindingComponent, __root, mapBindings(bindingComponent, __root, 20, null, aadhaarIndexMap));
        }

        private AadhaarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {

            super(bindingComponent, root, (TextView) bindings[17], (TextView) bindings[3], (EditText) bindings[2], (Button) bindings[10], (TextView) bindings[5], (TextView) bindings[6], (AppCompatCheckBox) bindings[19], (EditText) bindings[14], (ImageView) bindings[15], (AppCompatImageView) bindings[16], (TextView) bindings[4], (TextView) bindings[7], (TextView) bindings[8], (TextView) bindings[9], (TextView) bindings[1]);

            // Removes the binding tag each of these views carries in the inflated layout. Views
            // reached by ID have no such tag and are left alone.
            this.infoText.setTag(null);
            this.aadhaarInput.setTag(null);
            this.submitButton.setTag(null);
            this.securityCodeError.setTag(null);
            this.securityCodeRefresh.setTag(null);
            this.termsText1.setTag(null);
            this.termsText2.setTag(null);
            this.termsText3.setTag(null);
            this.termsText4.setTag(null);
            this.termsText5.setTag(null);
            ((ScrollView) bindings[0]).setTag(null);
            // Storing the binding under this tag key lets DataBindingUtil.getBinding return this
            // instance when given the root.
            root.setTag(com.caltevex.android.R.id.dataBinding, this);
            invalidateAll();
        }

        @Override
        public final void executeBindings() {
            long dirtyFlags;
            // Reading and clearing in one locked step matters when invalidateAll runs on another
            // thread. If it lands before the read, this pass handles it; if it lands after the
            // clear, its own requestRebind triggers a later pass.
            synchronized (this) {
                dirtyFlags = this.pendingFlags;
                this.pendingFlags = 0L;
            }
            // Example: after invalidateAll the flags are 0x2, and 0x2 & 0x2 is nonzero, so all
            // texts are set. A second call finds 0 and does nothing.
            if ((dirtyFlags & 0x2L) != 0) {
                BindingTextSetter.setText(infoText, "aadhaar_number");
                BindingTextSetter.setTextWithDefault(aadhaarInput, "enter_aadhaar");
                BindingTextSetter.setText(submitButton, "submit");
                BindingTextSetter.setText(securityCodeError, "security_code_error");
                BindingTextSetter.setText(securityCodeRefresh, "security_code_refresh");
                BindingTextSetter.setText(termsText1, "security_code_and_captcha");
                BindingTextSetter.setText(termsText2, "paperless_terms_condition1");
                BindingTextSetter.setText(termsText3, "paperless_terms_condition2");
                BindingTextSetter.setText(termsText4, "paperless_terms_condition3");
                BindingTextSetter.setText(termsText5, "enter_aadhaar");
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

    /**
     * Returning false tells callers that no layout variable is accepted. onFieldChange reports no
     * change because nothing is observed.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
