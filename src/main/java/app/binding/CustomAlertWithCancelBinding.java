/*
 * Wraps the `custom_alert_with_cancel` layout, which holds a cancel button and a container for
 * items. The `inflate` methods build the view tree, optionally add it to a parent, and pass the
 * root to `bind`. `bind` looks up both children by id and throws if either is missing, so a
 * constructed binding always holds all three views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class CustomAlertWithCancelBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;
    @NonNull
    public final Button btnCancel;
    @NonNull
    public final LinearLayout llItems;

    public CustomAlertWithCancelBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
                                         @NonNull LinearLayout llItems) {
        this.rootView = rootView;
        this.btnCancel = btnCancel;
        this.llItems = llItems;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CustomAlertWithCancelBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent and does not attach, so the result is a standalone root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomAlertWithCancelBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                       boolean attachToParent) {
        // Inflates with attach set to false so the inflated root itself is returned; the caller's
        // parent must be non-null when `attachToParent` is true.
        View root = inflater.inflate(R.layout.custom_alert_with_cancel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomAlertWithCancelBinding bind(@NonNull View rootView) {
        
        // `id` keeps the last id searched. If `btn_cancel` is found but `ll_items` is not, the
        // exception names `ll_items`.
        int id;
        id = R.id.btn_cancel;
        Button btnCancel = ViewBindings.findChildViewById(rootView, id);
        if (btnCancel != null) {
            id = R.id.ll_items;
            LinearLayout llItems = ViewBindings.findChildViewById(rootView, id);
            if (llItems != null) {
                // The cast throws `ClassCastException` if the root is not a `ConstraintLayout`.
                return new CustomAlertWithCancelBinding((ConstraintLayout) rootView, btnCancel, llItems);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
