/*
 * Wraps the inflated subscription-cancel dialog layout: a LinearLayout root with two buttons and
 * two text views. Both inflate overloads lead to bind, which resolves each child by id in a fixed
 * order. bind then either constructs the binding or throws, naming the first missing view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DialogCancelSubscriptionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * A Button found by id below the root, and non-null when built through bind.
   */
  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnNotYet;

  @NonNull
  public final TextView tvSubscribeContent;

  @NonNull
  public final TextView tvSubscribeTitle;

  /**
   * Stores the references as given and performs no lookup or null check.
   */
  public DialogCancelSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnCancel, @NonNull Button btnNotYet, @NonNull TextView tvSubscribeContent,
      @NonNull TextView tvSubscribeTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnNotYet = btnNotYet;
    this.tvSubscribeContent = tvSubscribeContent;
    this.tvSubscribeTitle = tvSubscribeTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCancelSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's own layout params from the layout file are not applied and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCancelSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the dialog's own root rather than the parent.
    View root = inflater.inflate(R.layout.dialog_cancel_subscription, parent, false);
    // An attachToParent of true requires a non-null parent, because addView is called on it
    // unchecked.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCancelSubscriptionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // Lookups run in field order; only the first missing view in this order is reported.
      id = R.id.btn_cancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_not_yet;
      Button btnNotYet = ViewBindings.findChildViewById(rootView, id);
      if (btnNotYet == null) {
        break missingId;
      }

      id = R.id.tv_subscribe_content;
      TextView tvSubscribeContent = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribeContent == null) {
        break missingId;
      }

      id = R.id.tv_subscribe_title;
      TextView tvSubscribeTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubscribeTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new DialogCancelSubscriptionBinding((LinearLayout) rootView, btnCancel, btnNotYet,
          tvSubscribeContent, tvSubscribeTitle);
    }
    // getResourceName gives the package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
