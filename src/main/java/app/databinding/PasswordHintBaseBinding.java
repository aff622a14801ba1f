/*
 * Abstract binding base that holds a title, a divider view and sixteen more text views as public
 * final fields. A subclass passes all eighteen views through the constructor, which stores each
 * one in the field at the same position. The base keeps no other state.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class PasswordHintBaseBinding extends ViewDataBinding {

    @NonNull public final TextView titleText;
    @NonNull public final View dividerView;
    @NonNull public final TextView passwordHintText;
    @NonNull public final TextView passwordHintSecondText;
    @NonNull public final TextView bornInText;
    @NonNull public final TextView bornInValueText;
    @NonNull public final TextView nameText;
    @NonNull public final TextView nameValueText;
    @NonNull public final TextView bornInLabelText;
    @NonNull public final TextView bornInDetailText;
    @NonNull public final TextView nameLabelText;
    @NonNull public final TextView passwordLabelText;
    @NonNull public final TextView passwordDetailText;
    @NonNull public final TextView passwordHintLabelText;
    @NonNull public final TextView nortarelPasswordText;
    @NonNull public final TextView nameDetailText;
    @NonNull public final TextView bornInDetailTwoText;
    @NonNull public final TextView passwordFooterText;

    public static final int TAG_ID = 0;

    /**
     * Seventeen of the eighteen parameters share the TextView type. A subclass that passes views
     * in the wrong order still compiles and attaches a view to the wrong field.
     */
    public PasswordHintBaseBinding(Object bindingComponent, View root,
                                    TextView title, View divider,
                                    TextView passwordHint, TextView passwordHintSecond,
                                    TextView bornInText, TextView bornInValue,
                                    TextView nameText, TextView nameValue,
                                    TextView bornInLabel, TextView bornInDetail,
                                    TextView nameLabel, TextView passwordLabel,
                                    TextView passwordDetail, TextView passwordHintLabel,
                                    TextView nortarelPassword, TextView nameDetail,
                                    TextView bornInDetailTwo, TextView passwordFooter) {
        // The 0 tells ViewDataBinding there are no observable local fields to watch.
        super(bindingComponent, root, 0);
        this.titleText = title;
        this.dividerView = divider;
        this.passwordHintText = passwordHint;
        this.passwordHintSecondText = passwordHintSecond;
        this.bornInText = bornInText;
        this.bornInValueText = bornInValue;
        this.nameText = nameText;
        this.nameValueText = nameValue;
        this.bornInLabelText = bornInLabel;
        this.bornInDetailText = bornInDetail;
        this.nameLabelText = nameLabel;
        this.passwordLabelText = passwordLabel;
        this.passwordDetailText = passwordDetail;
        this.passwordHintLabelText = passwordHintLabel;
        this.nortarelPasswordText = nortarelPassword;
        this.nameDetailText = nameDetail;
        this.bornInDetailTwoText = bornInDetailTwo;
        this.passwordFooterText = passwordFooter;
    }
}
