/*
 * Binds the dialog_ft_plan_sub_upgrade layout, giving typed access to a close frame, a background
 * image, a product container and a tip text under a ConstraintLayout root. inflate builds the tree
 * and passes it to bind. bind looks up the four children by ID in that order and throws on the
 * first absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DialogFtPlanSubUpgradeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flClose;

  @NonNull
  public final ImageView ivBg;

  /**
   * bind checks only that this container exists; its children are not looked up or bound here.
   */
  @NonNull
  public final LinearLayout llProductContainer;

  @NonNull
  public final TextView tvTip;

  public DialogFtPlanSubUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flClose, @NonNull ImageView ivBg,
      @NonNull LinearLayout llProductContainer, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.flClose = flClose;
    this.ivBg = ivBg;
    this.llProductContainer = llProductContainer;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFtPlanSubUpgradeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, LayoutInflater builds no layout params for the root, so layout_
    // attributes set on the root in XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFtPlanSubUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_ft_plan_sub_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFtPlanSubUpgradeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first null breaks out with id still set to the ID that
    // failed.
    missingId: {
      id = R.id.fl_close;
      FrameLayout flClose = ViewBindings.findChildViewById(rootView, id);
      if (flClose == null) {
        break missingId;
      }

      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.ll_product_container;
      LinearLayout llProductContainer = ViewBindings.findChildViewById(rootView, id);
      if (llProductContainer == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Reached only when all four lookups returned non-null. The cast to ConstraintLayout throws
      // if the root has another type.
      return new DialogFtPlanSubUpgradeBinding((ConstraintLayout) rootView, flClose, ivBg,
          llProductContainer, tvTip);
    }
    // Example: a layout lacking tv_tip passes the first three lookups, then breaks with id equal
    // to R.id.tv_tip, so the message ends with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
