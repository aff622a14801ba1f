/*
 * Concrete binding for the no-internet layout. The public constructor collects five views, passes
 * four children to the base class, registers itself on the root view and marks everything dirty. A
 * later executeBindings pass fills the four child views through BindingTextSetter; no variables or
 * observable fields take part.
 */
package app.databinding;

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

public final class NoInternetLayoutBindingImpl extends NoInternetLayoutBinding {
  /**
   * Bit 0x2 is the only bit executeBindings tests. The initial -1 has every bit set, and the
   * constructor replaces it with 2 through invalidateAll.
   */
  public long dirtyFlags = -1L;

  public NoInternetLayoutBindingImpl(@NonNull View root, DataBindingComponent bindingComponent) {
    // Five slots with no ID map, so every view, the root included, is located by its binding tag
    // rather than by resource ID.
    this(root, bindingComponent,
        ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null));
  }

  // Receives the views found in the layout, indexed by binding position
  private NoInternetLayoutBindingImpl(View root, DataBindingComponent bindingComponent,
      Object[] bindings) {
    super(bindingComponent, root, (Button) bindings[4], (ImageView) bindings[1],
        (TextView) bindings[3], (TextView) bindings[2]);
    this.recheckButton.setTag(null);
    this.icon.setTag(null);
    final ConstraintLayout view = (ConstraintLayout) bindings[0];
    view.setTag(null);
    this.subtitle.setTag(null);
    this.title.setTag(null);
    // Lets the data binding library find this binding again from the root view.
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
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    if ((dirtyFlags & 0x2L) != 0) {
      BindingTextSetter.setText(this.recheckButton, "label_recheck");
      BindingTextSetter.setIcon(this.icon);
      BindingTextSetter.setText(this.subtitle, "no_internet_subtitle");
      BindingTextSetter.setText(this.title, "no_internet_title");
    }
  }

  @Override public boolean setVariable(int variableId, Object variable) { return false; }
  @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
