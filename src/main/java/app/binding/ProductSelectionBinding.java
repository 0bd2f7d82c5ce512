/*
 * Binds a panel rooted in a LinearLayout that holds a Button, three LinearLayouts, a FrameLayout
 * and ten TextViews. There is no inflate method, so callers pass an existing view to bind. bind
 * resolves fifteen required children, each typed as its field. It then either builds the binding
 * or throws with the resource name of the first ID it could not find. All fields are public final
 * and fixed at construction.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

/**
 * Because the class exposes only bind, reusing it across several inflated trees means one binding
 * per tree; the fields cannot be repointed.
 */
public final class ProductSelectionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnStart;

  /**
   * This is the only FrameLayout among the children. It is looked up separately from
   * ll_week_product, so both must exist even if one is nested inside the other.
   */
  @NonNull
  public final FrameLayout flWeeklyContainer;

  @NonNull
  public final LinearLayout llMonthProduct;

  @NonNull
  public final LinearLayout llSeasonProduct;

  @NonNull
  public final LinearLayout llWeekProduct;

  @NonNull
  public final TextView tvMonthDesc;

  @NonNull
  public final TextView tvMonthPrice;

  @NonNull
  public final TextView tvMonthTriangleDown;

  /**
   * The season group has two description views, while the week and month groups have one each, so
   * the season lookups take four steps instead of three.
   */
  @NonNull
  public final TextView tvSeasonDescAfterFreeTrial;

  @NonNull
  public final TextView tvSeasonDescThreeMonths;

  @NonNull
  public final TextView tvSeasonPrice;

  @NonNull
  public final TextView tvSeasonTriangleDown;

  @NonNull
  public final TextView tvWeekDesc;

  @NonNull
  public final TextView tvWeekPrice;

  @NonNull
  public final TextView tvWeekTriangleDown;

  /**
   * Takes sixteen parameters: the root first, then the fifteen children in the same order bind
   * looks them up. Values are stored as given.
   */
  public ProductSelectionBinding(@NonNull LinearLayout rootView, @NonNull Button btnStart,
      @NonNull FrameLayout flWeeklyContainer, @NonNull LinearLayout llMonthProduct,
      @NonNull LinearLayout llSeasonProduct, @NonNull LinearLayout llWeekProduct,
      @NonNull TextView tvMonthDesc, @NonNull TextView tvMonthPrice,
      @NonNull TextView tvMonthTriangleDown, @NonNull TextView tvSeasonDescAfterFreeTrial,
      @NonNull TextView tvSeasonDescThreeMonths, @NonNull TextView tvSeasonPrice,
      @NonNull TextView tvSeasonTriangleDown, @NonNull TextView tvWeekDesc,
      @NonNull TextView tvWeekPrice, @NonNull TextView tvWeekTriangleDown) {
    this.rootView = rootView;
    this.btnStart = btnStart;
    this.flWeeklyContainer = flWeeklyContainer;
    this.llMonthProduct = llMonthProduct;
    this.llSeasonProduct = llSeasonProduct;
    this.llWeekProduct = llWeekProduct;
    this.tvMonthDesc = tvMonthDesc;
    this.tvMonthPrice = tvMonthPrice;
    this.tvMonthTriangleDown = tvMonthTriangleDown;
    this.tvSeasonDescAfterFreeTrial = tvSeasonDescAfterFreeTrial;
    this.tvSeasonDescThreeMonths = tvSeasonDescThreeMonths;
    this.tvSeasonPrice = tvSeasonPrice;
    this.tvSeasonTriangleDown = tvSeasonTriangleDown;
    this.tvWeekDesc = tvWeekDesc;
    this.tvWeekPrice = tvWeekPrice;
    this.tvWeekTriangleDown = tvWeekTriangleDown;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProductSelectionBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its ID.
    int id;
    // Lookups run in field declaration order, which here is also alphabetical by ID. That order
    // decides which ID the error reports.
    missingId: {
      id = R.id.btn_start;
      // A null return jumps past the constructor call. A non-null view of another class is caught
      // instead by the implicit cast on assignment, as ClassCastException.
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.fl_weekly_container;
      FrameLayout flWeeklyContainer = ViewBindings.findChildViewById(rootView, id);
      if (flWeeklyContainer == null) {
        break missingId;
      }

      id = R.id.ll_month_product;
      LinearLayout llMonthProduct = ViewBindings.findChildViewById(rootView, id);
      if (llMonthProduct == null) {
        break missingId;
      }

      id = R.id.ll_season_product;
      LinearLayout llSeasonProduct = ViewBindings.findChildViewById(rootView, id);
      if (llSeasonProduct == null) {
        break missingId;
      }

      id = R.id.ll_week_product;
      LinearLayout llWeekProduct = ViewBindings.findChildViewById(rootView, id);
      if (llWeekProduct == null) {
        break missingId;
      }

      id = R.id.tv_month_desc;
      TextView tvMonthDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthDesc == null) {
        break missingId;
      }

      id = R.id.tv_month_price;
      TextView tvMonthPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthPrice == null) {
        break missingId;
      }

      id = R.id.tv_month_triangle_down;
      TextView tvMonthTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_season_desc_after_free_trial;
      TextView tvSeasonDescAfterFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonDescAfterFreeTrial == null) {
        break missingId;
      }

      id = R.id.tv_season_desc_three_months;
      TextView tvSeasonDescThreeMonths = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonDescThreeMonths == null) {
        break missingId;
      }

      id = R.id.tv_season_price;
      TextView tvSeasonPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonPrice == null) {
        break missingId;
      }

      id = R.id.tv_season_triangle_down;
      TextView tvSeasonTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvSeasonTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_week_desc;
      TextView tvWeekDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekDesc == null) {
        break missingId;
      }

      id = R.id.tv_week_price;
      TextView tvWeekPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekPrice == null) {
        break missingId;
      }

      id = R.id.tv_week_triangle_down;
      TextView tvWeekTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvWeekTriangleDown == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every child was found, so a wrong root
      // type is reported only when all children exist.
      return new ProductSelectionBinding((LinearLayout) rootView, btnStart, flWeeklyContainer,
          llMonthProduct, llSeasonProduct, llWeekProduct, tvMonthDesc, tvMonthPrice,
          tvMonthTriangleDown, tvSeasonDescAfterFreeTrial, tvSeasonDescThreeMonths, tvSeasonPrice,
          tvSeasonTriangleDown, tvWeekDesc, tvWeekPrice, tvWeekTriangleDown);
    }
    // Example: if only tv_week_price is missing, fourteen lookups run and thirteen succeed. id is
    // left at tv_week_price's value, and its full resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws NullPointerException instead of returning null, so callers need no null check on
    // the result but must supply a complete layout.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
