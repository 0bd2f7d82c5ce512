/*
 * Holds typed references to the views of a layout rooted at a ConstraintLayout: two images, three
 * sub-layouts with their icons and texts, and five plain View lines. bind looks up all fifteen
 * children by id in a fixed order and builds the object only when every one is found, so after a
 * successful bind no field is null. The class inflates nothing itself; callers pass a view tree
 * that already exists.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class NumberTypesBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView imageView5;

    @NonNull
    public final ImageView imageView6;

    /**
     * The sub-layouts are kept as bare ConstraintLayouts, not as nested bindings, so views inside
     * them are not reachable through fields here and need their own lookup.
     */
    @NonNull
    public final ConstraintLayout includeLocate;

    @NonNull
    public final ConstraintLayout includeRandomPhoneNumber;

    @NonNull
    public final ConstraintLayout includeVanityTollFreeNumber;

    @NonNull
    public final ImageView ivIconLocate;

    @NonNull
    public final ImageView ivRandomPhoneNumber;

    @NonNull
    public final ImageView ivVanityTollFreeNumber;

    /**
     * Declared as plain View, so only the base View API is available on line1 through line5
     * without a cast.
     */
    @NonNull
    public final android.view.View line1;

    @NonNull
    public final android.view.View line2;

    @NonNull
    public final android.view.View line3;

    @NonNull
    public final android.view.View line4;

    @NonNull
    public final android.view.View line5;

    @NonNull
    public final TextView tvRandomPhoneNumber;

    @NonNull
    public final TextView tvVanityTollFreeNumber;

    /**
     * Assigns every argument directly with no null or type checks; bind is the path that
     * guarantees each view exists.
     */
    public NumberTypesBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView imageView5,
            @NonNull ImageView imageView6,
            @NonNull ConstraintLayout includeLocate,
            @NonNull ConstraintLayout includeRandomPhoneNumber,
            @NonNull ConstraintLayout includeVanityTollFreeNumber,
            @NonNull ImageView ivIconLocate,
            @NonNull ImageView ivRandomPhoneNumber,
            @NonNull ImageView ivVanityTollFreeNumber,
            @NonNull android.view.View line1,
            @NonNull android.view.View line2,
            @NonNull android.view.View line3,
            @NonNull android.view.View line4,
            @NonNull android.view.View line5,
            @NonNull TextView tvRandomPhoneNumber,
            @NonNull TextView tvVanityTollFreeNumber) {
        this.rootView = rootView;
        this.imageView5 = imageView5;
        this.imageView6 = imageView6;
        this.includeLocate = includeLocate;
        this.includeRandomPhoneNumber = includeRandomPhoneNumber;
        this.includeVanityTollFreeNumber = includeVanityTollFreeNumber;
        this.ivIconLocate = ivIconLocate;
        this.ivRandomPhoneNumber = ivRandomPhoneNumber;
        this.ivVanityTollFreeNumber = ivVanityTollFreeNumber;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.tvRandomPhoneNumber = tvRandomPhoneNumber;
        this.tvVanityTollFreeNumber = tvVanityTollFreeNumber;
    }

    /**
     * Returns the same ConstraintLayout that bind received, keeping its specific type.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NumberTypesBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error below.
        int id;
        missingId:
        {
            // Lookups run in field order, and id is overwritten before each one. For example, if
            // imageView5 exists but imageView6 does not, the second check breaks with id at
            // R.id.imageView6, and no later view is searched.
            id = R.id.imageView5;
            ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
            if (imageView5 == null) {
                break missingId;
            }

            id = R.id.imageView6;
            ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
            if (imageView6 == null) {
                break missingId;
            }

            // findChildViewById searches the root's descendants rather than the root itself, so an
            // id placed on the root view would not satisfy this check.
            id = R.id.include_locate;
            ConstraintLayout includeLocate = ViewBindings.findChildViewById(rootView, id);
            if (includeLocate == null) {
                break missingId;
            }

            id = R.id.include_random_phone_number;
            ConstraintLayout includeRandomPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (includeRandomPhoneNumber == null) {
                break missingId;
            }

            id = R.id.include_vanity_toll_free_number;
            ConstraintLayout includeVanityTollFreeNumber = ViewBindings.findChildViewById(rootView, id);
            if (includeVanityTollFreeNumber == null) {
                break missingId;
            }

            id = R.id.iv_icon_locate;
            ImageView ivIconLocate = ViewBindings.findChildViewById(rootView, id);
            if (ivIconLocate == null) {
                break missingId;
            }

            id = R.id.iv_random_phone_number;
            ImageView ivRandomPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (ivRandomPhoneNumber == null) {
                break missingId;
            }

            id = R.id.iv_vanity_toll_free_number;
            ImageView ivVanityTollFreeNumber = ViewBindings.findChildViewById(rootView, id);
            if (ivVanityTollFreeNumber == null) {
                break missingId;
            }

            // The line views are requested as generic View, so a widget of any class carrying
            // these ids is accepted.
            id = R.id.line1;
            View line1 = ViewBindings.findChildViewById(rootView, id);
            if (line1 == null) {
                break missingId;
            }

            id = R.id.line2;
            View line2 = ViewBindings.findChildViewById(rootView, id);
            if (line2 == null) {
                break missingId;
            }

            id = R.id.line3;
            View line3 = ViewBindings.findChildViewById(rootView, id);
            if (line3 == null) {
                break missingId;
            }

            id = R.id.line4;
            View line4 = ViewBindings.findChildViewById(rootView, id);
            if (line4 == null) {
                break missingId;
            }

            id = R.id.line5;
            View line5 = ViewBindings.findChildViewById(rootView, id);
            if (line5 == null) {
                break missingId;
            }

            id = R.id.tv_random_phone_number;
            TextView tvRandomPhoneNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvRandomPhoneNumber == null) {
                break missingId;
            }

            id = R.id.tv_vanity_toll_free_number;
            TextView tvVanityTollFreeNumber = ViewBindings.findChildViewById(rootView, id);
            if (tvVanityTollFreeNumber == null) {
                break missingId;
            }

            // The root is cast only after all fifteen lookups pass; a root that is not a
            // ConstraintLayout throws ClassCastException instead of the missing-view error.
            return new NumberTypesBinding((ConstraintLayout) rootView, imageView5, imageView6,
                    includeLocate, includeRandomPhoneNumber, includeVanityTollFreeNumber,
                    ivIconLocate, ivRandomPhoneNumber, ivVanityTollFreeNumber, line1, line2, line3,
                    line4, line5, tvRandomPhoneNumber, tvVanityTollFreeNumber);
        }
        // Reached only through a break, because the block ends in a return; getResourceName turns
        // the numeric id into its package:type/name form so that the message names the view.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
