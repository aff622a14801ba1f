/*
 * Binds a seven-slot download error layout to ToggleDialogBaseBinding and fills two buttons, an
 * icon and two texts. A Boolean flag set through setFlag picks between PDF and zip wording and
 * icons, and null counts as false. setFlag raises bit 0x1 and invalidateAll sets bit 0x4.
 * executeBindings takes and clears the bits under the object's lock, writes the fixed texts only
 * on 0x4, and writes the flag-dependent ones on either bit.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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
 * Data binding class for the download error screen.
 */
public final class DownloadErrorBinding extends ToggleDialogBaseBinding {

    public static final SparseIntArray viewIdIndices = new SparseIntArray();

    static {
        // The btn_close view is the only view found by id. It is passed to the base as its first
        // argument, cast to ImageView.
        viewIdIndices.put(R.id.btn_close, 6);
    }

    /**
     * Bit 0x1 marks a flag change and 0x4 a full refresh. The constructor's call to invalidateAll
     * replaces this all-ones start value with 0x4.
     */
    public long dirtyFlags = -1L;

    public DownloadErrorBinding(@NonNull View root, DataBindingComponent bindingComponent) {
        this(root, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, root, 7, null, viewIdIndices));
    }

    private DownloadErrorBinding(View root, DataBindingComponent bindingComponent, Object[] bindings) {
        super(bindingComponent, root,
                (ImageView) bindings[6],
                (Button) bindings[4],
                (Button) bindings[5],
                (AppCompatImageView) bindings[1],
                (TextView) bindings[2],
                (TextView) bindings[3]);

        positiveButton.setTag(null);
        negativeButton.setTag(null);
        ((ConstraintLayout) bindings[0]).setTag(null);
        closeIcon.setTag(null);
        title.setTag(null);
        message.setTag(null);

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

        Boolean flag = this.mFlag;
        String negativeBtnText = null;
        Drawable errorIconDrawable = null;
        String titleKey = null;

        // Example: setFlag(true) leaves only bit 0x1 set, so this block picks retry_downloading,
        // pdf_corrupt_desc and ic_pdf_error, and the 0x4 block below is skipped. With flag null or
        // FALSE, it picks retry_downloading_paperless, zip_corrupt_desc and ic_zip_error.
        if ((dirty & 0x5L) != 0L) {
            boolean isPdfError = (flag != null) && flag;
            if ((dirty & 0x5L) != 0L) {
                dirty |= isPdfError ? (0x10L | 0x40L | 0x100L) : (0x8L | 0x20L | 0x80L);
            }
            negativeBtnText = isPdfError ? "retry_downloading" : "retry_downloading_paperless";
            titleKey = isPdfError ? "pdf_corrupt_desc" : "zip_corrupt_desc";
            Context ctx = !isPdfError ? closeIcon.getContext() : closeIcon.getContext();
            int iconRes = isPdfError ? R.drawable.ic_pdf_error : R.drawable.ic_zip_error;
            errorIconDrawable = DrawableResolver.resolve(ctx, iconRes);
        }

        // The positive button and message keys never depend on the flag, so they are written only
        // on a full refresh.
        if ((dirty & 0x4L) != 0L) {
            BindingTextSetter.setText(positiveButton, "download_other_gov_id");
            BindingTextSetter.setText(message, "pdf_download_error");
        }
        if ((dirty & 0x5L) != 0L) {
            BindingTextSetter.setText(negativeButton, negativeBtnText);
            closeIcon.setImageDrawable(errorIconDrawable);
            BindingTextSetter.setText(title, titleKey);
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
            // Assigning 0x4 drops a pending 0x1 without loss, since 0x4 also passes the 0x5 tests
            // in executeBindings.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public final void setFlag(Boolean flag) {
        // The flag is stored before the bit is raised, so the rebind this call requests reads the
        // new value.
        this.mFlag = flag;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyChange();
        super.requestRebind();
    }

    /**
     * No layout variable is accepted by id; the flag arrives only through setFlag.
     */
    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
