/*
 * Binds the Aadhaar password form. Its views are collected from the inflated layout into 24 slots,
 * handed to the FormBaseBinding base, and filled with text keys and an image by executeBindings. A
 * single Boolean flag, set through setFlag, chooses between two sets of keys and drawables, and
 * null counts as false. setFlag and invalidateAll record pending work as bits in dirtyFlags under
 * the object's lock and request a rebind. executeBindings later takes and clears those bits and
 * updates only the views they cover. No layout variable or observable field is accepted, so the
 * flag is the only input.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import app.resources.DrawableResolver;
import com.caltevex.android.R;
import text.BindingTextSetter;

/**
 * Data binding class for the Aadhaar password entry screen.
 */
public final class AadhaarPasswordBinding extends FormBaseBinding {

    /**
     * Slots 10 to 23 are reached by view id rather than by binding tag.
     */
    public static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        // Slot numbers here must match the casts in the private constructor. For example, slot 10
        // is cast to RelativeLayout and slot 23 to FrameLayout, so moving an id to another slot
        // makes that cast fail at construction.
        viewIdIndices.put(R.id.toolbar, 10);
        viewIdIndices.put(R.id.ic_back, 11);
        viewIdIndices.put(com.caltevex.android.R.id.scrollView, 12);
        viewIdIndices.put(R.id.relativeLayout, 13);
        viewIdIndices.put(R.id.pdf_password_format, 14);
        viewIdIndices.put(R.id.bulb, 15);
        viewIdIndices.put(R.id.pass_icon, 16);
        viewIdIndices.put(R.id.edtAadhaarPassword, 17);
        viewIdIndices.put(R.id.eid_divider, 18);
        viewIdIndices.put(R.id.checkBox_agree, 19);
        viewIdIndices.put(R.id.img_valid, 20);
        viewIdIndices.put(R.id.guideline_left, 21);
        viewIdIndices.put(R.id.guideline_right, 22);
        viewIdIndices.put(com.caltevex.android.R.id.progressBar, 23);
    }

    /**
     * Bit 0x2 means the flag changed and bit 0x4 means a full refresh. The constructor's call to
     * invalidateAll replaces this all-ones start value with 0x4 before the first pass.
     */
    public long dirtyFlags = -1L;

    @NonNull
    public final ImageView statusImage;
    @NonNull
    public final TextView titleText;

    public AadhaarPasswordBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        // mapBindings walks the view tree under root once and fills a 24-entry array, indices 0 to
        // 23, from the layout's binding tags and from the id table above. The private constructor
        // then reads every view out of that array.
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 24, null, viewIdIndices));
    }

    private AadhaarPasswordBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        // Slots go to the base in the order of its parameters, not in slot order. Slots 2 and 4
        // are kept in this class instead, as statusImage and titleText, and slot 0, the root
        // ConstraintLayout, is only tag-cleared below.
        super(bindingComponent, root,
                (TextView) bindings[8],
                (TextView) bindings[9],
                (CheckBox) bindings[19],
                (EditText) bindings[17],
                (View) bindings[18],
                (ImageView) bindings[11],
                (AppCompatImageView) bindings[20],
                (View) bindings[16],
                (TextView) bindings[6],
                (FrameLayout) bindings[23],
                (ScrollView) bindings[12],
                (TextView) bindings[5],
                (TextView) bindings[3],
                (TextView) bindings[7],
                (RelativeLayout) bindings[10],
                (TextView) bindings[1]);

        // Each view located by a binding tag has that tag cleared once found. Views found through
        // the id table are left as they are, which is why only ten views are cleared in this run.
        this.titleView.setTag(null);
        this.subtitle.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        this.statusImage = (ImageView) bindings[2];
        this.statusImage.setTag(null);
        this.titleText = (TextView) bindings[4];
        this.titleText.setTag(null);
        this.hint.setTag(null);
        this.error.setTag(null);
        this.helper.setTag(null);
        this.label.setTag(null);
        this.footer.setTag(null);

        // Storing the binding on the root under R.id.dataBinding lets the binding be looked up
        // again from the root view.
        root.setTag(R.id.dataBinding, this);
        // Sets bit 0x4 and schedules the first pass, so both the fixed texts and the
        // flag-dependent texts are applied even if setFlag is never called.
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        long dirty;
        // Reading and zeroing the bits under the same lock that setFlag and invalidateAll use
        // means a change arriving during this pass sets a fresh bit for the next pass instead of
        // being lost.
        synchronized (this) {
            dirty = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        Boolean flag = this.mFlag;
        String helperText = null;
        String heading = null;
        String hintText = null;
        String footerText = null;
        Drawable statusImageDrawable = null;
        String titleKeyValue = null;
        String errorText = null;

        if ((dirty & 0x6L) != 0L) {
            // With flag null or FALSE, the paperless keys and ic_paperless_zip are chosen. With
            // TRUE, the masked keys and ic_eaadhar_pdf are chosen.
            boolean isMasked = (flag != null) && flag;
            if ((dirty & 0x6L) != 0L) {
                dirty |= isMasked ?
                        (0x10L | 0x40L | 0x100L | 0x400L | 0x1000L | 0x4000L | 0x10000L) :
                        (0x8L | 0x20L | 0x80L | 0x200L | 0x800L | 0x2000L | 0x8000L);
            }
            errorText = isMasked ? "masked_aadhaar_uploaded_successfully" : "paperless_aadhaar_uploaded_successfully";
            helperText = isMasked ? "incorrect_password" : "incorrect_share_code";
            titleKeyValue = isMasked ? "pdf_password_format" : "paperless_password_format";
            Context ctx = statusImage.getContext();
            int imageRes = isMasked ? R.drawable.ic_eaadhar_pdf : R.drawable.ic_paperless_zip;
            statusImageDrawable = DrawableResolver.resolve(ctx, imageRes);
            footerText = isMasked ? "masked_aadhaar" : "paperless_aadhaar";
            heading = isMasked ? "txt_agree_terms_and_conditions" : "paperless_txt_agree_terms_and_conditions";
            hintText = isMasked ? "enter_the_password" : "enter_the_paperless_password";
        }

        // Only bit 0x4 reaches this block, so the two fixed keys are written on a full refresh and
        // not again when only the flag changes.
        if ((dirty & 0x4L) != 0L) {
            BindingTextSetter.setText(this.titleView, "confirm_and_continue");
            BindingTextSetter.setText(this.subtitle, "help");
        }
        // Either bit 0x2 from setFlag or bit 0x4 from invalidateAll leads here. For example,
        // setFlag(true) alone sets 0x2, so this block runs and the 0x4 block above is skipped.
        if ((dirty & 0x6L) != 0L) {
            this.statusImage.setImageDrawable(statusImageDrawable);
            BindingTextSetter.setText(this.titleText, titleKeyValue);
            // Values go to views as written here, not by local name: hint receives the incorrect_*
            // key, error the enter_* key, and helper the *_uploaded_successfully key.
            BindingTextSetter.setText(this.hint, helperText);
            BindingTextSetter.setText(this.error, hintText);
            BindingTextSetter.setText(this.helper, errorText);
            BindingTextSetter.setText(this.label, heading);
            BindingTextSetter.setText(this.footer, footerText);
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
            // Assigning rather than OR-ing drops any pending 0x2. Nothing is lost, because 0x4
            // alone passes both the 0x4 and the 0x6 tests in executeBindings.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final void setFlag(Boolean flag) {
        // The field is written before the bit is raised, so the pass this call triggers reads the
        // new value.
        this.mFlag = flag;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyChange();
        super.requestRebind();
    }

    /**
     * Returning false for every id means no layout variable can be set by id; the flag reaches
     * this binding only through setFlag.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    /**
     * No observable field is registered, so no field change ever triggers a rebind here.
     */
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
