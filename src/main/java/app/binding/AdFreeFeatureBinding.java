/*
 * Wraps an already inflated view tree whose root is a LinearLayout and keeps typed references to
 * its two TextViews. bind looks each child up once by resource id, so callers read the fields
 * instead of searching the tree again. A missing child ends binding with a NullPointerException
 * naming that id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class AdFreeFeatureBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView tvFeature;

    @NonNull
    public final TextView tvNoteAdFreeExperience;

    /**
     * Stores the views as given with no checks; the non-null promise holds only when the object
     * comes from bind.
     */
    public AdFreeFeatureBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvFeature,
            @NonNull TextView tvNoteAdFreeExperience) {
        this.rootView = rootView;
        this.tvFeature = tvFeature;
        this.tvNoteAdFreeExperience = tvNoteAdFreeExperience;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdFreeFeatureBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error below.
        int id;
        missingId:
        {
            id = R.id.tv_feature;
            TextView tvFeature = ViewBindings.findChildViewById(rootView, id);
            if (tvFeature == null) {
                break missingId;
            }

            id = R.id.tv_note_ad_free_experience;
            TextView tvNoteAdFreeExperience = ViewBindings.findChildViewById(rootView, id);
            if (tvNoteAdFreeExperience == null) {
                break missingId;
            }

            // The root is cast only after both lookups succeed, so a root that is not a
            // LinearLayout fails here with ClassCastException rather than with the missing-view
            // message.
            return new AdFreeFeatureBinding((LinearLayout) rootView, tvFeature, tvNoteAdFreeExperience);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
