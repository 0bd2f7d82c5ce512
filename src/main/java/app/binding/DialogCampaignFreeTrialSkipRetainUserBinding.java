/*
 * Wraps the inflated free-trial skip dialog layout. It holds the ConstraintLayout root and eleven
 * children: a nested ConstraintLayout, a FrameLayout, an ImageView and eight TextViews. Both
 * inflate overloads end in bind. bind resolves each child below the root by id in field order and
 * throws at the first absent one, naming it by resource name. When every child is found, bind
 * passes all references to the constructor, which stores them without checks.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DialogCampaignFreeTrialSkipRetainUserBinding implements ViewBinding {
  /**
   * The dialog's top view, which is the view bind received, cast.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clConfirmRisk;

  /**
   * Declared as a FrameLayout, so the layout must place a FrameLayout or a subclass under
   * R.id.confirm_click, or bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout confirmClick;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView skipClick;

  @NonNull
  public final TextView tvConfirmNoRisk;

  @NonNull
  public final TextView tvConfirmRisk;

  @NonNull
  public final TextView tvConfirmRiskPriceDesc;

  @NonNull
  public final TextView tvTip1;

  @NonNull
  public final TextView tvTip2;

  @NonNull
  public final TextView tvTip3;

  @NonNull
  public final TextView tvTip4;

  /**
   * Performs no checks; the non-null guarantees hold only for objects built by bind.
   */
  public DialogCampaignFreeTrialSkipRetainUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clConfirmRisk, @NonNull FrameLayout confirmClick,
      @NonNull ImageView ivBg, @NonNull TextView skipClick, @NonNull TextView tvConfirmNoRisk,
      @NonNull TextView tvConfirmRisk, @NonNull TextView tvConfirmRiskPriceDesc,
      @NonNull TextView tvTip1, @NonNull TextView tvTip2, @NonNull TextView tvTip3,
      @NonNull TextView tvTip4) {
    this.rootView = rootView;
    this.clConfirmRisk = clConfirmRisk;
    this.confirmClick = confirmClick;
    this.ivBg = ivBg;
    this.skipClick = skipClick;
    this.tvConfirmNoRisk = tvConfirmNoRisk;
    this.tvConfirmRisk = tvConfirmRisk;
    this.tvConfirmRiskPriceDesc = tvConfirmRiskPriceDesc;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
    this.tvTip3 = tvTip3;
    this.tvTip4 = tvTip4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCampaignFreeTrialSkipRetainUserBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates without a parent, so nothing is attached and the root's layout params from the
    // layout file are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCampaignFreeTrialSkipRetainUserBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the dialog root, which bind then casts.
    View root = inflater.inflate(R.layout.dialog_campaign_free_trial_skip_retain_user, parent, false);
    // If attachToParent is true, the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCampaignFreeTrialSkipRetainUserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Each id is set before its lookup, so the error message points at the exact view that was
      // not found.
      id = R.id.cl_confirm_risk;
      ConstraintLayout clConfirmRisk = ViewBindings.findChildViewById(rootView, id);
      if (clConfirmRisk == null) {
        break missingId;
      }

      id = R.id.confirm_click;
      FrameLayout confirmClick = ViewBindings.findChildViewById(rootView, id);
      if (confirmClick == null) {
        break missingId;
      }

      // R.id.iv_bg and the tip ids are also used by the cancel dialog binding; the search is
      // limited to this rootView, so each dialog finds its own views.
      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.skip_click;
      TextView skipClick = ViewBindings.findChildViewById(rootView, id);
      if (skipClick == null) {
        break missingId;
      }

      id = R.id.tv_confirm_no_risk;
      TextView tvConfirmNoRisk = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmNoRisk == null) {
        break missingId;
      }

      id = R.id.tv_confirm_risk;
      TextView tvConfirmRisk = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmRisk == null) {
        break missingId;
      }

      id = R.id.tv_confirm_risk_price_desc;
      TextView tvConfirmRiskPriceDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvConfirmRiskPriceDesc == null) {
        break missingId;
      }

      id = R.id.tv_tip1;
      TextView tvTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip1 == null) {
        break missingId;
      }

      id = R.id.tv_tip2;
      TextView tvTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip2 == null) {
        break missingId;
      }

      id = R.id.tv_tip3;
      TextView tvTip3 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip3 == null) {
        break missingId;
      }

      id = R.id.tv_tip4;
      TextView tvTip4 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip4 == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when every child was
      // found.
      return new DialogCampaignFreeTrialSkipRetainUserBinding((ConstraintLayout) rootView,
          clConfirmRisk, confirmClick, ivBg, skipClick, tvConfirmNoRisk, tvConfirmRisk,
          tvConfirmRiskPriceDesc, tvTip1, tvTip2, tvTip3, tvTip4);
    }
    // Only the first missing view in lookup order reaches this message, because the block is left
    // at the first null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
