/*
 * Binds the activity_pay_phone_number screen, whose LinearLayout root holds a ScrollView, four
 * item rows built from ConstraintLayouts, their text views, five line views and an included back
 * bar. The flow matches the other view bindings: inflate feeds bind, bind finds forty-one child
 * views in a fixed order, and the constructor stores each one in a public final field. A single
 * absent id aborts the whole bind, so callers never get a partly filled object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PayPhoneNumberBinding implements ViewBinding {
  /**
   * The root passed to bind, cast to LinearLayout; getRoot returns this exact instance, so it is
   * the view callers attach to a window or parent.
   */
  @NonNull
  public final LinearLayout rootView;

  /**
   * Both buttons are plain Button references; this binding attaches no listeners, so click
   * handling must be set up by the code that owns it.
   */
  @NonNull
  public final Button btnPurchaseText;

  @NonNull
  public final Button btnStartPay;

  /**
   * A LinearLayout with the id content, stored under that name; it is looked up under the root, so
   * it is a separate view from rootView even though both are LinearLayouts.
   */
  @NonNull
  public final LinearLayout content;

  /**
   * The five image views keep their layout ids as field names; the binding only stores them and
   * sets no images.
   */
  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView4;

  @NonNull
  public final ImageView imageView5;

  @NonNull
  public final ImageView imageView6;

  @NonNull
  public final ImageView imageView7;

  /**
   * The four item rows are ConstraintLayouts, so any click or selected state must be applied to
   * these containers by the caller.
   */
  @NonNull
  public final ConstraintLayout itemCashPayment;

  @NonNull
  public final ConstraintLayout itemCreditPayment;

  @NonNull
  public final ConstraintLayout itemSubscribeMonth;

  @NonNull
  public final ConstraintLayout itemSubscribeYearOrSeason;

  /**
   * These two containers are held apart from the item rows; the binding never changes their
   * visibility, so which one shows is decided elsewhere.
   */
  @NonNull
  public final ConstraintLayout layoutEmptyPayMethod;

  @NonNull
  public final ConstraintLayout layoutPurchase500CreditForFreeNumber;

  /**
   * The five line views are typed only as View, so each can be any view class in the layout
   * without changing this binding.
   */
  @NonNull
  public final View line1;

  @NonNull
  public final View line2;

  @NonNull
  public final View line3;

  @NonNull
  public final View line4;

  @NonNull
  public final View line5;

  /**
   * priceItemsContainer and the item rows are each looked up from the root on their own, so the
   * binding does not check that the rows are nested inside this container.
   */
  @NonNull
  public final ConstraintLayout priceItemsContainer;

  @NonNull
  public final TextView privateBuyNoteTip;

  /**
   * relativeLayout2 and svContainer keep their ids as names; svContainer is a ScrollView, so
   * scrolling it from code goes through this field.
   */
  @NonNull
  public final RelativeLayout relativeLayout2;

  @NonNull
  public final ScrollView svContainer;

  /**
   * The six textViewN fields keep their ids as names and follow the string order of those ids,
   * which is why textView4 and textView6 come after textView14.
   */
  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView12;

  @NonNull
  public final TextView textView13;

  @NonNull
  public final TextView textView14;

  @NonNull
  public final TextView textView4;

  @NonNull
  public final TextView textView6;

  /**
   * The tv fields hold the texts of the item rows; the binding keeps only the references, and
   * filling in prices and descriptions is left to the caller.
   */
  @NonNull
  public final TextView tvCreditPriceDesc;

  @NonNull
  public final TextView tvDescriptionCashPay;

  @NonNull
  public final TextView tvDescriptionSubMonth;

  @NonNull
  public final TextView tvDescriptionSubYearOrSeason;

  @NonNull
  public final TextView tvDollarsCashPayment;

  @NonNull
  public final TextView tvDollarsPerMonthSubMonth;

  @NonNull
  public final TextView tvDollarsPerMonthSubYearOrSeason;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvSaveTipSubYearOrSeason;

  @NonNull
  public final TextView tvTipForGettingFreeNumber;

  /**
   * tvTobeReplaceCountryName keeps its name as it stands; like the other text fields it is only a
   * reference here.
   */
  @NonNull
  public final TextView tvTobeReplaceCountryName;

  /**
   * viewBack is typed as the included layout's own binding, so the back bar's children are reached
   * as fields of viewBack rather than through a raw View.
   */
  @NonNull
  public final BackBarBinding viewBack;

  /**
   * Every argument is stored unchanged and the constructor does no lookup or check of its own, so
   * calling it directly skips the missing-view check that bind performs.
   */
  public PayPhoneNumberBinding(@NonNull LinearLayout rootView, @NonNull Button btnPurchaseText,
      @NonNull Button btnStartPay, @NonNull LinearLayout content, @NonNull ImageView imageView15,
      @NonNull ImageView imageView4, @NonNull ImageView imageView5, @NonNull ImageView imageView6,
      @NonNull ImageView imageView7, @NonNull ConstraintLayout itemCashPayment,
      @NonNull ConstraintLayout itemCreditPayment, @NonNull ConstraintLayout itemSubscribeMonth,
      @NonNull ConstraintLayout itemSubscribeYearOrSeason,
      @NonNull ConstraintLayout layoutEmptyPayMethod,
      @NonNull ConstraintLayout layoutPurchase500CreditForFreeNumber, @NonNull View line1,
      @NonNull View line2, @NonNull View line3, @NonNull View line4, @NonNull View line5,
      @NonNull ConstraintLayout priceItemsContainer, @NonNull TextView privateBuyNoteTip,
      @NonNull RelativeLayout relativeLayout2, @NonNull ScrollView svContainer,
      @NonNull TextView textView10, @NonNull TextView textView12, @NonNull TextView textView13,
      @NonNull TextView textView14, @NonNull TextView textView4, @NonNull TextView textView6,
      @NonNull TextView tvCreditPriceDesc, @NonNull TextView tvDescriptionCashPay,
      @NonNull TextView tvDescriptionSubMonth, @NonNull TextView tvDescriptionSubYearOrSeason,
      @NonNull TextView tvDollarsCashPayment, @NonNull TextView tvDollarsPerMonthSubMonth,
      @NonNull TextView tvDollarsPerMonthSubYearOrSeason, @NonNull TextView tvPhoneNumber,
      @NonNull TextView tvSaveTipSubYearOrSeason, @NonNull TextView tvTipForGettingFreeNumber,
      @NonNull TextView tvTobeReplaceCountryName, @NonNull BackBarBinding viewBack) {
    this.rootView = rootView;
    this.btnPurchaseText = btnPurchaseText;
    this.btnStartPay = btnStartPay;
    this.content = content;
    this.imageView15 = imageView15;
    this.imageView4 = imageView4;
    this.imageView5 = imageView5;
    this.imageView6 = imageView6;
    this.imageView7 = imageView7;
    this.itemCashPayment = itemCashPayment;
    this.itemCreditPayment = itemCreditPayment;
    this.itemSubscribeMonth = itemSubscribeMonth;
    this.itemSubscribeYearOrSeason = itemSubscribeYearOrSeason;
    this.layoutEmptyPayMethod = layoutEmptyPayMethod;
    this.layoutPurchase500CreditForFreeNumber = layoutPurchase500CreditForFreeNumber;
    this.line1 = line1;
    this.line2 = line2;
    this.line3 = line3;
    this.line4 = line4;
    this.line5 = line5;
    this.priceItemsContainer = priceItemsContainer;
    this.privateBuyNoteTip = privateBuyNoteTip;
    this.relativeLayout2 = relativeLayout2;
    this.svContainer = svContainer;
    this.textView10 = textView10;
    this.textView12 = textView12;
    this.textView13 = textView13;
    this.textView14 = textView14;
    this.textView4 = textView4;
    this.textView6 = textView6;
    this.tvCreditPriceDesc = tvCreditPriceDesc;
    this.tvDescriptionCashPay = tvDescriptionCashPay;
    this.tvDescriptionSubMonth = tvDescriptionSubMonth;
    this.tvDescriptionSubYearOrSeason = tvDescriptionSubYearOrSeason;
    this.tvDollarsCashPayment = tvDollarsCashPayment;
    this.tvDollarsPerMonthSubMonth = tvDollarsPerMonthSubMonth;
    this.tvDollarsPerMonthSubYearOrSeason = tvDollarsPerMonthSubYearOrSeason;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvSaveTipSubYearOrSeason = tvSaveTipSubYearOrSeason;
    this.tvTipForGettingFreeNumber = tvTipForGettingFreeNumber;
    this.tvTobeReplaceCountryName = tvTobeReplaceCountryName;
    this.viewBack = viewBack;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PayPhoneNumberBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PayPhoneNumberBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is supplied only so the root gets matching layout params; the inflater is told
    // not to attach, and the lines below attach on request.
    View root = inflater.inflate(R.layout.activity_pay_phone_number, parent, false);
    // Calling with attachToParent true and a null parent fails at addView, so any caller that asks
    // for attachment must supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PayPhoneNumberBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by name.
    int id;
    // Lookups run in field order, so when several views are missing the one reported is the
    // earliest here: with both btn_start_pay and tv_phone_number absent, the message names
    // btn_start_pay.
    missingId: {
      id = R.id.btn_purchase_text;
      Button btnPurchaseText = ViewBindings.findChildViewById(rootView, id);
      if (btnPurchaseText == null) {
        break missingId;
      }

      id = R.id.btn_start_pay;
      Button btnStartPay = ViewBindings.findChildViewById(rootView, id);
      if (btnStartPay == null) {
        break missingId;
      }

      id = R.id.content;
      LinearLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.imageView15;
      ImageView imageView15 = ViewBindings.findChildViewById(rootView, id);
      if (imageView15 == null) {
        break missingId;
      }

      id = R.id.imageView4;
      ImageView imageView4 = ViewBindings.findChildViewById(rootView, id);
      if (imageView4 == null) {
        break missingId;
      }

      id = R.id.imageView5;
      ImageView imageView5 = ViewBindings.findChildViewById(rootView, id);
      if (imageView5 == null) {
        break missingId;
      }

      id = R.id.imageView6;
      ImageView imageView6 = ViewBindings.findChildViewById(rootView, id);
      if (imageView6 == null) {
        break missingId;
      }

      id = R.id.imageView7;
      ImageView imageView7 = ViewBindings.findChildViewById(rootView, id);
      if (imageView7 == null) {
        break missingId;
      }

      id = R.id.item_cash_payment;
      ConstraintLayout itemCashPayment = ViewBindings.findChildViewById(rootView, id);
      if (itemCashPayment == null) {
        break missingId;
      }

      id = R.id.item_credit_payment;
      ConstraintLayout itemCreditPayment = ViewBindings.findChildViewById(rootView, id);
      if (itemCreditPayment == null) {
        break missingId;
      }

      id = R.id.item_subscribe_month;
      ConstraintLayout itemSubscribeMonth = ViewBindings.findChildViewById(rootView, id);
      if (itemSubscribeMonth == null) {
        break missingId;
      }

      id = R.id.item_subscribe_year_or_season;
      ConstraintLayout itemSubscribeYearOrSeason = ViewBindings.findChildViewById(rootView, id);
      if (itemSubscribeYearOrSeason == null) {
        break missingId;
      }

      id = R.id.layout_empty_pay_method;
      ConstraintLayout layoutEmptyPayMethod = ViewBindings.findChildViewById(rootView, id);
      if (layoutEmptyPayMethod == null) {
        break missingId;
      }

      id = R.id.layout_purchase_500_credit_for_free_number;
      ConstraintLayout layoutPurchase500CreditForFreeNumber = ViewBindings.findChildViewById(rootView, id);
      if (layoutPurchase500CreditForFreeNumber == null) {
        break missingId;
      }

      // The lines are fetched as plain Views, so the lookup accepts whatever view class carries
      // each line id.
      id = R.id.line1;
      View line1 = ViewBindings.findChildViewById(rootView, id);
      if (line1 == null) {
        break missingId;
      }

      id = R.id.line2;
      View line2 = ViewBindings.findChildViewById(rootView, id);
      if (line2 == null) {
        break missingId;
      }

      id = R.id.line3;
      View line3 = ViewBindings.findChildViewById(rootView, id);
      if (line3 == null) {
        break missingId;
      }

      id = R.id.line4;
      View line4 = ViewBindings.findChildViewById(rootView, id);
      if (line4 == null) {
        break missingId;
      }

      id = R.id.line5;
      View line5 = ViewBindings.findChildViewById(rootView, id);
      if (line5 == null) {
        break missingId;
      }

      id = R.id.price_items_container;
      ConstraintLayout priceItemsContainer = ViewBindings.findChildViewById(rootView, id);
      if (priceItemsContainer == null) {
        break missingId;
      }

      id = R.id.private_buy_note_tip;
      TextView privateBuyNoteTip = ViewBindings.findChildViewById(rootView, id);
      if (privateBuyNoteTip == null) {
        break missingId;
      }

      id = R.id.relativeLayout2;
      RelativeLayout relativeLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout2 == null) {
        break missingId;
      }

      id = R.id.sv_container;
      ScrollView svContainer = ViewBindings.findChildViewById(rootView, id);
      if (svContainer == null) {
        break missingId;
      }

      id = R.id.textView10;
      TextView textView10 = ViewBindings.findChildViewById(rootView, id);
      if (textView10 == null) {
        break missingId;
      }

      id = R.id.textView12;
      TextView textView12 = ViewBindings.findChildViewById(rootView, id);
      if (textView12 == null) {
        break missingId;
      }

      id = R.id.textView13;
      TextView textView13 = ViewBindings.findChildViewById(rootView, id);
      if (textView13 == null) {
        break missingId;
      }

      id = R.id.textView14;
      TextView textView14 = ViewBindings.findChildViewById(rootView, id);
      if (textView14 == null) {
        break missingId;
      }

      id = R.id.textView4;
      TextView textView4 = ViewBindings.findChildViewById(rootView, id);
      if (textView4 == null) {
        break missingId;
      }

      id = R.id.textView6;
      TextView textView6 = ViewBindings.findChildViewById(rootView, id);
      if (textView6 == null) {
        break missingId;
      }

      id = R.id.tv_credit_price_desc;
      TextView tvCreditPriceDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvCreditPriceDesc == null) {
        break missingId;
      }

      id = R.id.tv_description_cash_pay;
      TextView tvDescriptionCashPay = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionCashPay == null) {
        break missingId;
      }

      id = R.id.tv_description_sub_month;
      TextView tvDescriptionSubMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionSubMonth == null) {
        break missingId;
      }

      id = R.id.tv_description_sub_year_or_season;
      TextView tvDescriptionSubYearOrSeason = ViewBindings.findChildViewById(rootView, id);
      if (tvDescriptionSubYearOrSeason == null) {
        break missingId;
      }

      id = R.id.tv_dollars_cash_payment;
      TextView tvDollarsCashPayment = ViewBindings.findChildViewById(rootView, id);
      if (tvDollarsCashPayment == null) {
        break missingId;
      }

      id = R.id.tv_dollars_per_month_sub_month;
      TextView tvDollarsPerMonthSubMonth = ViewBindings.findChildViewById(rootView, id);
      if (tvDollarsPerMonthSubMonth == null) {
        break missingId;
      }

      id = R.id.tv_dollars_per_month_sub_year_or_season;
      TextView tvDollarsPerMonthSubYearOrSeason = ViewBindings.findChildViewById(rootView, id);
      if (tvDollarsPerMonthSubYearOrSeason == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_save_tip_sub_year_or_season;
      TextView tvSaveTipSubYearOrSeason = ViewBindings.findChildViewById(rootView, id);
      if (tvSaveTipSubYearOrSeason == null) {
        break missingId;
      }

      id = R.id.tv_tip_for_getting_free_number;
      TextView tvTipForGettingFreeNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvTipForGettingFreeNumber == null) {
        break missingId;
      }

      id = R.id.tv_tobe_replace_country_name;
      TextView tvTobeReplaceCountryName = ViewBindings.findChildViewById(rootView, id);
      if (tvTobeReplaceCountryName == null) {
        break missingId;
      }

      // The back bar is checked last; only after the forty lookups above succeed is its view
      // handed to BackBarBinding.bind.
      id = R.id.view_back;
      View viewBack = ViewBindings.findChildViewById(rootView, id);
      if (viewBack == null) {
        break missingId;
      }
      BackBarBinding binding_viewBack = BackBarBinding.bind(viewBack);

      // The cast to LinearLayout runs only once every lookup has succeeded; a root of another type
      // fails here with ClassCastException rather than with a missing-id message.
      return new PayPhoneNumberBinding((LinearLayout) rootView, btnPurchaseText, btnStartPay,
          content, imageView15, imageView4, imageView5, imageView6, imageView7, itemCashPayment,
          itemCreditPayment, itemSubscribeMonth, itemSubscribeYearOrSeason, layoutEmptyPayMethod,
          layoutPurchase500CreditForFreeNumber, line1, line2, line3, line4, line5,
          priceItemsContainer, privateBuyNoteTip, relativeLayout2, svContainer, textView10,
          textView12, textView13, textView14, textView4, textView6, tvCreditPriceDesc,
          tvDescriptionCashPay, tvDescriptionSubMonth, tvDescriptionSubYearOrSeason,
          tvDollarsCashPayment, tvDollarsPerMonthSubMonth, tvDollarsPerMonthSubYearOrSeason,
          tvPhoneNumber, tvSaveTipSubYearOrSeason, tvTipForGettingFreeNumber,
          tvTobeReplaceCountryName, binding_viewBack);
    }
    // id still holds the failed lookup, so getResourceName turns it into the full package:id/name
    // string used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
