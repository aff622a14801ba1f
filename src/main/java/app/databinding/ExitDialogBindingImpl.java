/*
 * Sets four fixed texts once and picks the image drawable from deleteEnabled. Two dirty bits drive
 * it. invalidateAll sets 4, which rebinds both the texts and the image. setDeleteMode ors in 1,
 * which rebinds only the image. executeBindings clears the flags under the lock, reads
 * deleteEnabled, resolves a drawable through DrawableResolver when either bit is set, and applies
 * the texts and the image under their own masks.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import app.resources.DrawableResolver;
import text.BindingTextSetter;

public final class ExitDialogBindingImpl extends ExitDialogBinding {

        public static final SparseIntArray exitDialogIndexMap = new SparseIntArray();
        static {
            // Only the close control is found by ID, at slot 6, which is why the array is sized 7.
            exitDialogIndexMap.put(com.caltevex.android.R.id.btn_close, 6);
        }

        // bit 1: deleteEnabled changed, bit 4: static texts pending
        public long pendingFlags = -1L;

        public ExitDialogBindingImpl(@NonNull View __root, DataBindingComponent bindingComponent) {
            this(
                    bindingComponent,
                    __root,
                    mapBindings(
                            bindingComponent,
                            __root,
                            7,
                            null,
                            exitDialogIndexMap
                    )
            );
        }

        private ExitDialogBindingImpl(
                DataBindingComponent bindingComponent,
                View root,
                Object[] bindings
        ) {
            super(bindingComponent, root,
                    (View) bindings[6],
                    (TextView) bindings[5],
                    (TextView) bindings[4],
                    (ImageView) bindings[2],
                    (TextView) bindings[1],
                    (TextView) bindings[3]);
            this.titleText.setTag(null);
            this.subtitleText.setTag(null);
            this.selectImage.setTag(null);
            ((ConstraintLayout) bindings[0]).setTag(null);
            this.titleChar.setTag(null);
            this.selectedView.setTag(null);
            root.setTag(com.caltevex.android.R.id.dataBinding, this);
            invalidateAll();
        }

        @Override
        public final void executeBindings() {
            long dirtyFlags;
            Boolean deleteEnabled;
            Drawable imageDrawable;

            synchronized (this) {
                // Snapshotting and clearing under the lock means a setDeleteMode during the pass
                // marks the binding dirty again rather than being lost.
                dirtyFlags = pendingFlags;
                pendingFlags = 0L;
            }
            // The value is read after the flags are cleared, so a value set after this line is
            // still picked up by the rebind that setDeleteMode requests.
            deleteEnabled = this.deleteEnabled;

            boolean enabled;
            if ((dirtyFlags & 5L) != 0) {
                // Null-safe unboxing: null and false both give false. Example: before
                // setDeleteMode is ever called the field is null, so ic_delete_zip is chosen.
                enabled = deleteEnabled != null && deleteEnabled;
                if ((dirtyFlags & 5L) != 0) {
                    // This records which branch was taken, as 16 or 8, in the local copy only; the
                    // stored flags are unaffected.
                    dirtyFlags |= enabled ? 16L : 8L;
                }
                imageDrawable = DrawableResolver.resolve(
                        enabled
                                ? selectImage.getContext()
                                : selectImage.getContext(),
                        enabled
                                ? com.caltevex.android.R.drawable.ic_delete
                                : com.caltevex.android.R.drawable.ic_delete_zip
                );
            } else {
                imageDrawable = null;
            }
            // The texts depend on no variable, so only the invalidation bit 4 triggers them. A
            // pass started by setDeleteMode alone, with flags 1, skips them.
            if ((dirtyFlags & 4L) != 0) {
                BindingTextSetter.setText(titleText, "no");
                BindingTextSetter.setText(subtitleText, "yes_go_back");
                BindingTextSetter.setText(titleChar, "are_you_sure_you_want_to_go_back");
                BindingTextSetter.setText(selectedView, "exit_upload_disclaimer");
            }
            if ((dirtyFlags & 5L) != 0) {
                selectImage.setImageDrawable(imageDrawable);
            }
        }

        @Override
        public final boolean hasPendingBindings() {
            synchronized (this) {
                if (pendingFlags != 0) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public final void invalidateAll() {
            synchronized (this) {
                pendingFlags = 4L;
            }
            requestRebind();
        }

        @Override
        public final void setDeleteMode(Boolean deleteEnabled) {
            this.deleteEnabled = deleteEnabled;
            synchronized(this) {
                // Or-ing keeps any pending bit 4, so an invalidation that has not run yet still
                // sets the texts.
                pendingFlags |= 0x1L;
            }
            // notifyChange tells property callbacks registered on this observable binding that its
            // state changed; requestRebind then schedules executeBindings.
            notifyChange();
            requestRebind();
        }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
