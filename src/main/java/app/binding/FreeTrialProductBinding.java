/*
 * Holds direct references to the views of a panel rooted in a LinearLayout. There is no inflate
 * method, so callers must pass an already inflated view to bind. bind looks up ten required
 * children by ID and stops at the first one that is absent. When all ten are found, it hands them
 * to the constructor, which only stores them, and getRoot returns the same LinearLayout that was
 * passed to bind.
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
 * Every field is public final and assigned once, so a binding stays tied to the view tree it was
 * built from; a different tree needs its own bind call.
 */
public final class FreeTrialProductBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnStartFreeTrial;

  @NonNull
  public final LinearLayout llMonthRecommendFreeTrialProduct;

  /**
   * This field is typed FrameLayout. The assignment in bind carries an implicit cast, so it throws
   * ClassCastException if the view with ll_month_recommend_month_product is another class.
   */
  @NonNull
  public final FrameLayout llMonthRecommendMonthProduct;

  @NonNull
  public final TextView tvMonthRMonth;

  @NonNull
  public final TextView tvMonthRSep;

  @NonNull
  public final TextView tvMonthRecommendFreeTrialDesc;

  @NonNull
  public final TextView tvMonthRecommendFreeTrialTitle;

  @NonNull
  public final TextView tvMonthRecommendFreeTrialTriangleDown;

  @NonNull
  public final TextView tvMonthRecommendMonthTriangleDown;

  @NonNull
  public final TextView tvPricePerMonth;

  public FreeTrialProductBinding(@NonNull LinearLayout rootView, @NonNull Button btnStartFreeTrial,
      @NonNull LinearLayout llMonthRecommendFreeTrialProduct,
      @NonNull FrameLayout llMonthRecommendMonthProduct, @NonNull TextView tvMonthRMonth,
      @NonNull TextView tvMonthRSep, @NonNull TextView tvMonthRecommendFreeTrialDesc,
      @NonNull TextView tvMonthRecommendFreeTrialTitle,
      @NonNull TextView tvMonthRecommendFreeTrialTriangleDown,
      @NonNull TextView tvMonthRecommendMonthTriangleDown, @NonNull TextView tvPricePerMonth) {
    this.rootView = rootView;
    this.btnStartFreeTrial = btnStartFreeTrial;
    this.llMonthRecommendFreeTrialProduct = llMonthRecommendFreeTrialProduct;
    this.llMonthRecommendMonthProduct = llMonthRecommendMonthProduct;
    this.tvMonthRMonth = tvMonthRMonth;
    this.tvMonthRSep = tvMonthRSep;
    this.tvMonthRecommendFreeTrialDesc = tvMonthRecommendFreeTrialDesc;
    this.tvMonthRecommendFreeTrialTitle = tvMonthRecommendFreeTrialTitle;
    this.tvMonthRecommendFreeTrialTriangleDown = tvMonthRecommendFreeTrialTriangleDown;
    this.tvMonthRecommendMonthTriangleDown = tvMonthRecommendMonthTriangleDown;
    this.tvPricePerMonth = tvPricePerMonth;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeTrialProductBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its ID.
    int id;
    // The labeled block gives every lookup one shared exit. A null result breaks to the code after
    // the block, where id still holds the ID that was being searched for.
    missingId: {
      id = R.id.btn_start_free_trial;
      // findChildViewById is generic, so the assignment to Button carries an implicit cast. A view
      // of the wrong class under this ID throws ClassCastException here instead of taking the
      // missing-view path.
      Button btnStartFreeTrial = ViewBindings.findChildViewById(rootView, id);
      if (btnStartFreeTrial == null) {
        break missingId;
      }

      id = R.id.ll_month_recommend_free_trial_product;
      LinearLayout llMonthRecommendFreeTrialProduct = ViewBindings.findChildViewById(rootView, id);
      if (llMonthRecommendFreeTrialProduct == null) {
        break missingId;
      }

      id = R.id.ll_month_recommend_month_product;
      FrameLayout llMonthRecommendMonthProduct = ViewBindings.findChildViewById(rootView, id);
      if (llMonthRecommendMonthProduct == null) {
        break missingId;
      }

      id = R.id.tv_month_r_month;
      TextView tvMonthRMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthRMonth == null) {
        break missingId;
      }

      id = R.id.tv_month_r_sep;
      TextView tvMonthRSep = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthRSep == null) {
        break missingId;
      }

      id = R.id.tv_month_recommend_free_trial_desc;
      TextView tvMonthRecommendFreeTrialDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthRecommendFreeTrialDesc == null) {
        break missingId;
      }

      id = R.id.tv_month_recommend_free_trial_title;
      TextView tvMonthRecommendFreeTrialTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthRecommendFreeTrialTitle == null) {
        break missingId;
      }

      id = R.id.tv_month_recommend_free_trial_triangle_down;
      TextView tvMonthRecommendFreeTrialTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthRecommendFreeTrialTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_month_recommend_month_triangle_down;
      TextView tvMonthRecommendMonthTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthRecommendMonthTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_price_per_month;
      TextView tvPricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvPricePerMonth == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast assumes the passed root itself is a
      // LinearLayout and throws ClassCastException otherwise.
      return new FreeTrialProductBinding((LinearLayout) rootView, btnStartFreeTrial,
          llMonthRecommendFreeTrialProduct, llMonthRecommendMonthProduct, tvMonthRMonth, tvMonthRSep,
          tvMonthRecommendFreeTrialDesc, tvMonthRecommendFreeTrialTitle,
          tvMonthRecommendFreeTrialTriangleDown, tvMonthRecommendMonthTriangleDown,
          tvPricePerMonth);
    }
    // getResourceName turns the numeric ID into its package:type/entry name for the message. For
    // example, if only tv_month_r_sep is absent, the four earlier lookups pass and the message
    // names that ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
