/*
 * Binds a layout with an action button and two texts by extending PermissionBinding, filling its
 * three view fields from the mapBindings array. The constructor clears tags, registers itself on
 * the root and calls invalidateAll. executeBindings then reads and clears the 0x2 flag and, if it
 * was set, gives the button, title and subtitle their string keys through BindingTextSetter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import text.BindingTextSetter;

public final class ErrorBindingImpl extends PermissionBinding {

        /**
         * Only one view is found by ID, at slot 4. Slots 0 to 3 come from the root and the binding
         * tags, which gives the array size of 5 passed to mapBindings.
         */
        public static final SparseIntArray errorIndexMap = new SparseIntArray();
        static {
            errorIndexMap.put(com.caltevex.android.R.id.errorImage, 4);
        }

        public long pendingFlags = -1L;

        public ErrorBindingImpl(
                @NonNull View __root, DataBindingComponent __binding_component) {
                this(
                        __binding_component,
                        __root,
                        mapBindings(
                                __binding_component,
                                __root,
                                5,
                                null,
                                errorIndexMap));
        }

        private ErrorBindingImpl(DataBindingComponent __binding_component, View root, Object[] bindings) {
            // Slots 3, 2 and 1 become actionButton, titleText and subtitleText, following
            // PermissionBinding's parameter order. Slot 0 is the root layout.
            super(
                    __binding_component,
                    root,
                    (Button) bindings[3],
                    (AppCompatTextView) bindings[2],
                    (AppCompatTextView) bindings[1]);

            actionButton.setTag(null);
            titleText.setTag(null);
            subtitleText.setTag(null);
            ((ConstraintLayout) bindings[0]).setTag(null);
            root.setTag(com.caltevex.android.R.id.dataBinding, this);
            invalidateAll();
        }

        @Override
        public final void executeBindings() {
            long dirtyFlags;
            // Reading and clearing under one lock means a concurrent invalidation is picked up
            // either by this pass or by the rebind that invalidateAll schedules.
            synchronized (this) {
                dirtyFlags = pendingFlags;
                pendingFlags = 0L;
            }
            if ((dirtyFlags & 0x2L) != 0) {
                BindingTextSetter.setText(actionButton, "retry");
                BindingTextSetter.setText(titleText, "please_retry");
                BindingTextSetter.setText(subtitleText, "could_not_fetch_details");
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
            // Setting the flag outright, rather than or-ing it in, is enough because 0x2 is the
            // only bit this binding uses.
            synchronized (this) {
                pendingFlags = 0x2L;
            }
            requestRebind();
        }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
