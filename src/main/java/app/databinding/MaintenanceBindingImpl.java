/*
 * Binds a layout with a refresh button and two texts. The constructor maps the views, clears their
 * binding tags, registers itself on the root and calls invalidateAll. That sets flag 0x2 and
 * schedules executeBindings, which reads and clears the flag under the lock. If 0x2 was set, it
 * passes a string key to BindingTextSetter for the button and both texts.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import text.BindingTextSetter;

public final class MaintenanceBindingImpl extends MaintenanceBinding {

        public static final SparseIntArray maintenanceIndexMap = new SparseIntArray();
        static {
            // One view is found by ID, at slot 4. Slots 0 to 3 come from the root and the binding
            // tags, matching the array size of 5.
            maintenanceIndexMap.put(com.caltevex.android.R.id.img_maintenance, 4);
        }

        public long pendingFlags = -1L;

        public MaintenanceBindingImpl(@NonNull View __root, DataBindingComponent bindingComponent) {
            this(bindingComponent, __root, mapBindings(bindingComponent, __root, 5, null, maintenanceIndexMap));
        }

        private MaintenanceBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
            // Slots 3, 2 and 1 go to refreshButton, titleText and subtitleText; slot 0 is the root
            // layout.
            super(bindingComponent, root, (Button) bindings[3], (TextView) bindings[2], (TextView) bindings[1]);
            this.refreshButton.setTag(null);
            ((ConstraintLayout) bindings[0]).setTag(null);
            this.titleText.setTag(null);
            this.subtitleText.setTag(null);
            root.setTag(com.caltevex.android.R.id.dataBinding, this);
            invalidateAll();
        }

        @Override
        public final void executeBindings() {
            long dirtyFlags;
            synchronized (this) {
                dirtyFlags = pendingFlags;
                pendingFlags = 0L;
            }
            // Example: the first pass after construction sees 0x2 and sets all three texts. Later
            // passes see 0 until invalidateAll runs again.
            if ((dirtyFlags & 0x2L) != 0) {
                BindingTextSetter.setText(refreshButton, "refresh");
                BindingTextSetter.setText(titleText, "maintenance_subtitle");
                BindingTextSetter.setText(subtitleText, "maintenance_title");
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
