package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

/**
 * Binds dialog_manual_retry: its root, the retry button and the two texts, found by their binding
 * tags. The dialog sets the texts itself, so there is nothing to bind.
 */
public final class RetryBindingImpl extends RetryBinding {
    public long dirtyFlags = -1L;

    public RetryBindingImpl(@NonNull View root, DataBindingComponent bindingComponent) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, null));
    }

    private RetryBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, (ConstraintLayout) bindings[0], (Button) bindings[1], (TextView) bindings[2], (TextView) bindings[3]);
        rootLayout.setTag(null);
        retryButton.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
