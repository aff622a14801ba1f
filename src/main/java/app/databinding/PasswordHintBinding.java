/*
 * Binds a 29-slot password hint layout to PasswordHintBaseBinding and fills seventeen text views
 * with fixed keys. The constructor gathers the views once with mapBindings, passes them to the
 * base, and calls invalidateAll, which sets bit 0x2 and requests a rebind. executeBindings then
 * takes and clears the bits under the object's lock and writes every key when 0x2 is present. With
 * no variables or observable fields, that full refresh is the only trigger.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.caltevex.android.R;
import text.BindingTextSetter;

/**
 * Data binding class for the nortaRel password hint dialog.
 */
public final class PasswordHintBinding extends PasswordHintBaseBinding {

    public static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        // The ic_close view lands in slot 18, which the constructor passes to the base as its
        // divider view; the other ids fill slots 19 to 28.
        viewIdIndices.put(R.id.ic_close, 18);
        viewIdIndices.put(R.id.constraintLayout, 19);
        viewIdIndices.put(R.id.textView7, 20);
        viewIdIndices.put(R.id.constraintLayout4, 21);
        viewIdIndices.put(R.id.text_name4, 22);
        viewIdIndices.put(R.id.constraintLayout2, 23);
        viewIdIndices.put(R.id.text_name2, 24);
        viewIdIndices.put(R.id.ic_info, 25);
        viewIdIndices.put(R.id.ic_info1, 26);
        viewIdIndices.put(R.id.constraintLayout3, 27);
        viewIdIndices.put(R.id.text_name3, 28);
    }

    public long dirtyFlags = -1L;

    public PasswordHintBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // Twenty-nine entries cover indices 0 to 28: the root at 0, the tag-cleared text views at
        // 1 to 17, and the id-mapped views at 18 to 28.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 29, null, viewIdIndices));
    }

    private PasswordHintBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // The order here follows the base constructor's parameters, not the slot numbers. For
        // example, the title is slot 3 and the nortaRel password text is slot 1.
        super(bindingComponent, root,
                (TextView) bindings[3],
                (View) bindings[18],
                (TextView) bindings[13],
                (TextView) bindings[14],
                (TextView) bindings[11],
                (TextView) bindings[8],
                (TextView) bindings[16],
                (TextView) bindings[2],
                (TextView) bindings[10],
                (TextView) bindings[15],
                (TextView) bindings[7],
                (TextView) bindings[12],
                (TextView) bindings[9],
                (TextView) bindings[17],
                (TextView) bindings[1],
                (TextView) bindings[4],
                (TextView) bindings[5],
                (TextView) bindings[6]);

        // Only views found by binding tag are tag-cleared. The divider from slot 18 is found by id
        // and is skipped.
        this.titleText.setTag(null);
        this.passwordHintText.setTag(null);
        this.passwordHintSecondText.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.bornInText.setTag(null);
        this.bornInValueText.setTag(null);
        this.nameText.setTag(null);
        this.nameValueText.setTag(null);
        this.bornInLabelText.setTag(null);
        this.bornInDetailText.setTag(null);
        this.nameLabelText.setTag(null);
        this.passwordLabelText.setTag(null);
        this.passwordDetailText.setTag(null);
        this.passwordHintLabelText.setTag(null);
        this.nortarelPasswordText.setTag(null);
        this.nameDetailText.setTag(null);
        this.bornInDetailTwoText.setTag(null);
        this.passwordFooterText.setTag(null);

        // Storing the binding on the root under R.id.dataBinding lets it be looked up again from
        // that view.
        root.setTag(R.id.dataBinding, this);
        // Sets bit 0x2 and schedules the first pass, so every key is applied once after
        // construction.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        // Keys are matched to fields in this block, not by field name. For example, titleText
        // receives ok_got_it and nameValueText receives nortarel_pass_desc, so check this table
        // before renaming or reusing a field.
        if ((dirty & 0x2L) != 0L) {
            BindingTextSetter.setText(titleText, "ok_got_it");
            BindingTextSetter.setText(passwordHintText, "password_hint_desc_1");
            BindingTextSetter.setText(passwordHintSecondText, "password_hint_desc_2");
            // setTextSafe is used for the born_in, name and nortarel_pass_desc keys, and setText
            // for all the others. Keep that choice line by line when adding a view.
            BindingTextSetter.setTextSafe(bornInText, "born_in");
            BindingTextSetter.setTextSafe(bornInValueText, "born_in");
            BindingTextSetter.setTextSafe(nameText, "born_in");
            BindingTextSetter.setTextSafe(nameValueText, "nortarel_pass_desc");
            BindingTextSetter.setTextSafe(bornInLabelText, "name");
            BindingTextSetter.setTextSafe(bornInDetailText, "name");
            BindingTextSetter.setTextSafe(nameLabelText, "name");
            BindingTextSetter.setText(passwordLabelText, "password");
            BindingTextSetter.setText(passwordDetailText, "password");
            BindingTextSetter.setText(passwordHintLabelText, "password");
            BindingTextSetter.setText(nortarelPasswordText, "nortarel_password");
            BindingTextSetter.setTextSafe(nameDetailText, "name");
            BindingTextSetter.setTextSafe(bornInDetailTwoText, "born_in");
            BindingTextSetter.setText(passwordFooterText, "password");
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
            // Plain assignment suffices because 0x2 is the only bit this class reads.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    /**
     * No layout variable is accepted by id, and no observable field is tracked.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
