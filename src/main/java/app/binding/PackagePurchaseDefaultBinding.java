/*
 * Binds the default-display package purchase screen. inflate loads that layout and passes its root
 * to bind, which looks up twelve children in a fixed order and stops at the first missing one with
 * a NullPointerException naming its ID. Three of those children are roots of included layouts.
 * Each is handed straight to the bind method of PackageRuleBinding, BackBarBinding or
 * SubmitPriceOptionsBinding, so the result holds nested bindings for those parts instead of raw
 * views. The root is cast to ConstraintLayout only after every lookup succeeds.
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

public final class PackagePurchaseDefaultBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Nested binding for the child with ID include_package_purchase_rules. Its views are reached
   * through this binding's own fields.
   */
  @NonNull
  public final PackageRuleBinding includePackageRules;

  /**
   * Bound from the child with ID layout_back, so the field name and the resource ID differ.
   */
  @NonNull
  public final BackBarBinding includeLayoutBack;

  @NonNull
  public final LinearLayout layoutContent;

  /**
   * Bound from the child with ID layout_product_campaign_new, not from an ID named after this
   * field.
   */
  @NonNull
  public final SubmitPriceOptionsBinding layoutProductCampaign;

  @NonNull
  public final LinearLayout llNote;

  @NonNull
  public final RelativeLayout rlTitleContainer;

  @NonNull
  public final TextView tvLabelCancelAnytime;

  @NonNull
  public final TextView tvPackagePurchasePhoneNumber;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewSpaceForTimeReserved;

  /**
   * Typed as the custom NumberReservedView. The view with ID view_time_reserved must be of that
   * class, or the lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final NumberReservedView viewTimeReserved;

  public PackagePurchaseDefaultBinding(@NonNull ConstraintLayout rootView,
      @NonNull PackageRuleBinding includePackageRules, @NonNull BackBarBinding includeLayoutBack,
      @NonNull LinearLayout layoutContent,
      @NonNull SubmitPriceOptionsBinding layoutProductCampaign, @NonNull LinearLayout llNote,
      @NonNull RelativeLayout rlTitleContainer, @NonNull TextView tvLabelCancelAnytime,
      @NonNull TextView tvPackagePurchasePhoneNumber, @NonNull TextView tvSkip,
      @NonNull TextView tvTitle, @NonNull View viewSpaceForTimeReserved,
      @NonNull NumberReservedView viewTimeReserved) {
    this.rootView = rootView;
    this.includePackageRules = includePackageRules;
    this.includeLayoutBack = includeLayoutBack;
    this.layoutContent = layoutContent;
    this.layoutProductCampaign = layoutProductCampaign;
    this.llNote = llNote;
    this.rlTitleContainer = rlTitleContainer;
    this.tvLabelCancelAnytime = tvLabelCancelAnytime;
    this.tvPackagePurchasePhoneNumber = tvPackagePurchasePhoneNumber;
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
  public static PackagePurchaseDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and is not attached to
    // anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching lets the root pick up parent's layout params. A
    // true attachToParent with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_display_type_default, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseDefaultBinding bind(@NonNull View rootView) {
    // Tracks the ID of the current lookup so that the throw below can name whichever view was
    // missing.
    int id;
    missingId: {
      id = R.id.include_package_purchase_rules;
      View includePackageRules = ViewBindings.findChildViewById(rootView, id);
      if (includePackageRules == null) {
        break missingId;
      }
      // The nested bind runs immediately on the found include root, so its lookups start from that
      // root, not from this screen's root. It also runs before any of the lookups below.
      PackageRuleBinding binding_includePackageRules = PackageRuleBinding.bind(includePackageRules);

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

      id = R.id.layout_product_campaign_new;
      View layoutProductCampaign = ViewBindings.findChildViewById(rootView, id);
      if (layoutProductCampaign == null) {
        break missingId;
      }
      // The include is found under one ID and wrapped as a SubmitPriceOptionsBinding. If the
      // included layout does not match that binding, the failure happens inside its bind before
      // this method continues.
      SubmitPriceOptionsBinding binding_layoutProductCampaign = SubmitPriceOptionsBinding.bind(layoutProductCampaign);

      id = R.id.ll_note;
      LinearLayout llNote = ViewBindings.findChildViewById(rootView, id);
      if (llNote == null) {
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

      id = R.id.tv_package_purchase_phone_number;
      TextView tvPackagePurchasePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagePurchasePhoneNumber == null) {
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
      // Assigning the generic lookup result to a NumberReservedView inserts a cast. A view of
      // another class with this ID throws ClassCastException here rather than the missing-ID
      // message.
      NumberReservedView viewTimeReserved = ViewBindings.findChildViewById(rootView, id);
      if (viewTimeReserved == null) {
        break missingId;
      }

      // The constructor receives the three nested bindings, not the raw include views found above.
      return new PackagePurchaseDefaultBinding((ConstraintLayout) rootView, binding_includePackageRules,
          binding_layoutBack, layoutContent, binding_layoutProductCampaign, llNote, rlTitleContainer,
          tvLabelCancelAnytime, tvPackagePurchasePhoneNumber, tvSkip, tvTitle,
          viewSpaceForTimeReserved, viewTimeReserved);
    }
    // For example, if tv_skip is absent, the block breaks with id still set to that ID. The
    // exception message then ends with its full resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
