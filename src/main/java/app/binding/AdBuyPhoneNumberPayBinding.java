/*
 * Binds the children of the phone-number purchase layout to typed fields, so a screen can use them
 * without repeated findViewById calls. Both inflate overloads end in bind, which can also be
 * called on a view that is already inflated. bind checks twenty-five required children in a fixed
 * order and wraps the back-bar child in its own binding. It builds the holder only when every
 * lookup succeeds; otherwise it throws, naming the first absent ID. The holder keeps only the
 * references it was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.core.app.im.phonenumberadbuy.pay.NumberReservedView;
import me.elrania.app.im.core.R;

public final class AdBuyPhoneNumberPayBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final ConstraintLayout monthItem;

  @NonNull
  public final ConstraintLayout yearItem;

  @NonNull
  public final ImageView countryIcon;

  @NonNull
  public final ImageView intro1Icon;

  @NonNull
  public final ImageView intro2Icon;

  @NonNull
  public final ImageView intro3Icon;

  @NonNull
  public final ImageView intro4Icon;

  @NonNull
  public final LinearLayout noteLayout;

  @NonNull
  public final ScrollView container;

  @NonNull
  public final TextView chosenByUsers;

  @NonNull
  public final TextView monthDescription;

  @NonNull
  public final TextView yearDescription;

  @NonNull
  public final TextView monthPrice;

  /**
   * Bound to R.id.tv_dollars_per_month_sub_year_or_season, so the field name says year while the
   * ID covers the year-or-season item, as it also does for yearItem, yearDescription and
   * yearSaveTip.
   */
  @NonNull
  public final TextView yearPrice;

  @NonNull
  public final TextView intro1Text;

  @NonNull
  public final TextView intro2Text;

  @NonNull
  public final TextView intro3Text;

  @NonNull
  public final TextView intro4Text;

  @NonNull
  public final TextView note;

  @NonNull
  public final TextView noteTip;

  @NonNull
  public final TextView number;

  @NonNull
  public final TextView yearSaveTip;

  @NonNull
  public final TextView skip;

  /**
   * Holds a nested BackBarBinding rather than a view; bind builds it from the child with
   * R.id.view_back, and the back bar's own children are reached through this object.
   */
  @NonNull
  public final BackBarBinding viewBack;

  /**
   * The element with R.id.view_time_reserved must be a NumberReservedView or a subclass; any other
   * class throws ClassCastException when bind assigns it.
   */
  @NonNull
  public final NumberReservedView timeReserved;

  /**
   * Stores the given references without any check, so code that calls this directly instead of
   * through bind must pass children of the same rootView.
   */
  public AdBuyPhoneNumberPayBinding(@NonNull LinearLayout rootView,
      @NonNull ConstraintLayout monthItem, @NonNull ConstraintLayout yearItem,
      @NonNull ImageView countryIcon, @NonNull ImageView intro1Icon, @NonNull ImageView intro2Icon,
      @NonNull ImageView intro3Icon, @NonNull ImageView intro4Icon,
      @NonNull LinearLayout noteLayout, @NonNull ScrollView container,
      @NonNull TextView chosenByUsers, @NonNull TextView monthDescription,
      @NonNull TextView yearDescription, @NonNull TextView monthPrice, @NonNull TextView yearPrice,
      @NonNull TextView intro1Text, @NonNull TextView intro2Text, @NonNull TextView intro3Text,
      @NonNull TextView intro4Text, @NonNull TextView note, @NonNull TextView noteTip,
      @NonNull TextView number, @NonNull TextView yearSaveTip, @NonNull TextView skip,
      @NonNull BackBarBinding viewBack, @NonNull NumberReservedView timeReserved) {
    this.rootView = rootView;
    this.monthItem = monthItem;
    this.yearItem = yearItem;
    this.countryIcon = countryIcon;
    this.intro1Icon = intro1Icon;
    this.intro2Icon = intro2Icon;
    this.intro3Icon = intro3Icon;
    this.intro4Icon = intro4Icon;
    this.noteLayout = noteLayout;
    this.container = container;
    this.chosenByUsers = chosenByUsers;
    this.monthDescription = monthDescription;
    this.yearDescription = yearDescription;
    this.monthPrice = monthPrice;
    this.yearPrice = yearPrice;
    this.intro1Text = intro1Text;
    this.intro2Text = intro2Text;
    this.intro3Text = intro3Text;
    this.intro4Text = intro4Text;
    this.note = note;
    this.noteTip = noteTip;
    this.number = number;
    this.yearSaveTip = yearSaveTip;
    this.skip = skip;
    this.viewBack = viewBack;
    this.timeReserved = timeReserved;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and stays detached
   * until the caller adds it.
   */
  @NonNull
  public static AdBuyPhoneNumberPayBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdBuyPhoneNumberPayBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets LayoutInflater build the root's layout
    // params from parent's type without adding the view yet.
    View root = inflater.inflate(R.layout.activity_ad_buy_phone_number_pay, parent, false);
    // Attaching here, after inflation, lets both paths end in bind; attachToParent true needs a
    // non-null parent because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdBuyPhoneNumberPayBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by name.
    int id;
    // A failed lookup breaks out of this labeled block with id still set to the ID just tried,
    // which skips the return and reaches the error at the end. For example, if tv_intro3 is
    // absent, sixteen lookups succeed, id holds R.id.tv_intro3 and the message names it.
    missingId: {
      // Each ID is assigned before its lookup so that a break always leaves the missing view's ID
      // in id; assigning it after the lookup would report the previous ID.
      id = R.id.item_subscribe_month;
      ConstraintLayout monthItem = ViewBindings.findChildViewById(rootView, id);
      if (monthItem == null) {
        break missingId;
      }

      id = R.id.item_subscribe_year_or_season;
      ConstraintLayout yearItem = ViewBindings.findChildViewById(rootView, id);
      if (yearItem == null) {
        break missingId;
      }

      id = R.id.iv_country;
      ImageView countryIcon = ViewBindings.findChildViewById(rootView, id);
      if (countryIcon == null) {
        break missingId;
      }

      id = R.id.iv_intro1;
      ImageView intro1Icon = ViewBindings.findChildViewById(rootView, id);
      if (intro1Icon == null) {
        break missingId;
      }

      id = R.id.iv_intro2;
      ImageView intro2Icon = ViewBindings.findChildViewById(rootView, id);
      if (intro2Icon == null) {
        break missingId;
      }

      id = R.id.iv_intro3;
      ImageView intro3Icon = ViewBindings.findChildViewById(rootView, id);
      if (intro3Icon == null) {
        break missingId;
      }

      id = R.id.iv_intro4;
      ImageView intro4Icon = ViewBindings.findChildViewById(rootView, id);
      if (intro4Icon == null) {
        break missingId;
      }

      id = R.id.ll_note;
      LinearLayout noteLayout = ViewBindings.findChildViewById(rootView, id);
      if (noteLayout == null) {
        break missingId;
      }

      id = R.id.sv_container;
      ScrollView container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.tv_chosen_by_users;
      TextView chosenByUsers = ViewBindings.findChildViewById(rootView, id);
      if (chosenByUsers == null) {
        break missingId;
      }

      id = R.id.tv_description_sub_month;
      TextView monthDescription = ViewBindings.findChildViewById(rootView, id);
      if (monthDescription == null) {
        break missingId;
      }

      id = R.id.tv_description_sub_year_or_season;
      TextView yearDescription = ViewBindings.findChildViewById(rootView, id);
      if (yearDescription == null) {
        break missingId;
      }

      id = R.id.tv_dollars_per_month_sub_month;
      TextView monthPrice = ViewBindings.findChildViewById(rootView, id);
      if (monthPrice == null) {
        break missingId;
      }

      id = R.id.tv_dollars_per_month_sub_year_or_season;
      TextView yearPrice = ViewBindings.findChildViewById(rootView, id);
      if (yearPrice == null) {
        break missingId;
      }

      id = R.id.tv_intro1;
      TextView intro1Text = ViewBindings.findChildViewById(rootView, id);
      if (intro1Text == null) {
        break missingId;
      }

      id = R.id.tv_intro2;
      TextView intro2Text = ViewBindings.findChildViewById(rootView, id);
      if (intro2Text == null) {
        break missingId;
      }

      id = R.id.tv_intro3;
      TextView intro3Text = ViewBindings.findChildViewById(rootView, id);
      if (intro3Text == null) {
        break missingId;
      }

      id = R.id.tv_intro4;
      TextView intro4Text = ViewBindings.findChildViewById(rootView, id);
      if (intro4Text == null) {
        break missingId;
      }

      id = R.id.tv_note;
      TextView note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.tv_note_tip;
      TextView noteTip = ViewBindings.findChildViewById(rootView, id);
      if (noteTip == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView number = ViewBindings.findChildViewById(rootView, id);
      if (number == null) {
        break missingId;
      }

      id = R.id.tv_save_tip_sub_year_or_season;
      TextView yearSaveTip = ViewBindings.findChildViewById(rootView, id);
      if (yearSaveTip == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      TextView skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.view_back;
      // Looked up as a plain View because only its binding is kept, and the wrapper is built only
      // after this null check.
      View viewBack = ViewBindings.findChildViewById(rootView, id);
      if (viewBack == null) {
        break missingId;
      }
      // Runs before the timeReserved lookup, so any error BackBarBinding.bind raises surfaces
      // before a missing view_time_reserved could be reported.
      BackBarBinding binding_viewBack = BackBarBinding.bind(viewBack);

      id = R.id.view_time_reserved;
      NumberReservedView timeReserved = ViewBindings.findChildViewById(rootView, id);
      if (timeReserved == null) {
        break missingId;
      }

      // The root is cast only here, so a top element that is not a LinearLayout throws
      // ClassCastException even when every child was found.
      return new AdBuyPhoneNumberPayBinding((LinearLayout) rootView, monthItem, yearItem,
          countryIcon, intro1Icon, intro2Icon, intro3Icon, intro4Icon, noteLayout, container,
          chosenByUsers, monthDescription, yearDescription, monthPrice, yearPrice, intro1Text,
          intro2Text, intro3Text, intro4Text, note, noteTip, number, yearSaveTip, skip,
          binding_viewBack, timeReserved);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, such as a name ending
    // in id/tv_intro3, for the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
