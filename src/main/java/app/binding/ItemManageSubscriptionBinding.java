/*
 * Binds item_manage_subscription, a FrameLayout-rooted layout with eight text views: a package
 * type, a phone number, four feature lines and two plan texts. Only the three-argument inflate is
 * offered, so callers always pass a parent and say whether to attach. bind checks each text view
 * by ID in field order and throws, naming the first absent one. As a result, a returned binding
 * never has a null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ItemManageSubscriptionBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView tvEndPlan;

  /**
   * The four feature texts are separate fields, not a list. Each needs its own ID in the layout
   * and its own check in bind.
   */
  @NonNull
  public final TextView tvFeature1;

  @NonNull
  public final TextView tvFeature2;

  @NonNull
  public final TextView tvFeature3;

  @NonNull
  public final TextView tvFeature4;

  @NonNull
  public final TextView tvKeepPlan;

  @NonNull
  public final TextView tvPackageType;

  @NonNull
  public final TextView tvPhoneNumber;

  public ItemManageSubscriptionBinding(@NonNull FrameLayout rootView, @NonNull TextView tvEndPlan,
      @NonNull TextView tvFeature1, @NonNull TextView tvFeature2, @NonNull TextView tvFeature3,
      @NonNull TextView tvFeature4, @NonNull TextView tvKeepPlan,
      @NonNull TextView tvPackageType, @NonNull TextView tvPhoneNumber) {
    this.rootView = rootView;
    this.tvEndPlan = tvEndPlan;
    this.tvFeature1 = tvFeature1;
    this.tvFeature2 = tvFeature2;
    this.tvFeature3 = tvFeature3;
    this.tvFeature4 = tvFeature4;
    this.tvKeepPlan = tvKeepPlan;
    this.tvPackageType = tvPackageType;
    this.tvPhoneNumber = tvPhoneNumber;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Passing parent lets the root take layout params for that container, while false leaves it
   * unattached. True attaches it through addView, which needs a non-null parent.
   */
  @NonNull
  public static ItemManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_manage_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemManageSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress; after a break it names the view that was missing.
    missingId: {
      id = R.id.tv_end_plan;
      TextView tvEndPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvEndPlan == null) {
        break missingId;
      }

      // Example: if tv_feature3 is absent, tv_end_plan, tv_feature1 and tv_feature2 pass and the
      // fourth lookup breaks. The exception names tv_feature3, and tv_feature4 and the later views
      // are never looked up.
      id = R.id.tv_feature1;
      TextView tvFeature1 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature1 == null) {
        break missingId;
      }

      id = R.id.tv_feature2;
      TextView tvFeature2 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature2 == null) {
        break missingId;
      }

      id = R.id.tv_feature3;
      TextView tvFeature3 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature3 == null) {
        break missingId;
      }

      id = R.id.tv_feature4;
      TextView tvFeature4 = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature4 == null) {
        break missingId;
      }

      id = R.id.tv_keep_plan;
      TextView tvKeepPlan = ViewBindings.findChildViewById(rootView, id);
      if (tvKeepPlan == null) {
        break missingId;
      }

      id = R.id.tv_package_type;
      TextView tvPackageType = ViewBindings.findChildViewById(rootView, id);
      if (tvPackageType == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      // rootView must be a FrameLayout; any other type makes this cast throw ClassCastException.
      return new ItemManageSubscriptionBinding((FrameLayout) rootView, tvEndPlan, tvFeature1,
          tvFeature2, tvFeature3, tvFeature4, tvKeepPlan, tvPackageType, tvPhoneNumber);
    }
    // The message joins a fixed prefix with the full resource name of id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
