/*
 * Inflates and binds a purchase screen whose root is a ConstraintLayout. inflate builds the view
 * tree and passes it to bind, which looks up ten required children in a fixed order. Three of
 * those children are included sub-layouts, and each is wrapped in its own binding through a nested
 * bind call before the later lookups continue. The resulting object stores the views and
 * sub-bindings in final fields, and getRoot returns the root that was given to bind.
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

import me.elrania.app.im.core.R;

public final class MultiCountryPackagePurchaseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * This field is a sub-binding for the included rules section, not a raw view, so its views are
   * reached through that object's own fields.
   */
  @NonNull
  public final ProductRuleBinding rulesMultiCountry;

  @NonNull
  public final BackBarBinding backLayout;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final MultiCountryPackageBinding yearRecommend;

  @NonNull
  public final LinearLayout llSkip;

  @NonNull
  public final RelativeLayout rlTitleContainer;

  @NonNull
  public final TextView tvLabelCancelAnytime;

  @NonNull
  public final TextView tvPackagePurchasePhoneNumber;

  @NonNull
  public final TextView tvPlanNote1;

  @NonNull
  public final TextView tvTitle;

  public MultiCountryPackagePurchaseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProductRuleBinding rulesMultiCountry, @NonNull BackBarBinding backLayout,
      @NonNull LinearLayout layoutContent, @NonNull MultiCountryPackageBinding yearRecommend,
      @NonNull LinearLayout llSkip, @NonNull RelativeLayout rlTitleContainer,
      @NonNull TextView tvLabelCancelAnytime, @NonNull TextView tvPackagePurchasePhoneNumber,
      @NonNull TextView tvPlanNote1, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.rulesMultiCountry = rulesMultiCountry;
    this.backLayout = backLayout;
    this.layoutContent = layoutContent;
    this.yearRecommend = yearRecommend;
    this.llSkip = llSkip;
    this.rlTitleContainer = rlTitleContainer;
    this.tvLabelCancelAnytime = tvLabelCancelAnytime;
    this.tvPackagePurchasePhoneNumber = tvPackagePurchasePhoneNumber;
    this.tvPlanNote1 = tvPlanNote1;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MultiCountryPackagePurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no LayoutParams from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MultiCountryPackagePurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater only borrows parent to build
    // LayoutParams. Attaching is done separately below so that bind receives the layout's root
    // view rather than the parent.
    View root = inflater.inflate(R.layout.activity_package_purchase_multy_country, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this call throws NullPointerException after
      // inflation has already run.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MultiCountryPackagePurchaseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its ID.
    int id;
    missingId: {
      id = R.id.include_package_purchase_rules_multy_country;
      // Included layouts are fetched as plain View, because only the nested binding needs their
      // concrete type.
      View rulesMultiCountry = ViewBindings.findChildViewById(rootView, id);
      if (rulesMultiCountry == null) {
        break missingId;
      }
      // The nested bind runs before the later lookups, so any exception it throws surfaces ahead
      // of a missing ID further down the list.
      ProductRuleBinding binding_rulesMultiCountry = ProductRuleBinding.bind(rulesMultiCountry);

      id = R.id.layout_back;
      View backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }
      BackBarBinding binding_backLayout = BackBarBinding.bind(backLayout);

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_year_recommend;
      View yearRecommend = ViewBindings.findChildViewById(rootView, id);
      if (yearRecommend == null) {
        break missingId;
      }
      MultiCountryPackageBinding binding_yearRecommend = MultiCountryPackageBinding.bind(yearRecommend);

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

      id = R.id.tv_package_purchase_phone_number;
      TextView tvPackagePurchasePhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPackagePurchasePhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_plan_note_1;
      TextView tvPlanNote1 = ViewBindings.findChildViewById(rootView, id);
      if (tvPlanNote1 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root cast requires rootView to be a ConstraintLayout. Argument order must follow the
      // constructor's parameter list exactly, because several parameters share the type
      // LinearLayout or TextView and a swap would still compile.
      return new MultiCountryPackagePurchaseBinding((ConstraintLayout) rootView,
          binding_rulesMultiCountry, binding_backLayout, layoutContent, binding_yearRecommend,
          llSkip, rlTitleContainer, tvLabelCancelAnytime, tvPackagePurchasePhoneNumber,
          tvPlanNote1, tvTitle);
    }
    // id holds the ID of the first failed lookup. For instance, if layout_content and tv_title are
    // both absent, the message names layout_content because its lookup comes earlier.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
