/*
 * Binds the burn-number layout: a burn button, a close icon, two text views and a Lottie animation
 * view under a ConstraintLayout root, plus a contentLayout field. Both inflate overloads end in
 * bind, which looks up the children in order and throws naming the first absent ID. It builds the
 * holder only when all are present.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;

import me.elrania.app.im.core.R;

public final class BurnPhoneNumberBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button burnButton;

  /**
   * Set by bind to the root itself, so contentLayout and rootView are the same ConstraintLayout;
   * no child ID is looked up for it.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ImageView closeIcon;

  @NonNull
  public final TextView burnPhone;

  @NonNull
  public final TextView burnPhoneTip;

  /**
   * The element with R.id.view_burn_anim must be a LottieAnimationView or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LottieAnimationView burnAnimation;

  public BurnPhoneNumberBinding(@NonNull ConstraintLayout rootView, @NonNull Button burnButton,
      @NonNull ConstraintLayout contentLayout, @NonNull ImageView closeIcon,
      @NonNull TextView burnPhone, @NonNull TextView burnPhoneTip,
      @NonNull LottieAnimationView burnAnimation) {
    this.rootView = rootView;
    this.burnButton = burnButton;
    this.contentLayout = contentLayout;
    this.closeIcon = closeIcon;
    this.burnPhone = burnPhone;
    this.burnPhoneTip = burnPhoneTip;
    this.burnAnimation = burnAnimation;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BurnPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BurnPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent only shapes the layout params; when attachToParent is
    // true, parent must be non-null for the addView below.
    View root = inflater.inflate(R.layout.activity_burn_phone_number, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BurnPhoneNumberBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.btn_burn;
      Button burnButton = ViewBindings.findChildViewById(rootView, id);
      if (burnButton == null) {
        break missingId;
      }

      // This cast runs after btn_burn is found but before the other lookups. A root that is not a
      // ConstraintLayout but has a burn button fails here with ClassCastException, while a root
      // missing btn_burn reports that missing ID first.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.iv_close;
      ImageView closeIcon = ViewBindings.findChildViewById(rootView, id);
      if (closeIcon == null) {
        break missingId;
      }

      id = R.id.tv_burn_phone;
      TextView burnPhone = ViewBindings.findChildViewById(rootView, id);
      if (burnPhone == null) {
        break missingId;
      }

      id = R.id.tv_burn_phone_tip;
      TextView burnPhoneTip = ViewBindings.findChildViewById(rootView, id);
      if (burnPhoneTip == null) {
        break missingId;
      }

      id = R.id.view_burn_anim;
      LottieAnimationView burnAnimation = ViewBindings.findChildViewById(rootView, id);
      if (burnAnimation == null) {
        break missingId;
      }

      return new BurnPhoneNumberBinding((ConstraintLayout) rootView, burnButton, contentLayout,
          closeIcon, burnPhone, burnPhoneTip, burnAnimation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
