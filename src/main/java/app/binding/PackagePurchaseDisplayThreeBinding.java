/*
 * Binds the display-three purchase screen, which has a ConstraintLayout root. inflate loads the
 * layout and passes its root to bind. bind searches twelve children in a fixed order, and two of
 * them are include roots passed to PackageRuleBinding.bind and DisplayThreeProductBinding.bind.
 * The product card on this screen is therefore reached through the nested card binding's own
 * fields, not through direct fields here. Any missing child stops bind with a NullPointerException
 * naming its ID, and the root is cast only after every lookup succeeds.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PackagePurchaseDisplayThreeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final View guide;

  /**
   * Bound from the include with ID include_package_purchase_rules, the same ID the default-display
   * screen uses for its rules.
   */
  @NonNull
  public final PackageRuleBinding includeRules;

  @NonNull
  public final ImageView ivAppIcon;

  @NonNull
  public final ImageView ivBgSubscribe;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivNotice;

  @NonNull
  public final LinearLayout layoutContent;

  /**
   * Nested card binding. Its top and bottom containers, titles, prices and cancel label are
   * checked by DisplayThreeProductBinding.bind when this screen is bound.
   */
  @NonNull
  public final DisplayThreeProductBinding layoutPackagePurchaseDisplayTypeThree;

  @NonNull
  public final LinearLayout llNote;

  @NonNull
  public final TextView tvPackagePurchasePhoneNumber;

  @NonNull
  public final TextView tvSkip;

  /**
   * Typed as ViewFlipper. The view with ID view_flipper must be of that class, or the lookup fails
   * with ClassCastException.
   */
  @NonNull
  public final ViewFlipper viewFlipper;

  public PackagePurchaseDisplayThreeBinding(@NonNull ConstraintLayout rootView,
      @NonNull View guide, @NonNull PackageRuleBinding includeRules,
      @NonNull ImageView ivAppIcon, @NonNull ImageView ivBgSubscribe, @NonNull ImageView ivClose,
      @NonNull ImageView ivNotice, @NonNull LinearLayout layoutContent,
      @NonNull DisplayThreeProductBinding layoutPackagePurchaseDisplayTypeThree,
      @NonNull LinearLayout llNote, @NonNull TextView tvPackagePurchasePhoneNumber,
      @NonNull TextView tvSkip, @NonNull ViewFlipper viewFlipper) {
    this.rootView = rootView;
    this.guide = guide;
    this.includeRules = includeRules;
    this.ivAppIcon = ivAppIcon;
    this.ivBgSubscribe = ivBgSubscribe;
    this.ivClose = ivClose;
    this.ivNotice = ivNotice;
    this.layoutContent = layoutContent;
    this.layoutPackagePurchaseDisplayTypeThree = layoutPackagePurchaseDisplayTypeThree;
    this.llNote = llNote;
    this.tvPackagePurchasePhoneNumber = tvPackagePurchasePhoneNumber;
    this.tvSkip = tvSkip;
    this.viewFlipper = viewFlipper;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseDisplayThreeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseDisplayThreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by addView below, not by the inflater. A true attachToParent therefore
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_display_type_three, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseDisplayThreeBinding bind(@NonNull View rootView) {
    // Holds the ID being searched, so a break carries the missing view's ID down to the throw.
    int id;
    missingId: {
      id = R.id.guide;
      View guide = ViewBindings.findChildViewById(rootView, id);
      if (guide == null) {
        break missingId;
      }

      id = R.id.include_package_purchase_rules;
      View includeRules = ViewBindings.findChildViewById(rootView, id);
      if (includeRules == null) {
        break missingId;
      }
      // The rules include is bound as soon as it is found, before the remaining lookups run.
      PackageRuleBinding binding_includeRules = PackageRuleBinding.bind(includeRules);

      id = R.id.iv_app_icon;
      ImageView ivAppIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivAppIcon == null) {
        break missingId;
      }

      id = R.id.iv_bg_subscribe;
      ImageView ivBgSubscribe = ViewBindings.findChildViewById(rootView, id);
      if (ivBgSubscribe == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_notice;
      ImageView ivNotice = ViewBindings.findChildViewById(rootView, id);
      if (ivNotice == null) {
        break missingId;
      }

      id = R.id.layout_content;
      LinearLayout layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.layout_package_purchase_display_type_three;
      View layoutPackagePurchaseDisplayTypeThree = ViewBindings.findChildViewById(rootView, id);
      if (layoutPackagePurchaseDisplayTypeThree == null) {
        break missingId;
      }
      // If a child of the card is missing, DisplayThreeProductBinding.bind throws its own
      // NullPointerException. That message names an ID inside the card, such as
      // tv_product_top_title, not one of this screen's IDs.
      DisplayThreeProductBinding binding_layoutPackagePurchaseDisplayTypeThree = DisplayThreeProductBinding.bind(layoutPackagePurchaseDisplayTypeThree);

      id = R.id.ll_note;
      LinearLayout llNote = ViewBindings.findChildViewById(rootView, id);
      if (llNote == null) {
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

      id = R.id.view_flipper;
      ViewFlipper viewFlipper = ViewBindings.findChildViewById(rootView, id);
      if (viewFlipper == null) {
        break missingId;
      }

      // The root cast comes after all twelve lookups. A root that is not a ConstraintLayout
      // surfaces as ClassCastException only when every child exists.
      return new PackagePurchaseDisplayThreeBinding((ConstraintLayout) rootView, guide,
          binding_includeRules, ivAppIcon, ivBgSubscribe, ivClose, ivNotice, layoutContent,
          binding_layoutPackagePurchaseDisplayTypeThree, llNote, tvPackagePurchasePhoneNumber, tvSkip,
          viewFlipper);
    }
    // For example, if tv_skip is absent, id still holds that ID when the block breaks.
    // getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
