/*
 * Inflates and binds a purchase screen rooted in a ConstraintLayout. inflate creates the tree and
 * hands it to bind, which resolves thirteen required children in a fixed order and wraps three
 * included sections in nested bindings. If a child is missing, bind throws and names the first
 * missing ID. The result exposes a button, text views, a ScrollView, a ViewStub and a
 * NumberReservedView as final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.core.app.im.phonenumberadbuy.pay.NumberReservedView;
import me.elrania.app.im.core.R;

public final class NotUsPackagePurchaseBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnPay;

  @NonNull
  public final AdFreeFeatureBinding notesSection;

  @NonNull
  public final RuleLinksBinding rulesSection;

  @NonNull
  public final BackBarBinding backLayout;

  @NonNull
  public final LinearLayout llSkip;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final ScrollView svContainer;

  @NonNull
  public final TextView tvLabel;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  /**
   * This field holds the ViewStub itself. Because the field is final, it keeps pointing at the
   * stub even after the stub is inflated and removed from the hierarchy, so the inflated content
   * has to be reached some other way.
   */
  @NonNull
  public final ViewStub viewStubForProducts;

  /**
   * The view is found by ID and stored with its declared type, so the view under
   * view_time_reserved must be a NumberReservedView or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final NumberReservedView viewTimeReserved;

  /**
   * All fourteen arguments are stored without checks. bind supplies each one only after its lookup
   * succeeded.
   */
  public NotUsPackagePurchaseBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnPay,
      @NonNull AdFreeFeatureBinding notesSection, @NonNull RuleLinksBinding rulesSection,
      @NonNull BackBarBinding backLayout, @NonNull LinearLayout llSkip,
      @NonNull RelativeLayout rlTitle, @NonNull ScrollView svContainer, @NonNull TextView tvLabel,
      @NonNull TextView tvPhoneNumber, @NonNull TextView tvSkip, @NonNull TextView tvTitle,
      @NonNull ViewStub viewStubForProducts, @NonNull NumberReservedView viewTimeReserved) {
    this.rootView = rootView;
    this.btnPay = btnPay;
    this.notesSection = notesSection;
    this.rulesSection = rulesSection;
    this.backLayout = backLayout;
    this.llSkip = llSkip;
    this.rlTitle = rlTitle;
    this.svContainer = svContainer;
    this.tvLabel = tvLabel;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
    this.viewStubForProducts = viewStubForProducts;
    this.viewTimeReserved = viewTimeReserved;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NotUsPackagePurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NotUsPackagePurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here, which keeps the returned View equal to the layout's root
    // instead of the parent. When a parent is given, it still determines the root's LayoutParams.
    View root = inflater.inflate(R.layout.activity_package_purchase_for_not_us_user, parent, false);
    if (attachToParent) {
      // Attaching happens after inflation, so attachToParent true with a null parent fails with
      // NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NotUsPackagePurchaseBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its ID.
    int id;
    missingId: {
      id = R.id.btn_pay;
      Button btnPay = ViewBindings.findChildViewById(rootView, id);
      if (btnPay == null) {
        break missingId;
      }

      // Included sections are located as plain views and then wrapped. The notes section and the
      // rules section each get their own binding type before the lookups continue.
      id = R.id.include_not_us_package_purchase_notes;
      View notesSection = ViewBindings.findChildViewById(rootView, id);
      if (notesSection == null) {
        break missingId;
      }
      AdFreeFeatureBinding binding_notesSection = AdFreeFeatureBinding.bind(notesSection);

      id = R.id.include_not_us_package_purchase_rules;
      View rulesSection = ViewBindings.findChildViewById(rootView, id);
      if (rulesSection == null) {
        break missingId;
      }
      RuleLinksBinding binding_rulesSection = RuleLinksBinding.bind(rulesSection);

      // layout_back is looked up and wrapped in BackBarBinding the same way in the multi-country
      // binding, so both screens handle that section alike.
      id = R.id.layout_back;
      View backLayout = ViewBindings.findChildViewById(rootView, id);
      if (backLayout == null) {
        break missingId;
      }
      BackBarBinding binding_backLayout = BackBarBinding.bind(backLayout);

      id = R.id.ll_skip;
      LinearLayout llSkip = ViewBindings.findChildViewById(rootView, id);
      if (llSkip == null) {
        break missingId;
      }

      id = R.id.rl_title;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.sv_container;
      ScrollView svContainer = ViewBindings.findChildViewById(rootView, id);
      if (svContainer == null) {
        break missingId;
      }

      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      TextView tvSkip = ViewBindings.findChildViewById(rootView, id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_stub_for_products;
      ViewStub viewStubForProducts = ViewBindings.findChildViewById(rootView, id);
      if (viewStubForProducts == null) {
        break missingId;
      }

      id = R.id.view_time_reserved;
      NumberReservedView viewTimeReserved = ViewBindings.findChildViewById(rootView, id);
      if (viewTimeReserved == null) {
        break missingId;
      }

      // Argument order mirrors the constructor. Several TextView parameters sit side by side, so
      // swapping two of them here would still compile but bind the wrong views.
      return new NotUsPackagePurchaseBinding((ConstraintLayout) rootView, btnPay,
          binding_notesSection, binding_rulesSection, binding_backLayout, llSkip, rlTitle,
          svContainer, tvLabel, tvPhoneNumber, tvSkip, tvTitle, viewStubForProducts,
          viewTimeReserved);
    }
    // The resource name is built only on this failure path. For example, if btn_pay exists but the
    // notes include is absent, the message names include_not_us_package_purchase_notes.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
