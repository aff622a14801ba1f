/*
 * Binding for a card layout that reuses ErrorBinding's six view fields and fills them from the
 * array mapBindings returns. All six views are located by ID through the index map, and no data is
 * written into them. executeBindings only clears the dirty flag, so invalidateAll and
 * requestRebind schedule a pass that changes no view.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

public final class LanguageItemBindingImpl extends ErrorBinding {

    /**
     * The IDs map to slots 1 to 6. Slot 0 is the card root, and the array size of 7 covers both.
     */
    public static final SparseIntArray errorLayoutIndexMap = new SparseIntArray();


    static {
        errorLayoutIndexMap.put(com.caltevex.android.R.id.language_view, 1);
        errorLayoutIndexMap.put(com.caltevex.android.R.id.view_selected, 2);
        errorLayoutIndexMap.put(com.caltevex.android.R.id.title_char, 3);
        errorLayoutIndexMap.put(com.caltevex.android.R.id.title, 4);
        errorLayoutIndexMap.put(com.caltevex.android.R.id.subtitle, 5);
        errorLayoutIndexMap.put(com.caltevex.android.R.id.img_select, 6);
    }

    public long pendingFlags = -1L;

    public LanguageItemBindingImpl(@NonNull View __root, DataBindingComponent bindingComponent) {
        this(bindingComponent, __root,
                mapBindings(bindingComponent, __root, 7, null, errorLayoutIndexMap));
    }

    private LanguageItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are taken by position in ErrorBinding's constructor order. Slot 6 becomes
        // errorImage and slot 1 errorLayout. Slots 5, 4 and 3 become titleText, descriptionText
        // and settingsText, and slot 2 becomes divider.
        super(bindingComponent, root,
                (AppCompatImageView) bindings[6],
                (ConstraintLayout) bindings[1],
                (AppCompatTextView) bindings[5],
                (AppCompatTextView) bindings[4],
                (AppCompatTextView) bindings[3],
                (View) bindings[2]);

        ((CardView) bindings[0]).setTag(null);
        root.setTag(com.caltevex.android.R.id.dataBinding, this);
        invalidateAll();
    }

    @Override
    public final void executeBindings() {
        // Clearing the flag is all a pass does, which leaves hasPendingBindings false until the
        // next invalidateAll.
        synchronized (this) {
            pendingFlags = 0L;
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
            pendingFlags = 0x1L;
        }
        requestRebind();
    }

    @Override public boolean setVariable(int variableId, Object variable) { return false; }
    @Override protected boolean onFieldChange(int localFieldId, Object object, int fieldId) { return false; }
}
