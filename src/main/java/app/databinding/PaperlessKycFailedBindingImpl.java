/*
 * Concrete binding for the paperless KYC failure layout. It maps six binding slots, three by
 * resource ID and the rest by tag, and hands five of them to the base class. It then registers
 * itself on the root and requests a first rebind. executeBindings sets only the icon and the
 * title, which leaves the subtitle and both buttons as the layout defines them.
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

public final class PaperlessKycFailedBindingImpl extends PaperlessKycFailedBinding {
  /**
   * Maps resource IDs to slot indexes: subtitle goes to slot 3, cancel to 4 and tryAgain to 5.
   * Slots 0 to 2, which hold the root, the icon and the title, are found by binding tag.
   */
  public static final SparseIntArray sViewsWithIds = new SparseIntArray();

  static {
    sViewsWithIds.put(R.id.paperlessErrorSubTitle, 3);
    sViewsWithIds.put(R.id.cancel, 4);
    sViewsWithIds.put(R.id.tryAgain, 5);
  }

  public long dirtyFlags = -1L;

  public PaperlessKycFailedBindingImpl(@NonNull View root, DataBindingComponent bindingComponent) {
    this(root, bindingComponent,
        ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  // Receives the views found in the layout, indexed by binding position
  private PaperlessKycFailedBindingImpl(View root, DataBindingComponent bindingComponent,
      Object[] bindings) {
    super(bindingComponent, root, (Button) bindings[4], (ImageView) bindings[1],
        (TextView) bindings[3], (TextView) bindings[2], (Button) bindings[5]);
    // Only the views found by binding tag have their tags cleared: the root, the icon and the
    // title.
    final ConstraintLayout view = (ConstraintLayout) bindings[0];
    view.setTag(null);
    this.icon.setTag(null);
    this.title.setTag(null);
    root.setTag(R.id.dataBinding, this);
    invalidateAll();
  }

  @Override
  public final boolean hasPendingBindings() {
    synchronized (this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public final void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public final void executeBindings() {
    long dirtyFlags = 0;
    // The flags are read and reset under the lock, so an invalidateAll that runs during this pass
    // sets the flag again for the next pass instead of being lost. The views are updated outside
    // the lock.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x2L) != 0) {
      BindingTextSetter.setIcon(this.icon);
      BindingTextSetter.setText(this.title, "paperless_kyc_failed");
    }
  }

  @Override public boolean setVariable(int variableId, Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
