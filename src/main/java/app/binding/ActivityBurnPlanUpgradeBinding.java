/*
 * Wraps one inflated upgrade-screen layout and gives typed access to its ConstraintLayout root and
 * nine children, two of which are held as nested bindings. Both inflate overloads end in bind,
 * which also accepts a view inflated elsewhere. bind looks up every required child by id and then
 * either builds the binding or throws. The constructor only stores references, so the fields are
 * non-null only when the object comes from bind. The included layouts are found as plain views and
 * turned into binding objects by PackageRuleBinding.bind and BackBarBinding.bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ActivityBurnPlanUpgradeBinding implements ViewBinding {
  /**
   * The layout's top view, which is the same object bind received, cast; getRoot returns it.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnUpgrade;

  /**
   * Holds the binding object for the included rules layout, not the included view itself.
   */
  @NonNull
  public final PackageRuleBinding includePackagePurchaseRules;

  /**
   * Binding for the included back bar, built from the view found under R.id.layout_back.
   */
  @NonNull
  public final BackBarBinding layoutBack;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout llPlanContainer;

  @NonNull
  public final LinearLayout llSkip;

  @NonNull
  public final RelativeLayout rlTitleContainer;

  @NonNull
  public final TextView tvLabelCancelAnytime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Performs no lookup or null check; the non-null guarantees come from bind checking every lookup
   * first.
   */
  public ActivityBurnPlanUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnUpgrade, @NonNull PackageRuleBinding includePackagePurchaseRules,
      @NonNull BackBarBinding layoutBack, @NonNull LinearLayout layoutContent,
      @NonNull LinearLayout llPlanContainer, @NonNull LinearLayout llSkip,
      @NonNull RelativeLayout rlTitleContainer, @NonNull TextView tvLabelCancelAnytime,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnUpgrade = btnUpgrade;
    this.includePackagePurchaseRules = includePackagePurchaseRules;
    this.layoutBack = layoutBack;
    this.layoutContent = layoutContent;
    this.llPlanContainer = llPlanContainer;
    this.llSkip = llSkip;
    this.rlTitleContainer = rlTitleContainer;
    this.tvLabelCancelAnytime = tvLabelCancelAnytime;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Passing no parent means the root's layout params from the layout file are not applied and
   * nothing is attached.
   */
  @NonNull
  public static ActivityBurnPlanUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBurnPlanUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false makes inflate return the layout's own root rather than the
    // parent, and bind needs that root; the parent, when given, still lets the inflater build
    // layout params.
    View root = inflater.inflate(R.layout.activity_burn_plan_upgrade, parent, false);
    // If attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBurnPlanUpgradeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing only the first in this order
      // is reported.
      id = R.id.btn_upgrade;
      // findChildViewById searches only below rootView and never matches rootView itself.
      Button btnUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (btnUpgrade == null) {
        break missingId;
      }

      id = R.id.include_package_purchase_rules;
      // The include is fetched as a plain View and converted just below; if it is absent, the
      // error names the include's id.
      View includePackagePurchaseRules = ViewBindings.findChildViewById(rootView, id);
      if (includePackagePurchaseRules == null) {
        break missingId;
      }
      // The nested binding is built at this point, before the remaining lookups are checked.
      PackageRuleBinding binding_includePackagePurchaseRules = PackageRuleBinding.bind(includePackagePurchaseRules);

      id = R.id.layout_back;
      View layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }
      BackBarBinding binding_layoutBack = BackBarBinding.bind(layoutBack);

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.ll_plan_container;
      LinearLayout llPlanContainer = ViewBindings.findChildViewById(rootView, id);
      if (llPlanContainer == null) {
        break missingId;
      }

      id = R.id.ll_skip;
      LinearLayout llSkip = ViewBindings.findChildViewById(rootView, id);
      if (llSkip == null) {
        break missingId;
      }

      id = R.id.rl_title_container;
      RelativeLayout rlTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlTitleContainer == null) {
        break missingId;
      }

      id = R.id.tv_label_cancel_anytime;
      TextView tvLabelCancelAnytime = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelCancelAnytime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the given root is not a ConstraintLayout, even when
      // every child was found.
      return new ActivityBurnPlanUpgradeBinding((ConstraintLayout) rootView, btnUpgrade,
          binding_includePackagePurchaseRules, binding_layoutBack, layoutContent, llPlanContainer,
          llSkip, rlTitleContainer, tvLabelCancelAnytime, tvTitle);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
