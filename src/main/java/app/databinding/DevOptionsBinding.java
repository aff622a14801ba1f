/*
 * Binds a seven-slot layout: its views are passed to StepBaseBinding and filled with four fixed
 * text keys. invalidateAll, called from the constructor, sets bit 0x2 and requests a rebind.
 * executeBindings then takes and clears the bits under the object's lock and writes the texts when
 * 0x2 is present. No variables or observable fields are accepted, so the texts are written only on
 * a full refresh.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.caltevex.android.R;
import text.BindingTextSetter;

/**
 * Data binding class for the developer options dialog.
 */
public final class DevOptionsBinding extends StepBaseBinding {

    public static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        viewIdIndices.put(R.id.stepIcon, 5);
        viewIdIndices.put(R.id.ivDevOptionsSettings, 6);
    }

    public long dirtyFlags = -1L;

    public DevOptionsBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Seven entries cover indices 0 to 6; slots 5 and 6 come from the id table above.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdIndices));
    }

    private DevOptionsBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slot 6, found by the ivDevOptionsSettings id, becomes the base's status icon; the other
        // five arguments are slots 0 to 4.
        super(bindingComponent, root,
                (ConstraintLayout) bindings[0],
                (Button) bindings[4],
                (ImageView) bindings[6],
                (TextView) bindings[2],
                (TextView) bindings[1],
                (TextView) bindings[3]);

        // The status icon is not tag-cleared here because it is located by id rather than by a
        // binding tag.
        rootLayout.setTag(null);
        continueButton.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        descriptionText.setTag(null);

        root.setTag(R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // 0x2 is the only bit invalidateAll sets, so this block runs after each full refresh and
        // at no other time.
        if ((dirty & 0x2L) != 0L) {
            BindingTextSetter.setText(continueButton, "continue_text");
            BindingTextSetter.setText(titleText, "disable_dev_options_description");
            BindingTextSetter.setText(subtitleText, "disable_dev_options");
            BindingTextSetter.setText(descriptionText, "disable_dev_options_instruction");
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) return true;
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Plain assignment is enough because 0x2 is the only bit this class uses.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
