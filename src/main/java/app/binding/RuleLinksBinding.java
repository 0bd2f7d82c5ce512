/*
 * Binds an existing view tree rooted at a LinearLayout and keeps its three TextViews. It has no
 * inflate method, so the caller supplies the inflated root. bind looks up the three children in
 * order and returns the holder only when all of them exist; otherwise it throws with the first
 * missing id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class RuleLinksBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final TextView tvFairUse;

    @NonNull
    public final TextView tvRuleManageSub;

    @NonNull
    public final TextView tvRuleService;

    public RuleLinksBinding(
            @NonNull LinearLayout rootView,
            @NonNull TextView tvFairUse,
            @NonNull TextView tvRuleManageSub,
            @NonNull TextView tvRuleService) {
        this.rootView = rootView;
        this.tvFairUse = tvFairUse;
        this.tvRuleManageSub = tvRuleManageSub;
        this.tvRuleService = tvRuleService;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RuleLinksBinding bind(@NonNull View rootView) {
        // The first missing view breaks out with its id for the error below.
        int id;
        missingId:
        {
            // Example: with tv_fair_use and tv_rule_manage_sub present but tv_rule_service absent,
            // id ends at R.id.tv_rule_service, and that name appears in the exception message.
            id = R.id.tv_fair_use;
            TextView tvFairUse = ViewBindings.findChildViewById(rootView, id);
            if (tvFairUse == null) {
                break missingId;
            }

            id = R.id.tv_rule_manage_sub;
            TextView tvRuleManageSub = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleManageSub == null) {
                break missingId;
            }

            id = R.id.tv_rule_service;
            TextView tvRuleService = ViewBindings.findChildViewById(rootView, id);
            if (tvRuleService == null) {
                break missingId;
            }

            // The root is cast last, so a wrong root type shows up as ClassCastException only
            // after all three texts are found.
            return new RuleLinksBinding((LinearLayout) rootView, tvFairUse, tvRuleManageSub, tvRuleService);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }
}
