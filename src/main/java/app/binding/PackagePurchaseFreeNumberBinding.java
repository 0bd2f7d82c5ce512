/*
 * Gives typed references to the eighteen views that layout
 * activity_package_purchase_for_free_number must contain, among them a LimitedTimeCountDownView
 * and a NestedScrollView. Either inflate creates the layout and forwards its root to bind, or bind
 * is used on a view inflated elsewhere. bind checks the children one at a time in a fixed order
 * and throws, naming the first one absent. Otherwise it passes the full set to the constructor,
 * and the fields are final and set only there.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.core.app.im.phonenumberadbuy.numberpackage.campaign.view.LimitedTimeCountDownView;
import me.elrania.app.im.core.R;

public final class PackagePurchaseFreeNumberBinding implements ViewBinding {
  /**
   * Root of the bound layout. It must be a ConstraintLayout, since bind casts the given view to
   * that type when building the binding.
   */
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnGoPremium;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivImgLeftBottom;

  @NonNull
  public final ImageView ivImgLeftTop;

  @NonNull
  public final ImageView ivImgRightBottom;

  @NonNull
  public final ImageView ivImgRightTop;

  /**
   * Views nested inside this scroll view are still found by bind, because the lookup walks every
   * descendant of the root.
   */
  @NonNull
  public final NestedScrollView layoutContent;

  @NonNull
  public final LinearLayout llNote;

  @NonNull
  public final TextView tvCountOff;

  @NonNull
  public final TextView tvLimitedTimeOffer;

  @NonNull
  public final TextView tvNow;

  @NonNull
  public final TextView tvOriginPrice;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvPolicy;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvPriceTip;

  @NonNull
  public final TextView tvService;

  /**
   * Typed as the project's LimitedTimeCountDownView, so callers can use its own methods without
   * casting.
   */
  @NonNull
  public final LimitedTimeCountDownView viewLimitedTimeCountDown;

  /**
   * Assigns the nineteen fields in parameter order and checks none of them. bind is the path that
   * guarantees they are all non-null.
   */
  public PackagePurchaseFreeNumberBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnGoPremium, @NonNull ImageView ivBack, @NonNull ImageView ivImgLeftBottom,
      @NonNull ImageView ivImgLeftTop, @NonNull ImageView ivImgRightBottom,
      @NonNull ImageView ivImgRightTop, @NonNull NestedScrollView layoutContent,
      @NonNull LinearLayout llNote, @NonNull TextView tvCountOff,
      @NonNull TextView tvLimitedTimeOffer, @NonNull TextView tvNow, @NonNull TextView tvOriginPrice,
      @NonNull TextView tvPeriod, @NonNull TextView tvPolicy, @NonNull TextView tvPrice,
      @NonNull TextView tvPriceTip, @NonNull TextView tvService,
      @NonNull LimitedTimeCountDownView viewLimitedTimeCountDown) {
    this.rootView = rootView;
    this.btnGoPremium = btnGoPremium;
    this.ivBack = ivBack;
    this.ivImgLeftBottom = ivImgLeftBottom;
    this.ivImgLeftTop = ivImgLeftTop;
    this.ivImgRightBottom = ivImgRightBottom;
    this.ivImgRightTop = ivImgRightTop;
    this.layoutContent = layoutContent;
    this.llNote = llNote;
    this.tvCountOff = tvCountOff;
    this.tvLimitedTimeOffer = tvLimitedTimeOffer;
    this.tvNow = tvNow;
    this.tvOriginPrice = tvOriginPrice;
    this.tvPeriod = tvPeriod;
    this.tvPolicy = tvPolicy;
    this.tvPrice = tvPrice;
    this.tvPriceTip = tvPriceTip;
    this.tvService = tvService;
    this.viewLimitedTimeCountDown = viewLimitedTimeCountDown;
  }

  /**
   * Covariant override of ViewBinding.getRoot that returns the ConstraintLayout stored at
   * construction.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseFreeNumberBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseFreeNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false on purpose. With true, inflate would return the parent instead of the
    // layout's root, and bind would search and cast the wrong view. A given parent still supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_free_number, parent, false);
    // Attaching by hand needs a non-null parent when attachToParent is true, otherwise addView is
    // called on null.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment, so if a required child is missing, the root has already
    // been added to the parent when the exception is thrown.
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseFreeNumberBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing ends the block and is reported by id.
    int id;
    // Each lookup sets id first, so leaving the block by a break leaves id pointing at the view
    // not found. A layout lacking both tv_now and tv_price reports only tv_now, since it is
    // checked earlier and the block ends there.
    missingId: {
      id = R.id.btn_go_premium;
      // A null result means the root has no descendant with this id, which triggers the break.
      Button btnGoPremium = ViewBindings.findChildViewById(rootView, id);
      if (btnGoPremium == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_img_left_bottom;
      ImageView ivImgLeftBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivImgLeftBottom == null) {
        break missingId;
      }

      id = R.id.iv_img_left_top;
      ImageView ivImgLeftTop = ViewBindings.findChildViewById(rootView, id);
      if (ivImgLeftTop == null) {
        break missingId;
      }

      id = R.id.iv_img_right_bottom;
      ImageView ivImgRightBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivImgRightBottom == null) {
        break missingId;
      }

      id = R.id.iv_img_right_top;
      ImageView ivImgRightTop = ViewBindings.findChildViewById(rootView, id);
      if (ivImgRightTop == null) {
        break missingId;
      }

      id = R.id.layout_content;
      NestedScrollView layoutContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutContent == null) {
        break missingId;
      }

      id = R.id.ll_note;
      LinearLayout llNote = ViewBindings.findChildViewById(rootView, id);
      if (llNote == null) {
        break missingId;
      }

      id = R.id.tv_count_off;
      TextView tvCountOff = ViewBindings.findChildViewById(rootView, id);
      if (tvCountOff == null) {
        break missingId;
      }

      id = R.id.tv_limited_time_offer;
      TextView tvLimitedTimeOffer = ViewBindings.findChildViewById(rootView, id);
      if (tvLimitedTimeOffer == null) {
        break missingId;
      }

      id = R.id.tv_now;
      TextView tvNow = ViewBindings.findChildViewById(rootView, id);
      if (tvNow == null) {
        break missingId;
      }

      id = R.id.tv_origin_price;
      TextView tvOriginPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvOriginPrice == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tv_policy;
      TextView tvPolicy = ViewBindings.findChildViewById(rootView, id);
      if (tvPolicy == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_price_tip;
      TextView tvPriceTip = ViewBindings.findChildViewById(rootView, id);
      if (tvPriceTip == null) {
        break missingId;
      }

      id = R.id.tv_service;
      TextView tvService = ViewBindings.findChildViewById(rootView, id);
      if (tvService == null) {
        break missingId;
      }

      id = R.id.view_limited_time_count_down;
      // The last check: passing it means all eighteen views were found.
      LimitedTimeCountDownView viewLimitedTimeCountDown = ViewBindings.findChildViewById(rootView, id);
      if (viewLimitedTimeCountDown == null) {
        break missingId;
      }

      // The cast is unchecked and relies on the root really being a ConstraintLayout.
      return new PackagePurchaseFreeNumberBinding((ConstraintLayout) rootView, btnGoPremium, ivBack,
          ivImgLeftBottom, ivImgLeftTop, ivImgRightBottom, ivImgRightTop, layoutContent, llNote,
          tvCountOff, tvLimitedTimeOffer, tvNow, tvOriginPrice, tvPeriod, tvPolicy, tvPrice, tvPriceTip,
          tvService, viewLimitedTimeCountDown);
    }
    // Runs only after a break. getResourceName makes the message carry the resource name rather
    // than the bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
