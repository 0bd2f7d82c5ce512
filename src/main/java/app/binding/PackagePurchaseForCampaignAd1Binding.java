/*
 * Holds typed references for a screen layout with a ConstraintLayout root. It has a confirm
 * button, several text and container views, a NumberReservedView and one included back-bar
 * sub-layout held as its own binding. inflate builds the layout detached and calls bind. bind
 * resolves the ids alphabetically, binds the included layout as soon as its container is found,
 * and throws on the first id that is absent.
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

import me.core.app.im.phonenumberadbuy.pay.NumberReservedView;
import me.elrania.app.im.core.R;

public final class PackagePurchaseForCampaignAd1Binding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnConfirm;

  /**
   * A nested binding rather than a view. Its inner views are reached through its fields, and the
   * included container through its getRoot.
   */
  @NonNull
  public final BackBarBinding layoutBack;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final LinearLayout llBottomFirstSee;

  @NonNull
  public final LinearLayout llMiddleDesc;

  @NonNull
  public final RelativeLayout rlTitleContainer;

  @NonNull
  public final TextView tvPackagePurchasePhoneNumber;

  @NonNull
  public final TextView tvPackageRuleFairUse;

  @NonNull
  public final TextView tvPackageRuleService;

  @NonNull
  public final TextView tvPlanNote1;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewMiddleSpace;

  /**
   * A custom view type found by id like the others; only its class is checked, through the
   * assignment in bind.
   */
  @NonNull
  public final NumberReservedView viewTimeReserved;

  /**
   * Parameters follow the alphabetical order used by bind. Many share the TextView or LinearLayout
   * type, so reordered arguments compile but wire fields to the wrong views.
   */
  public PackagePurchaseForCampaignAd1Binding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnConfirm, @NonNull BackBarBinding layoutBack,
      @NonNull LinearLayout layoutContent, @NonNull LinearLayout llBottomFirstSee,
      @NonNull LinearLayout llMiddleDesc, @NonNull RelativeLayout rlTitleContainer,
      @NonNull TextView tvPackagePurchasePhoneNumber, @NonNull TextView tvPackageRuleFairUse,
      @NonNull TextView tvPackageRuleService, @NonNull TextView tvPlanNote1,
      @NonNull TextView tvPrice, @NonNull TextView tvSkip, @NonNull TextView tvTitle,
      @NonNull View viewMiddleSpace, @NonNull NumberReservedView viewTimeReserved) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.layoutBack = layoutBack;
    this.layoutContent = layoutContent;
    this.llBottomFirstSee = llBottomFirstSee;
    this.llMiddleDesc = llMiddleDesc;
    this.rlTitleContainer = rlTitleContainer;
    this.tvPackagePurchasePhoneNumber = tvPackagePurchasePhoneNumber;
    this.tvPackageRuleFairUse = tvPackageRuleFairUse;
    this.tvPackageRuleService = tvPackageRuleService;
    this.tvPlanNote1 = tvPlanNote1;
    this.tvPrice = tvPrice;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
    this.viewMiddleSpace = viewMiddleSpace;
    this.viewTimeReserved = viewTimeReserved;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseForCampaignAd1Binding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent, so the returned root is detached and has no layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseForCampaignAd1Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached, so attaching happens only through addView, and only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_campaign_ad1, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseForCampaignAd1Binding bind(@NonNull View rootView) {
    // id always holds the view being looked up, so the error can name the missing one.
    int id;
    // Order runs from btn_confirm to view_time_reserved. If btn_confirm and tv_price are both
    // absent, only btn_confirm is named.
    missingId: {
      id = R.id.btn_confirm;
      Button btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.layout_back;
      // Found as plain View because only the nested binding needs the included layout's concrete
      // type.
      View layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }
      // Runs before layout_content is looked up. An error raised inside the included layout leaves
      // this method at once, and no later id is checked.
      BackBarBinding binding_layoutBack = BackBarBinding.bind(layoutBack);

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.ll_bottom_first_see;
      LinearLayout llBottomFirstSee = ViewBindings.findChildViewById(rootView, id);
      if (llBottomFirstSee == null) {
        break missingId;
      }

      id = R.id.ll_middle_desc;
      LinearLayout llMiddleDesc = ViewBindings.findChildViewById(rootView, id);
      if (llMiddleDesc == null) {
        break missingId;
      }

      id = R.id.rl_title_container;
      RelativeLayout rlTitleContainer = ViewBindings.findChildViewById(rootView, id);
      if (rlTitleContainer == null) {
        break missingId;
      }

      id = R.id.tv_package_purchase_phone_number;
      TextView tvPackagePurchasePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagePurchasePhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_package_rule_fair_use;
      TextView tvPackageRuleFairUse = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageRuleFairUse == null) {
        break missingId;
      }

      id = R.id.tv_package_rule_service;
      TextView tvPackageRuleService = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageRuleService == null) {
        break missingId;
      }

      id = R.id.tv_plan_note_1;
      TextView tvPlanNote1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanNote1 == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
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

      id = R.id.view_middle_space;
      // Typed as View, so any view class with this id satisfies the lookup.
      View viewMiddleSpace = ViewBindings.findChildViewById(rootView, id);
      if (viewMiddleSpace == null) {
        break missingId;
      }

      id = R.id.view_time_reserved;
      // Assignment casts to NumberReservedView, so another class under this id throws
      // ClassCastException instead of reaching the missing-id path.
      NumberReservedView viewTimeReserved = ViewBindings.findChildViewById(rootView, id);
      if (viewTimeReserved == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, after every child and the nested binding are
      // resolved. A root of another type fails only at this point.
      return new PackagePurchaseForCampaignAd1Binding((ConstraintLayout) rootView, btnConfirm,
          binding_layoutBack, layoutContent, llBottomFirstSee, llMiddleDesc, rlTitleContainer,
          tvPackagePurchasePhoneNumber, tvPackageRuleFairUse, tvPackageRuleService, tvPlanNote1,
          tvPrice, tvSkip, tvTitle, viewMiddleSpace, viewTimeReserved);
    }
    // Reached only by a break, with id holding the lookup that returned null. The message then
    // ends with that id's full resource name, such as the one for tv_skip.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
