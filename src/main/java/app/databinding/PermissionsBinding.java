/*
 * Binds a twelve-slot permissions layout to PermissionBaseBinding and fills both buttons and four
 * text views with fixed keys. The constructor maps the views once, passes them to the base, and
 * calls invalidateAll, which sets bit 0x2 and requests a rebind. executeBindings takes and clears
 * the bits under the object's lock and writes the keys when 0x2 is present; no variable or
 * observable field can start a pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.caltevex.android.R;
import text.BindingTextSetter;

/**
 * Data binding class for the permissions screen.
 */
public final class PermissionsBinding extends PermissionBaseBinding {

    public static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        // The constructor reads slots 8, 9 and 10 as the RecyclerView, the ImageButton and the
        // footer text. Their casts must agree with the views at these ids, or construction fails.
        viewIdIndices.put(R.id.iv_perm_graphics, 7);
        viewIdIndices.put(R.id.permission_recycler_view, 8);
        viewIdIndices.put(R.id.cb_tnc, 9);
        viewIdIndices.put(R.id.tv_reg_permission_tnc, 10);
        viewIdIndices.put(R.id.ll_buttons, 11);
    }

    public long dirtyFlags = -1L;

    public PermissionsBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Twelve entries cover indices 0 to 11; slots 7 to 11 come from the id table above.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 12, null, viewIdIndices));
    }

    private PermissionsBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Arguments follow the base's parameter order. Slot 0, a NestedScrollView, is not passed
        // and is only tag-cleared below.
        super(bindingComponent, root,
                (Button) bindings[5],
                (Button) bindings[6],
                (ImageButton) bindings[9],
                (RecyclerView) bindings[8],
                (TextView) bindings[4],
                (TextView) bindings[1],
                (TextView) bindings[3],
                (TextView) bindings[2],
                (TextView) bindings[10]);

        // Only the root and slots 1 to 6 are tag-cleared; the views taken from the id table keep
        // their tags.
        primaryButton.setTag(null);
        secondaryButton.setTag(null);
        ((NestedScrollView) bindings[0]).setTag(null);
        headerText.setTag(null);
        notesText.setTag(null);
        bodyText.setTag(null);
        greetingText.setTag(null);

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

        // primaryButton receives the disagree key and secondaryButton the agree key. The footer
        // text from slot 10 receives no key here.
        if ((dirty & 0x2L) != 0L) {
            BindingTextSetter.setText(primaryButton, "button_title_terms_disagree");
            BindingTextSetter.setText(secondaryButton, "button_title_terms_agree");
            BindingTextSetter.setText(headerText, "permissions_note");
            BindingTextSetter.setText(notesText, "permissions");
            BindingTextSetter.setText(bodyText, "permissions_header");
            BindingTextSetter.setText(greetingText, "hi_there");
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
            // Plain assignment suffices because 0x2 is the only bit this class uses.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
