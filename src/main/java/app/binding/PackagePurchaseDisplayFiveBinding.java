/*
 * Binds the display-five purchase screen, whose root is a ScrollView. inflate loads the layout and
 * passes its root to bind. bind searches nine children in a fixed order, and two of them,
 * layout_display_five and layout_rules, are include roots wrapped by DisplayFiveTrialBinding and
 * PackageRuleBinding. The root is stored twice, as rootView and scrollView, so both fields and
 * getRoot return the same object. The first missing child stops bind with a NullPointerException
 * naming that ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.bingoogolapple.bgabanner.BGABanner;

import me.elrania.app.im.core.R;

public final class PackagePurchaseDisplayFiveBinding implements ViewBinding {
  @NonNull
  public final ScrollView rootView;

  @NonNull
  public final BGABanner bannerPagers;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivHead;

  @NonNull
  public final ImageView ivHeadIcon;

  /**
   * Not a child view: bind stores the root itself here, the same reference as rootView.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Nested binding for the include with ID layout_display_five. Its views are reached through this
   * object's fields.
   */
  @NonNull
  public final DisplayFiveTrialBinding layoutDisplayFive;

  @NonNull
  public final PackageRuleBinding layoutRules;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final View viewGuide;

  public PackagePurchaseDisplayFiveBinding(@NonNull ScrollView rootView,
      @NonNull BGABanner bannerPagers, @NonNull ImageView ivClose, @NonNull ImageView ivHead,
      @NonNull ImageView ivHeadIcon, @NonNull ScrollView scrollView,
      @NonNull DisplayFiveTrialBinding layoutDisplayFive,
      @NonNull PackageRuleBinding layoutRules, @NonNull TextView tvSkip,
      @NonNull TextView tvTitle, @NonNull View viewGuide) {
    this.rootView = rootView;
    this.bannerPagers = bannerPagers;
    this.ivClose = ivClose;
    this.ivHead = ivHead;
    this.ivHeadIcon = ivHeadIcon;
    this.scrollView = scrollView;
    this.layoutDisplayFive = layoutDisplayFive;
    this.layoutRules = layoutRules;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
    this.viewGuide = viewGuide;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseDisplayFiveBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseDisplayFiveBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. Attaching happens below, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_display_type_five, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseDisplayFiveBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.banner_pagers;
      // The banner is taken from the BGABanner library class. A view of another class with ID
      // banner_pagers fails with ClassCastException at this assignment.
      BGABanner bannerPagers = ViewBindings.findChildViewById(rootView, id);
      if (bannerPagers == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_head;
      ImageView ivHead = ViewBindings.findChildViewById(rootView, id);
      if (ivHead == null) {
        break missingId;
      }

      id = R.id.iv_head_icon;
      ImageView ivHeadIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivHeadIcon == null) {
        break missingId;
      }

      // The root is cast rather than searched, because findChildViewById skips the root. The cast
      // sits between the lookups, so a missing banner or header image is reported first. A root
      // that is not a ScrollView throws ClassCastException before layout_display_five is searched.
      ScrollView scrollView = (ScrollView) rootView;

      id = R.id.layout_display_five;
      View layoutDisplayFive = ViewBindings.findChildViewById(rootView, id);
      if (layoutDisplayFive == null) {
        break missingId;
      }
      // Binds the include right after finding it, so its own lookups run before the rules include
      // is searched.
      DisplayFiveTrialBinding binding_layoutDisplayFive = DisplayFiveTrialBinding.bind(layoutDisplayFive);

      id = R.id.layout_rules;
      View layoutRules = ViewBindings.findChildViewById(rootView, id);
      if (layoutRules == null) {
        break missingId;
      }
      // Wraps the rules include with PackageRuleBinding, the same binding type the other purchase
      // screens use for their rules.
      PackageRuleBinding binding_layoutRules = PackageRuleBinding.bind(layoutRules);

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

      id = R.id.view_guide;
      View viewGuide = ViewBindings.findChildViewById(rootView, id);
      if (viewGuide == null) {
        break missingId;
      }

      // scrollView is passed for both the rootView and scrollView parameters, which makes the two
      // fields aliases.
      return new PackagePurchaseDisplayFiveBinding(scrollView, bannerPagers, ivClose, ivHead,
          ivHeadIcon, scrollView, binding_layoutDisplayFive, binding_layoutRules, tvSkip, tvTitle,
          viewGuide);
    }
    // For example, with view_guide absent, every earlier lookup succeeds, and the message ends
    // with the full resource name of view_guide.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
