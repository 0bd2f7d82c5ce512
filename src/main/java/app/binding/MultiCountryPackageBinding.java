/*
 * Binds the multi-country package chooser, exposing a confirm button, a monthly LinearLayout, a
 * yearly FrameLayout and twelve text views for labels, prices, recommendations and triangle
 * markers. Only bind is offered, so other code must inflate the layout and pass its root in. bind
 * checks fifteen required children in a fixed order and throws naming the first absent one. It
 * casts the root to LinearLayout only after all fifteen are found.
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

public final class MultiCountryPackageBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final LinearLayout monthlyLayout;

  /**
   * Bound to R.id.layout_package_month_yearly, the only ID here without the multy_country prefix,
   * so renaming IDs in the layout must keep this one in step separately.
   */
  @NonNull
  public final FrameLayout yearlyLayout;

  @NonNull
  public final TextView billedLabel;

  @NonNull
  public final TextView billedMonthLabel;

  @NonNull
  public final TextView pricePerMonth;

  /**
   * Bound to R.id.tv_multy_country_month_price_per_year; both price field names drop the month
   * segment that their IDs carry.
   */
  @NonNull
  public final TextView pricePerYear;

  @NonNull
  public final TextView recommendFavorite;

  @NonNull
  public final TextView recommendMonth;

  @NonNull
  public final TextView recommendSeparator;

  @NonNull
  public final TextView monthTriangleDown;

  @NonNull
  public final TextView purchaseOldPrice;

  /**
   * The three season fields are bound to IDs containing season, not year, even though the
   * container field is named yearlyLayout.
   */
  @NonNull
  public final TextView seasonTriangleDown;

  @NonNull
  public final TextView seasonRecommend;

  @NonNull
  public final TextView seasonRecommendSeparator;

  public MultiCountryPackageBinding(@NonNull LinearLayout rootView,
      @NonNull Button confirmButton, @NonNull LinearLayout monthlyLayout,
      @NonNull FrameLayout yearlyLayout, @NonNull TextView billedLabel,
      @NonNull TextView billedMonthLabel, @NonNull TextView pricePerMonth,
      @NonNull TextView pricePerYear, @NonNull TextView recommendFavorite,
      @NonNull TextView recommendMonth, @NonNull TextView recommendSeparator,
      @NonNull TextView monthTriangleDown, @NonNull TextView purchaseOldPrice,
      @NonNull TextView seasonTriangleDown, @NonNull TextView seasonRecommend,
      @NonNull TextView seasonRecommendSeparator) {
    this.rootView = rootView;
    this.confirmButton = confirmButton;
    this.monthlyLayout = monthlyLayout;
    this.yearlyLayout = yearlyLayout;
    this.billedLabel = billedLabel;
    this.billedMonthLabel = billedMonthLabel;
    this.pricePerMonth = pricePerMonth;
    this.pricePerYear = pricePerYear;
    this.recommendFavorite = recommendFavorite;
    this.recommendMonth = recommendMonth;
    this.recommendSeparator = recommendSeparator;
    this.monthTriangleDown = monthTriangleDown;
    this.purchaseOldPrice = purchaseOldPrice;
    this.seasonTriangleDown = seasonTriangleDown;
    this.seasonRecommend = seasonRecommend;
    this.seasonRecommendSeparator = seasonRecommendSeparator;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Expects an already inflated view whose descendants carry all fifteen IDs; when several are
   * absent, the first in the lookup order below is the one reported.
   */
  @NonNull
  public static MultiCountryPackageBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by name.
    int id;
    // A null lookup breaks out of this labeled block with id still set to the ID just tried. For
    // example, if only tv_multy_country_month_recommend_sep is absent, nine lookups succeed, the
    // tenth breaks and the message names that ID.
    missingId: {
      // Each ID is stored in id before its lookup, so the error path always resolves the ID that
      // actually failed.
      id = R.id.btn_multy_country_month_confirm;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.layout_multy_country_package_month_monthly;
      LinearLayout monthlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (monthlyLayout == null) {
        break missingId;
      }

      id = R.id.layout_package_month_yearly;
      FrameLayout yearlyLayout = ViewBindings.findChildViewById(rootView, id);
      if (yearlyLayout == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_billed_label;
      TextView billedLabel = ViewBindings.findChildViewById(rootView, id);
      if (billedLabel == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_billed_month_label;
      TextView billedMonthLabel = ViewBindings.findChildViewById(rootView, id);
      if (billedMonthLabel == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_month_price_per_month;
      TextView pricePerMonth = ViewBindings.findChildViewById(rootView, id);
      if (pricePerMonth == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_month_price_per_year;
      TextView pricePerYear = ViewBindings.findChildViewById(rootView, id);
      if (pricePerYear == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_month_recommend_favorite;
      TextView recommendFavorite = ViewBindings.findChildViewById(rootView, id);
      if (recommendFavorite == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_month_recommend_month;
      TextView recommendMonth = ViewBindings.findChildViewById(rootView, id);
      if (recommendMonth == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_month_recommend_sep;
      TextView recommendSeparator = ViewBindings.findChildViewById(rootView, id);
      if (recommendSeparator == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_package_month_triangle_down;
      TextView monthTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (monthTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_package_purchase_old_price;
      TextView purchaseOldPrice = ViewBindings.findChildViewById(rootView, id);
      if (purchaseOldPrice == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_package_season_triangle_down;
      TextView seasonTriangleDown = ViewBindings.findChildViewById(rootView, id);
      if (seasonTriangleDown == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_season_recommend_season;
      TextView seasonRecommend = ViewBindings.findChildViewById(rootView, id);
      if (seasonRecommend == null) {
        break missingId;
      }

      id = R.id.tv_multy_country_season_recommend_sep;
      TextView seasonRecommendSeparator = ViewBindings.findChildViewById(rootView, id);
      if (seasonRecommendSeparator == null) {
        break missingId;
      }

      // The root is cast only after every child was found, so a root that is not a LinearLayout
      // throws ClassCastException here instead of the missing-view error.
      return new MultiCountryPackageBinding((LinearLayout) rootView, confirmButton, monthlyLayout,
          yearlyLayout, billedLabel, billedMonthLabel, pricePerMonth, pricePerYear,
          recommendFavorite, recommendMonth, recommendSeparator, monthTriangleDown,
          purchaseOldPrice, seasonTriangleDown, seasonRecommend, seasonRecommendSeparator);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, and the thrown
    // NullPointerException carries that text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
