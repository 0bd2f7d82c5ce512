/*
 * Binds the activity_package_purchase layout, whose LinearLayout root holds a text view, a content
 * container and four included sub-layouts. For each include, bind first finds the include's root
 * view by ID. It then hands that view to the sub-layout's own binding class, so the result nests
 * one binding per include. A child missing at this level stops the lookups and makes bind throw
 * instead of returning a partial binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ActivityPackagePurchaseBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Nested binding for the included rules layout; the views inside that include are reached
   * through its fields.
   */
  @NonNull
  public final PackageRuleBinding includePackagePurchaseRules;

  @NonNull
  public final BackBarBinding layoutBack;

  @NonNull
  public final LinearLayout layoutContent;

  @NonNull
  public final PackageMonthBinding layoutMonthRecommend;

  @NonNull
  public final PackageQuarterBinding layoutQuarterRecommend;

  @NonNull
  public final TextView tvGoPremiumDesc;

  public ActivityPackagePurchaseBinding(@NonNull LinearLayout rootView,
      @NonNull PackageRuleBinding includePackagePurchaseRules,
      @NonNull BackBarBinding layoutBack, @NonNull LinearLayout layoutContent,
      @NonNull PackageMonthBinding layoutMonthRecommend,
      @NonNull PackageQuarterBinding layoutQuarterRecommend, @NonNull TextView tvGoPremiumDesc) {
    this.rootView = rootView;
    this.includePackagePurchaseRules = includePackagePurchaseRules;
    this.layoutBack = layoutBack;
    this.layoutContent = layoutContent;
    this.layoutMonthRecommend = layoutMonthRecommend;
    this.layoutQuarterRecommend = layoutQuarterRecommend;
    this.tvGoPremiumDesc = tvGoPremiumDesc;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPackagePurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPackagePurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the root take layout params for that parent
    // without being added to it. Attachment, when asked for, is done afterwards by addView, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_package_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPackagePurchaseBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.include_package_purchase_rules;
      // An include is fetched as a plain View because only its root is needed here; the
      // sub-layout's bind call builds the typed wrapper from it.
      View includePackagePurchaseRules = ViewBindings.findChildViewById(rootView, id);
      if (includePackagePurchaseRules == null) {
        break missingId;
      }
      // The nested bind runs right away, before the next lookup. If it throws, the later children
      // at this level are never looked up.
      PackageRuleBinding binding_includePackagePurchaseRules = PackageRuleBinding.bind(includePackagePurchaseRules);

      id = R.id.layout_back;
      View layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }
      BackBarBinding binding_layoutBack = BackBarBinding.bind(layoutBack);

      // Unlike the includes around it, layout_content is stored as the LinearLayout itself, with
      // no nested binding.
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
      PackageMonthBinding binding_layoutMonthRecommend = PackageMonthBinding.bind(layoutMonthRecommend);

      id = R.id.layout_quarter_recommend;
      View layoutQuarterRecommend = ViewBindings.findChildViewById(rootView, id);
      if (layoutQuarterRecommend == null) {
        break missingId;
      }
      PackageQuarterBinding binding_layoutQuarterRecommend = PackageQuarterBinding.bind(layoutQuarterRecommend);

      id = R.id.tv_go_premium_desc;
      TextView tvGoPremiumDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvGoPremiumDesc == null) {
        break missingId;
      }

      // The constructor receives the nested bindings rather than the include views. rootView must
      // be a LinearLayout, or the cast throws.
      return new ActivityPackagePurchaseBinding((LinearLayout) rootView,
          binding_includePackagePurchaseRules, binding_layoutBack, layoutContent,
          binding_layoutMonthRecommend, binding_layoutQuarterRecommend, tvGoPremiumDesc);
    }
    // Only IDs checked at this level reach this message. id holds the last one assigned; for
    // example it is R.id.layout_back if that include's root was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
