/*
 * Holds typed references for a screen layout under a ConstraintLayout root. It mixes plain views,
 * a NumberReservedView and four included sub-layouts, each held as its own binding object rather
 * than as a view. bind walks the ids in alphabetical order. For each included sub-layout it finds
 * the container view, then immediately calls that binding's bind before moving on. Any failure
 * stops the walk: a missing id here throws naming it, and an error from a nested bind propagates
 * unchanged.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.core.app.im.phonenumberadbuy.pay.NumberReservedView;
import me.elrania.app.im.core.R;

public final class PackagePurchaseForAdUserBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Held as a nested binding, not a view. Its views are reached through that binding's fields, and
   * its root through its getRoot.
   */
  @NonNull
  public final PackageRuleBinding includePackagePurchaseRules;

  @NonNull
  public final BackBarBinding layoutBack;

  @NonNull
  public final LinearLayout layoutContent;

  /**
   * Also a nested binding, like the other two included layouts at llMonthRecommendFreeTrial and
   * llWeekRecommend. Their roots are the views found under those ids in bind.
   */
  @NonNull
  public final PackageMonthBinding layoutMonthRecommend;

  @NonNull
  public final FreeTrialProductBinding llMonthRecommendFreeTrial;

  @NonNull
  public final LinearLayout llSkip;

  @NonNull
  public final ProductSelectionBinding llWeekRecommend;

  @NonNull
  public final RelativeLayout rlTitleContainer;

  @NonNull
  public final TextView tvLabelCancelAnytime;

  @NonNull
  public final TextView tvPackagePurchasePhoneNumber;

  @NonNull
  public final TextView tvPlanDesc;

  @NonNull
  public final TextView tvPlanNote1;

  @NonNull
  public final TextView tvPlanNoteBurnSupport;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewSpaceForTimeReserved;

  /**
   * A custom view type located like any other. The assignment in bind checks only that the view
   * under view_time_reserved is a NumberReservedView.
   */
  @NonNull
  public final NumberReservedView viewTimeReserved;

  /**
   * Parameter order matches bind's lookup order. Several neighbours share a type, such as the
   * TextViews or the two LinearLayouts, so reordering arguments compiles but misassigns fields.
   */
  public PackagePurchaseForAdUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull PackageRuleBinding includePackagePurchaseRules, @NonNull BackBarBinding layoutBack,
      @NonNull LinearLayout layoutContent, @NonNull PackageMonthBinding layoutMonthRecommend,
      @NonNull FreeTrialProductBinding llMonthRecommendFreeTrial,
      @NonNull LinearLayout llSkip, @NonNull ProductSelectionBinding llWeekRecommend,
      @NonNull RelativeLayout rlTitleContainer, @NonNull TextView tvLabelCancelAnytime,
      @NonNull TextView tvPackagePurchasePhoneNumber, @NonNull TextView tvPlanDesc,
      @NonNull TextView tvPlanNote1, @NonNull TextView tvPlanNoteBurnSupport,
      @NonNull TextView tvSkip, @NonNull TextView tvTitle,
      @NonNull View viewSpaceForTimeReserved, @NonNull NumberReservedView viewTimeReserved) {
    this.rootView = rootView;
    this.includePackagePurchaseRules = includePackagePurchaseRules;
    this.layoutBack = layoutBack;
    this.layoutContent = layoutContent;
    this.layoutMonthRecommend = layoutMonthRecommend;
    this.llMonthRecommendFreeTrial = llMonthRecommendFreeTrial;
    this.llSkip = llSkip;
    this.llWeekRecommend = llWeekRecommend;
    this.rlTitleContainer = rlTitleContainer;
    this.tvLabelCancelAnytime = tvLabelCancelAnytime;
    this.tvPackagePurchasePhoneNumber = tvPackagePurchasePhoneNumber;
    this.tvPlanDesc = tvPlanDesc;
    this.tvPlanNote1 = tvPlanNote1;
    this.tvPlanNoteBurnSupport = tvPlanNoteBurnSupport;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
    this.viewSpaceForTimeReserved = viewSpaceForTimeReserved;
    this.viewTimeReserved = viewTimeReserved;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseForAdUserBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the root has no parent-derived layout params until the caller
    // places it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseForAdUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached even when a parent is given; attaching, if requested, happens only through
    // the addView call below.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_ad_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseForAdUserBinding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    missingId: {
      id = R.id.include_package_purchase_rules;
      // Included layouts are found as plain View, since only the nested binding needs their
      // concrete type.
      View includePackagePurchaseRules = ViewBindings.findChildViewById(rootView, id);
      if (includePackagePurchaseRules == null) {
        break missingId;
      }
      // The nested bind runs before layout_back is even looked up. An error it raises leaves this
      // method at once, and later ids are never checked.
      PackageRuleBinding binding_includePackagePurchaseRules = PackageRuleBinding.bind(includePackagePurchaseRules);

      id = R.id.layout_back;
      View layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }
      // Same pattern: the included view must exist here, and its own binding then resolves its
      // inner views.
      BackBarBinding binding_layoutBack = BackBarBinding.bind(layoutBack);

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_month_recommend;
      View layoutMonthRecommend = ViewBindings.findChildViewById(rootView, id);
      if (layoutMonthRecommend == null) {
        break missingId;
      }
      // Bound immediately after its container is found, so this sub-layout is checked before
      // ll_month_recommend_free_trial.
      PackageMonthBinding binding_layoutMonthRecommend = PackageMonthBinding.bind(layoutMonthRecommend);

      id = R.id.ll_month_recommend_free_trial;
      View llMonthRecommendFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (llMonthRecommendFreeTrial == null) {
        break missingId;
      }
      // Third nested bind. Its failure, like the others, takes priority over any missing outer id
      // that comes later in the order.
      FreeTrialProductBinding binding_llMonthRecommendFreeTrial = FreeTrialProductBinding.bind(llMonthRecommendFreeTrial);

      id = R.id.ll_skip;
      LinearLayout llSkip = ViewBindings.findChildViewById(rootView, id);
      if (llSkip == null) {
        break missingId;
      }

      id = R.id.ll_week_recommend;
      View llWeekRecommend = ViewBindings.findChildViewById(rootView, id);
      if (llWeekRecommend == null) {
        break missingId;
      }
      // Last nested bind; every lookup after this one resolves a plain view in this layout.
      ProductSelectionBinding binding_llWeekRecommend = ProductSelectionBinding.bind(llWeekRecommend);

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

      id = R.id.tv_package_purchase_phone_number;
      TextView tvPackagePurchasePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagePurchasePhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_plan_desc;
      TextView tvPlanDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanDesc == null) {
        break missingId;
      }

      id = R.id.tv_plan_note_1;
      TextView tvPlanNote1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanNote1 == null) {
        break missingId;
      }

      id = R.id.tv_plan_note_burn_support;
      TextView tvPlanNoteBurnSupport = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanNoteBurnSupport == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_space_for_time_reserved;
      View viewSpaceForTimeReserved = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceForTimeReserved == null) {
        break missingId;
      }

      id = R.id.view_time_reserved;
      // The generic lookup casts to NumberReservedView, so a different class under this id throws
      // ClassCastException instead of breaking out.
      NumberReservedView viewTimeReserved = ViewBindings.findChildViewById(rootView, id);
      if (viewTimeReserved == null) {
        break missingId;
      }

      // Nested bindings are passed in place of their raw container views, and the root is cast to
      // ConstraintLayout only here, after all lookups succeed.
      return new PackagePurchaseForAdUserBinding((ConstraintLayout) rootView,
          binding_includePackagePurchaseRules, binding_layoutBack, layoutContent,
          binding_layoutMonthRecommend, binding_llMonthRecommendFreeTrial, llSkip,
          binding_llWeekRecommend, rlTitleContainer, tvLabelCancelAnytime,
          tvPackagePurchasePhoneNumber, tvPlanDesc, tvPlanNote1, tvPlanNoteBurnSupport, tvSkip,
          tvTitle, viewSpaceForTimeReserved, viewTimeReserved);
    }
    // Only missing ids of this layout reach this line; failures inside nested binds never get
    // here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
