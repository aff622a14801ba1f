/*
 * Abstract binding holding a refresh button and title and subtitle texts, each assigned once from
 * the constructor in argument order, with DEFAULT_FLAGS fixed at zero by the static block.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class MaintenanceBinding extends ViewDataBinding {

        public static final int DEFAULT_FLAGS;
        @NonNull
        public final Button refreshButton;
        @NonNull
        public final TextView titleText;
        @NonNull
        public final TextView subtitleText;

        static {
            DEFAULT_FLAGS = 0;
        }

        public MaintenanceBinding(Object __binding_component, View __root, Button refreshButton, TextView titleText, TextView subtitleText) {
            // Zero observable local fields, so the base class creates no field listeners.
            super(__binding_component, __root, 0);
            this.refreshButton = refreshButton;
            this.titleText = titleText;
            this.subtitleText = subtitleText;
        }
}
