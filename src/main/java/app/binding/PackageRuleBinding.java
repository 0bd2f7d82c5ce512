/*
 * Binds an already inflated package-rule layout: four text views under a `LinearLayout` root.
 * `bind` finds each child by id in a fixed order and constructs the binding only when all four
 * exist. If any is missing, it throws `NullPointerException` naming the first one not found.
 * Callers inflate the layout themselves, since no `inflate` method exists here.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PackageRuleBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView tvPackageRuleChangeNumber;
    @NonNull
    public final TextView tvPackageRuleFairUse;

    @NonNull
    public final TextView tvPackageRuleManageSubscription;

    @NonNull
    public final TextView tvPackageRuleService;
    /**
     * Takes views as given; only `bind` guarantees they exist and have the right types.
     */
    public PackageRuleBinding(@NonNull LinearLayout rootView, @NonNull TextView tvPackageRuleChangeNumber,
            @NonNull TextView tvPackageRuleFairUse, @NonNull TextView tvPackageRuleManageSubscription,
            @NonNull TextView tvPackageRuleService) {
        this.rootView = rootView;
        this.tvPackageRuleChangeNumber = tvPackageRuleChangeNumber;
        this.tvPackageRuleFairUse = tvPackageRuleFairUse;
        this.tvPackageRuleManageSubscription = tvPackageRuleManageSubscription;
        this.tvPackageRuleService = tvPackageRuleService;
    }


    @NonNull
    public static PackageRuleBinding bind(@NonNull View rootView) {
        // Checks run in the order change-number, fair-use, manage-subscription, service. If
        // fair-use is absent, the loop stops there and later views are not looked up.
        int id;
        id = R.id.tv_package_rule_change_number;
        TextView tvPackageRuleChangeNumber = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvPackageRuleChangeNumber != null) {
            id = R.id.tv_package_rule_fair_use;
            TextView tvPackageRuleFairUse = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvPackageRuleFairUse != null) {
                id = R.id.tv_package_rule_manage_subscription;
                TextView tvPackageRuleManageSubscription = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (tvPackageRuleManageSubscription != null) {
                    id = R.id.tv_package_rule_service;
                    TextView tvPackageRuleService = (TextView) ViewBindings.findChildViewById(rootView, id);
                    if (tvPackageRuleService != null) {
                        // The root is cast to `LinearLayout`; a different root type throws
                        // `ClassCastException`.
                        return new PackageRuleBinding((LinearLayout) rootView, tvPackageRuleChangeNumber,
                                tvPackageRuleFairUse, tvPackageRuleManageSubscription,
                                tvPackageRuleService);
                    }
                }
            }
        }
        // `id` still holds the failed lookup, so the message names exactly that view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }


    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

}
