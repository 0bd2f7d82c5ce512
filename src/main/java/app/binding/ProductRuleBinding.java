/*
 * Binds an already inflated product-rule layout: three text views under a `LinearLayout` root.
 * `bind` finds each child by id in order and throws on the first missing one. Only a fully
 * resolved layout yields a binding, and callers inflate the layout themselves.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ProductRuleBinding implements ViewBinding {

    @NonNull
    public final LinearLayout rootView;
    @NonNull
    public final TextView tvProductRuleLaw;

    @NonNull
    public final TextView tvProductRuleManageSubscription;

    @NonNull
    public final TextView tvProductRuleService;
    /**
     * Performs no validation; `bind` is the checked path.
     */
    public ProductRuleBinding(@NonNull LinearLayout rootView, @NonNull TextView tvProductRuleLaw,
                               @NonNull TextView tvProductRuleManageSubscription, @NonNull TextView tvProductRuleService) {
        this.rootView = rootView;
        this.tvProductRuleLaw = tvProductRuleLaw;
        this.tvProductRuleManageSubscription = tvProductRuleManageSubscription;
        this.tvProductRuleService = tvProductRuleService;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    @NonNull
    public static ProductRuleBinding bind(@NonNull View rootView) {
        // Order is law, manage-subscription, service. For example, with only the law view present,
        // the error names the manage-subscription id.
        int id;
        id = R.id.tv_product_rule_law;
        TextView tvProductRuleLaw = (TextView) ViewBindings.findChildViewById(rootView, id);
        if (tvProductRuleLaw != null) {
            id = R.id.tv_product_rule_manage_subscription;
            TextView tvProductRuleManageSubscription = (TextView) ViewBindings.findChildViewById(rootView, id);
            if (tvProductRuleManageSubscription != null) {
                id = R.id.tv_product_rule_service;
                TextView tvProductRuleService = (TextView) ViewBindings.findChildViewById(rootView, id);
                if (tvProductRuleService != null) {
                    // Throws `ClassCastException` if the root is not a `LinearLayout`.
                    return new ProductRuleBinding((LinearLayout) rootView, tvProductRuleLaw,
                            tvProductRuleManageSubscription, tvProductRuleService);
                }
            }
        }
        // Converts the failing id to its resource name for the exception text.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
