/*
 * Gives typed references to the five views that layout dialog_sub_upgrade must contain. inflate
 * builds the layout and calls bind, and bind may also be called on an already inflated root. bind
 * throws, naming the first required view it cannot find.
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

public final class SubUpgradeDialogBinding implements ViewBinding {
  /**
   * bind casts the given root to ConstraintLayout, so the layout's root must be of that type.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout flClose;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final LinearLayout llProductContainer;

  @NonNull
  public final TextView tvLockYourNumber;

  @NonNull
  public final TextView tvTip;

  public SubUpgradeDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flClose, @NonNull ImageView ivBg,
      @NonNull LinearLayout llProductContainer, @NonNull TextView tvLockYourNumber,
      @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.flClose = flClose;
    this.ivBg = ivBg;
    this.llProductContainer = llProductContainer;
    this.tvLockYourNumber = tvLockYourNumber;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubUpgradeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubUpgradeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so the returned root is the dialog layout itself. A non-null parent is
    // needed if attachToParent is true, because addView is then called on it.
    View root = inflater.inflate(R.layout.dialog_sub_upgrade, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubUpgradeDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing ends the block and is reported by id.
    int id;
    // id always holds the view being looked up, so after a break it names the missing one. If
    // fl_close and iv_bg exist but ll_product_container does not, the message names
    // ll_product_container.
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

      id = R.id.tv_lock_your_number;
      TextView tvLockYourNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvLockYourNumber == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      TextView tvTip = ViewBindings.findChildViewById(rootView, id);
      if (tvTip == null) {
        break missingId;
      }

      // Reached only after all five lookups found a view.
      return new SubUpgradeDialogBinding((ConstraintLayout) rootView, flClose, ivBg, llProductContainer,
          tvLockYourNumber, tvTip);
    }
    // getResourceName converts the int id to its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
