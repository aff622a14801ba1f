/*
 * Abstract binding holding a root ConstraintLayout, a retry button, and title and subtitle texts,
 * each assigned once from the constructor arguments, with DEFAULT_FLAGS fixed at zero.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

public abstract class RetryBinding extends ViewDataBinding {

        public static final int DEFAULT_FLAGS;
        @NonNull
        public final Button retryButton;
        @NonNull
        public final TextView titleText;
        @NonNull
        public final TextView subtitleText;
        @NonNull
        public final ConstraintLayout rootLayout;

        static {
            DEFAULT_FLAGS = 0;
        }

        /**
         * Arguments are positional: layout, button, title, subtitle. The zero given to
         * ViewDataBinding means the binding has no observable fields.
         */
        public RetryBinding(
                Object __binding_component,
                View __root,
                ConstraintLayout rootLayout,
                Button button,
                TextView title,
                TextView subTitle) {
            super(__binding_component, __root, 0);
            this.rootLayout = rootLayout;
            this.retryButton = button;
            this.titleText = title;
            this.subtitleText = subTitle;
        }
}
