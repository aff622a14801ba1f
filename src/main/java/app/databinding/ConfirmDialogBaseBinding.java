/*
 * Abstract binding base that keeps two buttons and three text views as public final fields, each
 * assigned once from the constructor argument in the same position.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ConfirmDialogBaseBinding extends ViewDataBinding {

    @NonNull public final Button okButton;
    @NonNull public final Button cancelButton;
    @NonNull public final TextView titleText;
    @NonNull public final TextView messageText;
    @NonNull public final TextView hintText;

    public static final int TAG_ID = 0;

    public ConfirmDialogBaseBinding(Object bindingComponent, View root,
                                     Button okBtn, Button cancelBtn,
                                     TextView title, TextView message, TextView hint) {
        // The 0 tells ViewDataBinding that no observable local fields are tracked for this
        // binding.
        super(bindingComponent, root, 0);
        this.okButton = okBtn;
        this.cancelButton = cancelBtn;
        this.titleText = title;
        this.messageText = message;
        this.hintText = hint;
    }
}
