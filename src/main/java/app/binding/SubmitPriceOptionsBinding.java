/*
 * Gives typed references to the fourteen views a layout must contain: one Button, three
 * LinearLayouts and ten TextViews. The type offers no inflate method, so a caller first obtains an
 * already inflated root and passes it to bind. bind looks up the children in a fixed order and
 * throws, naming the first one absent. Otherwise it builds the binding from the full set, and all
 * fields are final and set once.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class SubmitPriceOptionsBinding implements ViewBinding {
  /**
   * Root passed to bind, where it is cast to LinearLayout. A root of another type fails with a
   * ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnSubmit;

  /**
   * The left side has an extra group, llLeftFt with tvLeftFtTitle and tvLeftFtDesc, besides
   * llLeftNormal. The right side has only llRightNormal.
   */
  @NonNull
  public final LinearLayout llLeftFt;

  @NonNull
  public final LinearLayout llLeftNormal;

  @NonNull
  public final LinearLayout llRightNormal;

  @NonNull
  public final TextView tvLeftFtDesc;

  @NonNull
  public final TextView tvLeftFtTitle;

  @NonNull
  public final TextView tvLeftNormalPeriod;

  @NonNull
  public final TextView tvLeftNormalPrice;

  @NonNull
  public final TextView tvLeftNormalSep;

  /**
   * A TextView, not an image. The left and right sides each have one, plus a period, price and sep
   * TextView.
   */
  @NonNull
  public final TextView tvLeftTriangleDown;

  @NonNull
  public final TextView tvRightNormalPeriod;

  @NonNull
  public final TextView tvRightNormalPrice;

  @NonNull
  public final TextView tvRightNormalSep;

  @NonNull
  public final TextView tvRightTriangleDown;

  /**
   * Assigns the fifteen fields without checks. The non-null guarantee comes from bind, its only
   * caller here.
   */
  public SubmitPriceOptionsBinding(@NonNull LinearLayout rootView, @NonNull Button btnSubmit,
      @NonNull LinearLayout llLeftFt, @NonNull LinearLayout llLeftNormal,
      @NonNull LinearLayout llRightNormal, @NonNull TextView tvLeftFtDesc,
      @NonNull TextView tvLeftFtTitle, @NonNull TextView tvLeftNormalPeriod,
      @NonNull TextView tvLeftNormalPrice, @NonNull TextView tvLeftNormalSep,
      @NonNull TextView tvLeftTriangleDown, @NonNull TextView tvRightNormalPeriod,
      @NonNull TextView tvRightNormalPrice, @NonNull TextView tvRightNormalSep,
      @NonNull TextView tvRightTriangleDown) {
    this.rootView = rootView;
    this.btnSubmit = btnSubmit;
    this.llLeftFt = llLeftFt;
    this.llLeftNormal = llLeftNormal;
    this.llRightNormal = llRightNormal;
    this.tvLeftFtDesc = tvLeftFtDesc;
    this.tvLeftFtTitle = tvLeftFtTitle;
    this.tvLeftNormalPeriod = tvLeftNormalPeriod;
    this.tvLeftNormalPrice = tvLeftNormalPrice;
    this.tvLeftNormalSep = tvLeftNormalSep;
    this.tvLeftTriangleDown = tvLeftTriangleDown;
    this.tvRightNormalPeriod = tvRightNormalPeriod;
    this.tvRightNormalPrice = tvRightNormalPrice;
    this.tvRightNormalSep = tvRightNormalSep;
    this.tvRightTriangleDown = tvRightTriangleDown;
  }

  /**
   * Returns the stored root typed as LinearLayout instead of View.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * The only entry point. The root must already be inflated, and only its descendants are
   * searched.
   */
  @NonNull
  public static SubmitPriceOptionsBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing ends the block and is reported by id.
    int id;
    // id is updated before each lookup, so on a break it identifies the missing view. If
    // btn_submit and ll_left_ft are present but ll_left_normal is not, the message names
    // ll_left_normal and the eleven later lookups never run.
    missingId: {
      id = R.id.btn_submit;
      // null here means the root has no descendant with btn_submit.
      Button btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.ll_left_ft;
      LinearLayout llLeftFt = ViewBindings.findChildViewById(rootView, id);
      if (llLeftFt == null) {
        break missingId;
      }

      id = R.id.ll_left_normal;
      LinearLayout llLeftNormal = ViewBindings.findChildViewById(rootView, id);
      if (llLeftNormal == null) {
        break missingId;
      }

      id = R.id.ll_right_normal;
      LinearLayout llRightNormal = ViewBindings.findChildViewById(rootView, id);
      if (llRightNormal == null) {
        break missingId;
      }

      id = R.id.tv_left_ft_desc;
      TextView tvLeftFtDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftFtDesc == null) {
        break missingId;
      }

      id = R.id.tv_left_ft_title;
      TextView tvLeftFtTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftFtTitle == null) {
        break missingId;
      }

      id = R.id.tv_left_normal_period;
      TextView tvLeftNormalPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftNormalPeriod == null) {
        break missingId;
      }

      id = R.id.tv_left_normal_price;
      TextView tvLeftNormalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftNormalPrice == null) {
        break missingId;
      }

      id = R.id.tv_left_normal_sep;
      TextView tvLeftNormalSep = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftNormalSep == null) {
        break missingId;
      }

      id = R.id.tv_left_triangle_down;
      TextView tvLeftTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvLeftTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_right_normal_period;
      TextView tvRightNormalPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvRightNormalPeriod == null) {
        break missingId;
      }

      id = R.id.tv_right_normal_price;
      TextView tvRightNormalPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRightNormalPrice == null) {
        break missingId;
      }

      id = R.id.tv_right_normal_sep;
      TextView tvRightNormalSep = ViewBindings.findChildViewById(rootView, id);
      if (tvRightNormalSep == null) {
        break missingId;
      }

      // The final lookup: once it passes, all fourteen views are present.
      id = R.id.tv_right_triangle_down;
      TextView tvRightTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvRightTriangleDown == null) {
        break missingId;
      }

      // Arguments go in the constructor's parameter order. Several share a type, so reordering one
      // side without the other would assign views to the wrong fields with no compile error.
      return new SubmitPriceOptionsBinding((LinearLayout) rootView, btnSubmit, llLeftFt,
          llLeftNormal, llRightNormal, tvLeftFtDesc, tvLeftFtTitle, tvLeftNormalPeriod,
          tvLeftNormalPrice, tvLeftNormalSep, tvLeftTriangleDown, tvRightNormalPeriod,
          tvRightNormalPrice, tvRightNormalSep, tvRightTriangleDown);
    }
    // getResourceName gives the full resource name of id for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
