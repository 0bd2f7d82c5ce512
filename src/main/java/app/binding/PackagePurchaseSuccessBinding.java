/*
 * Inflates or binds the activity_package_purchase_success layout and exposes its views as final
 * fields. The one-argument inflate delegates to the three-argument form, which inflates,
 * optionally attaches to a parent, and then calls bind. bind finds each child by id and wraps the
 * included back bar in its own BackBarBinding, and only after all lookups succeed does it build
 * the object. A missing child stops construction with a NullPointerException that names that id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PackagePurchaseSuccessBinding implements ViewBinding {
  @NonNull
  public final RelativeLayout rootView;

  /**
   * Holds the binding of the included back-bar layout rather than its raw root view, so the bar's
   * children are reached through that object.
   */
  @NonNull
  public final BackBarBinding layoutBack;

  @NonNull
  public final LinearLayout llNotes;

  @NonNull
  public final Button tvContinue;

  @NonNull
  public final TextView tvFeature;

  @NonNull
  public final TextView tvPhoneNumber;

  @NonNull
  public final TextView tvPhoneNumberDesc;

  public PackagePurchaseSuccessBinding(@NonNull RelativeLayout rootView,
      @NonNull BackBarBinding layoutBack, @NonNull LinearLayout llNotes,
      @NonNull Button tvContinue, @NonNull TextView tvFeature, @NonNull TextView tvPhoneNumber,
      @NonNull TextView tvPhoneNumberDesc) {
    this.rootView = rootView;
    this.layoutBack = layoutBack;
    this.llNotes = llNotes;
    this.tvContinue = tvContinue;
    this.tvFeature = tvFeature;
    this.tvPhoneNumber = tvPhoneNumber;
    this.tvPhoneNumberDesc = tvPhoneNumberDesc;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root gets layout params that suit it, while attach is false so
    // the inflater returns the root itself rather than the parent; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.activity_package_purchase_success, parent, false);
    // When attachToParent is true the parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseSuccessBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by name.
    int id;
    missingId: {
      id = R.id.layout_back;
      View layoutBack = ViewBindings.findChildViewById(rootView, id);
      if (layoutBack == null) {
        break missingId;
      }
      // The back bar is bound as soon as it is found, before the remaining lookups run, so a
      // failure later in this block throws and discards that binding along with everything else.
      BackBarBinding binding_layoutBack = BackBarBinding.bind(layoutBack);

      id = R.id.ll_notes;
      LinearLayout llNotes = ViewBindings.findChildViewById(rootView, id);
      if (llNotes == null) {
        break missingId;
      }

      id = R.id.tv_continue;
      Button tvContinue = ViewBindings.findChildViewById(rootView, id);
      if (tvContinue == null) {
        break missingId;
      }

      id = R.id.tv_feature;
      TextView tvFeature = ViewBindings.findChildViewById(rootView, id);
      if (tvFeature == null) {
        break missingId;
      }

      id = R.id.tv_phone_number;
      TextView tvPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumber == null) {
        break missingId;
      }

      id = R.id.tv_phone_number_desc;
      TextView tvPhoneNumberDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvPhoneNumberDesc == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; a layout whose root is another type fails here
      // with ClassCastException even after every child was found.
      return new PackagePurchaseSuccessBinding((RelativeLayout) rootView, binding_layoutBack,
          llNotes, tvContinue, tvFeature, tvPhoneNumber, tvPhoneNumberDesc);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
