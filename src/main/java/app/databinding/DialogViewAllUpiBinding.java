/*
 * View binding for a dialog layout with a ListView and a title TextView. inflate looks up both by
 * id and throws naming the first one missing; otherwise it builds the binding around the
 * LinearLayout root.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.caltevex.android.R;

/**
 * Binding for the dialog that lists UPI entries in a list view
 */
public final class DialogViewAllUpiBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final ListView lvUpi;

    @NonNull
    public final TextView tvTitle;

    public DialogViewAllUpiBinding(@NonNull LinearLayout rootView, @NonNull ListView lvUpi,
            @NonNull TextView tvTitle) {
        this.rootView = rootView;
        this.lvUpi = lvUpi;
        this.tvTitle = tvTitle;
    }

    @NonNull
    public static DialogViewAllUpiBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated with no parent and not attached, so the caller must place rootView itself.
        View rootView = inflater.inflate(R.layout.dialog_viewall_upi, null, false);
        // Holds the id being looked up, so the error message names the lookup that failed.
        int id;
        missingId: {
            id = R.id.lv_upi;
            ListView lvUpi = (ListView) ViewBindings.findChildViewById(rootView, R.id.lv_upi);
            if (lvUpi == null) {
                break missingId;
            }

            id = R.id.tv_title;
            TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, R.id.tv_title);
            if (tvTitle == null) {
                break missingId;
            }

            // The root must be a LinearLayout, or this cast throws.
            return new DialogViewAllUpiBinding((LinearLayout) rootView, lvUpi, tvTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
