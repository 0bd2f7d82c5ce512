/*
 * Wraps the `custom_item_with_mid_divider_with_arrow` layout: an arrow image, an icon image, a
 * text label and a divider view under a `ConstraintLayout` root. `inflate` builds the tree without
 * attaching it, adds it to the parent only on request, and hands the root to `bind`. `bind` checks
 * the children in a fixed order and throws on the first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class CustomItemWithArrowBinding implements ViewBinding {

    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView ivArrow;

    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final TextView tvText;

    @NonNull
    public final View viewDivider;
    /**
     * Performs no checks; `bind` is the path that confirms every view exists before calling this.
     */
    public CustomItemWithArrowBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivArrow,
                                       @NonNull ImageView ivIcon, @NonNull TextView tvText, @NonNull View viewDivider) {
        this.rootView = rootView;
        this.ivArrow = ivArrow;
        this.ivIcon = ivIcon;
        this.tvText = tvText;
        this.viewDivider = viewDivider;
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static CustomItemWithArrowBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // Only this three-argument `inflate` exists here; `parent` must be non-null when
        // `attachToParent` is true, because the root is then added with `addView`.
        View root = inflater.inflate(R.layout.custom_item_with_mid_divider_with_arrow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomItemWithArrowBinding bind(@NonNull View rootView) {
        
        // Lookups run in the order arrow, icon, text, divider. If the icon and the text are both
        // missing, `id` stops at `iv_icon`, so only that name appears in the error.
        int id;
        id = R.id.iv_arrow;
        ImageView ivArrow = ViewBindings.findChildViewById(rootView, id);
        if (ivArrow != null) {
            id = R.id.iv_icon;
            ImageView ivIcon = ViewBindings.findChildViewById(rootView, id);
            if (ivIcon != null) {
                id = R.id.tv_text;
                TextView tvText = ViewBindings.findChildViewById(rootView, id);
                if (tvText != null) {
                    id = R.id.view_divider;
                    // The divider is typed as plain `View`, so any widget with this id satisfies
                    // the lookup.
                    View viewDivider = ViewBindings.findChildViewById(rootView, id);
                    if (viewDivider != null) {
                        // Throws `ClassCastException` if the layout's root is not a
                        // `ConstraintLayout`.
                        return new CustomItemWithArrowBinding((ConstraintLayout) rootView, ivArrow,
                                ivIcon, tvText, viewDivider);
                    }
                }
            }
        }
        // Turns the numeric id into its resource name, such as `package:id/name`, for the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
