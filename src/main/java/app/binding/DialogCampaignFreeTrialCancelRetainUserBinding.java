/*
 * Wraps the inflated free-trial cancel dialog layout. It holds the ConstraintLayout root and nine
 * children: a nested ConstraintLayout, a FrameLayout, an ImageView and six TextViews. Both inflate
 * overloads end in bind. bind finds each child below the root by id, stops at the first missing
 * one with an exception that names it, and otherwise passes all references to the constructor,
 * which only stores them.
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

public final class DialogCampaignFreeTrialCancelRetainUserBinding implements ViewBinding {
  /**
   * The dialog's top view, which is the same object bind received, cast.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final TextView cancelClick;

  /**
   * A child ConstraintLayout found by id, distinct from rootView.
   */
  @NonNull
  public final ConstraintLayout clContinueRisk;

  @NonNull
  public final FrameLayout continueClick;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView tvContinueNoRisk;

  @NonNull
  public final TextView tvContinueRisk;

  @NonNull
  public final TextView tvContinueRiskPriceDesc;

  @NonNull
  public final TextView tvTip1;

  @NonNull
  public final TextView tvTip2;

  /**
   * Stores the references only; they are non-null when the object is built by bind.
   */
  public DialogCampaignFreeTrialCancelRetainUserBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView cancelClick, @NonNull ConstraintLayout clContinueRisk,
      @NonNull FrameLayout continueClick, @NonNull ImageView ivBg,
      @NonNull TextView tvContinueNoRisk, @NonNull TextView tvContinueRisk,
      @NonNull TextView tvContinueRiskPriceDesc, @NonNull TextView tvTip1,
      @NonNull TextView tvTip2) {
    this.rootView = rootView;
    this.cancelClick = cancelClick;
    this.clContinueRisk = clContinueRisk;
    this.continueClick = continueClick;
    this.ivBg = ivBg;
    this.tvContinueNoRisk = tvContinueNoRisk;
    this.tvContinueRisk = tvContinueRisk;
    this.tvContinueRiskPriceDesc = tvContinueRiskPriceDesc;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCampaignFreeTrialCancelRetainUserBinding inflate(
      @NonNull LayoutInflater inflater) {
    // With no parent, the root's own layout params from the layout file are not applied and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCampaignFreeTrialCancelRetainUserBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here, so the returned view is the dialog root itself; attaching
    // happens only on request below.
    View root = inflater.inflate(R.layout.dialog_campaign_free_trial_cancel_retain_user, parent, false);
    // An attachToParent of true needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCampaignFreeTrialCancelRetainUserBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in field order; when several views are missing, only the first in this order
      // is reported.
      id = R.id.cancel_click;
      TextView cancelClick = ViewBindings.findChildViewById(rootView, id);
      if (cancelClick == null) {
        break missingId;
      }

      id = R.id.cl_continue_risk;
      ConstraintLayout clContinueRisk = ViewBindings.findChildViewById(rootView, id);
      if (clContinueRisk == null) {
        break missingId;
      }

      id = R.id.continue_click;
      // The generic result is cast on assignment, so a view of another type under this id throws
      // ClassCastException instead of being reported as missing.
      FrameLayout continueClick = ViewBindings.findChildViewById(rootView, id);
      if (continueClick == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.tv_continue_no_risk;
      TextView tvContinueNoRisk = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueNoRisk == null) {
        break missingId;
      }

      id = R.id.tv_continue_risk;
      TextView tvContinueRisk = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueRisk == null) {
        break missingId;
      }

      id = R.id.tv_continue_risk_price_desc;
      TextView tvContinueRiskPriceDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvContinueRiskPriceDesc == null) {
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

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new DialogCampaignFreeTrialCancelRetainUserBinding((ConstraintLayout) rootView,
          cancelClick, clContinueRisk, continueClick, ivBg, tvContinueNoRisk, tvContinueRisk,
          tvContinueRiskPriceDesc, tvTip1, tvTip2);
    }
    // Builds the message from the last id assigned, which is the one whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
