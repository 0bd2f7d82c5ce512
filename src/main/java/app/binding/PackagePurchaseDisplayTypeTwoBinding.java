/*
 * Gives typed references to every view that layout activity_package_purchase_for_display_type_two
 * must contain. inflate builds that layout and passes its root to bind, and bind can also be
 * called alone on a root inflated elsewhere. bind looks up all thirteen required children and
 * throws, naming the first one absent. Otherwise it hands them to the constructor, after which the
 * final fields never change.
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

import me.core.app.im.phonenumberadbuy.numberpackage.campaign.view.FullScreenSurfaceView;
import me.elrania.app.im.core.R;

public final class PackagePurchaseDisplayTypeTwoBinding implements ViewBinding {
  /**
   * The bound layout's own root, returned by getRoot. bind casts the incoming view to
   * ConstraintLayout, so a root of another type fails with a ClassCastException.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnContinue;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final FullScreenSurfaceView surfaceView;

  /**
   * Declared as an ImageView despite the tv prefix, so code using it must treat it as an image,
   * not text.
   */
  @NonNull
  public final ImageView tvClose;

  @NonNull
  public final TextView tvContinue;

  @NonNull
  public final TextView tvNote1;

  @NonNull
  public final TextView tvNote2;

  @NonNull
  public final TextView tvNote3;

  @NonNull
  public final TextView tvNote4;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvPriceInfo;

  @NonNull
  public final TextView tvTermsWithPrivacy;

  @NonNull
  public final TextView tvYourPhoneNumber;

  public PackagePurchaseDisplayTypeTwoBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnContinue, @NonNull ConstraintLayout contentContainer,
      @NonNull FullScreenSurfaceView surfaceView, @NonNull ImageView tvClose,
      @NonNull TextView tvContinue, @NonNull TextView tvNote1, @NonNull TextView tvNote2,
      @NonNull TextView tvNote3, @NonNull TextView tvNote4, @NonNull TextView tvPhoneNumber,
      @NonNull TextView tvPriceInfo, @NonNull TextView tvTermsWithPrivacy,
      @NonNull TextView tvYourPhoneNumber) {
    this.rootView = rootView;
    this.btnContinue = btnContinue;
    this.contentContainer = contentContainer;
    this.surfaceView = surfaceView;
    this.tvClose = tvClose;
    this.tvContinue = tvContinue;
    this.tvNote1 = tvNote1;
    this.tvNote2 = tvNote2;
    this.tvNote3 = tvNote3;
    this.tvNote4 = tvNote4;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvPriceInfo = tvPriceInfo;
    this.tvTermsWithPrivacy = tvTermsWithPrivacy;
    this.tvYourPhoneNumber = tvYourPhoneNumber;
  }

  /**
   * Narrows the ViewBinding return type so callers get the ConstraintLayout without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseDisplayTypeTwoBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout's root is built without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseDisplayTypeTwoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here, so the parent only supplies layout params and the returned
    // view is the layout's root, not the parent. Attaching is done by the explicit addView below,
    // which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_display_type_two, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseDisplayTypeTwoBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing ends the block and is reported by id.
    int id;
    // id is written before each lookup, so after a break it still holds the absent view's id. For
    // example, if btn_continue and content_container are found but surface_view is not, id is
    // R.id.surface_view and the ten later views are not searched.
    missingId: {
      id = R.id.btn_continue;
      // findChildViewById searches below the root, not the root itself, and yields null when no
      // descendant has the id.
      Button btnContinue = ViewBindings.findChildViewById(rootView, id);
      if (btnContinue == null) {
        break missingId;
      }

      id = R.id.content_container;
      ConstraintLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.surface_view;
      FullScreenSurfaceView surfaceView = ViewBindings.findChildViewById(rootView, id);
      if (surfaceView == null) {
        break missingId;
      }

      id = R.id.tv_close;
      ImageView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_continue;
      TextView tvContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvContinue == null) {
        break missingId;
      }

      id = R.id.tv_note1;
      TextView tvNote1 = ViewBindings.findChildViewById(rootView, id);
      if (tvNote1 == null) {
        break missingId;
      }

      id = R.id.tv_note2;
      TextView tvNote2 = ViewBindings.findChildViewById(rootView, id);
      if (tvNote2 == null) {
        break missingId;
      }

      id = R.id.tv_note3;
      TextView tvNote3 = ViewBindings.findChildViewById(rootView, id);
      if (tvNote3 == null) {
        break missingId;
      }

      id = R.id.tv_note4;
      TextView tvNote4 = ViewBindings.findChildViewById(rootView, id);
      if (tvNote4 == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_price_info;
      TextView tvPriceInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceInfo == null) {
        break missingId;
      }

      id = R.id.tv_terms_with_privacy;
      TextView tvTermsWithPrivacy = ViewBindings.findChildViewById(rootView, id);
      if (tvTermsWithPrivacy == null) {
        break missingId;
      }

      id = R.id.tv_your_phone_number;
      TextView tvYourPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvYourPhoneNumber == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view.
      return new PackagePurchaseDisplayTypeTwoBinding((ConstraintLayout) rootView, btnContinue,
          contentContainer, surfaceView, tvClose, tvContinue, tvNote1, tvNote2, tvNote3, tvNote4,
          tvPhoneNumber, tvPriceInfo, tvTermsWithPrivacy, tvYourPhoneNumber);
    }
    // getResourceName turns the int id into its full name, of the form package:id/entry, so the
    // message says which entry is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
