/*
 * Wraps a list row that has already been inflated, with a ConstraintLayout root, and holds typed
 * references to its two image views and two text views. The only way to build it is bind, which
 * finds every child by resource id and passes them all to the constructor. getRoot returns the
 * same root that was passed in. There is no inflate method here, so the row must be inflated
 * somewhere else first.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class CountrySelectItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivAddPhoneNumber;

  @NonNull
  public final ImageView ivCountryIcon;

  @NonNull
  public final TextView tvCountryNameWithCc;

  @NonNull
  public final TextView tvState;

  public CountrySelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivAddPhoneNumber, @NonNull ImageView ivCountryIcon,
      @NonNull TextView tvCountryNameWithCc, @NonNull TextView tvState) {
    this.rootView = rootView;
    this.ivAddPhoneNumber = ivAddPhoneNumber;
    this.ivCountryIcon = ivCountryIcon;
    this.tvCountryNameWithCc = tvCountryNameWithCc;
    this.tvState = tvState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CountrySelectItemBinding bind(@NonNull View rootView) {
    // Looks up each required child view in turn; the first missing one is reported by name.
    int id;
    // The labelled block lets any failed lookup jump straight to the error path below, so reaching
    // the return means all four views were found.
    missingId: {
      id = R.id.iv_add_phone_number;
      ImageView ivAddPhoneNumber = ViewBindings.findChildViewById(rootView, id);
      if (ivAddPhoneNumber == null) {
        break missingId;
      }

      id = R.id.iv_country_icon;
      ImageView ivCountryIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCountryIcon == null) {
        break missingId;
      }

      id = R.id.tv_country_name_with_cc;
      TextView tvCountryNameWithCc = ViewBindings.findChildViewById(rootView, id);
      if (tvCountryNameWithCc == null) {
        break missingId;
      }

      id = R.id.tv_state;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      // The cast assumes the row's root is a ConstraintLayout; a root of any other type throws
      // ClassCastException here rather than a missing-view error.
      return new CountrySelectItemBinding((ConstraintLayout) rootView, ivAddPhoneNumber,
          ivCountryIcon, tvCountryNameWithCc, tvState);
    }
    // id still holds the lookup that failed, so if only tv_state is absent the message ends with
    // its full resource name in the package:id/tv_state form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
