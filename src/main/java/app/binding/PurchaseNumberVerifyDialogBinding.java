/*
 * Inflates and binds a small layout rooted in a ConstraintLayout that holds two buttons and two
 * text views. inflate creates the view and calls bind. bind checks the four children in order and
 * throws with the name of the first missing ID, or stores all four in final fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PurchaseNumberVerifyDialogBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnLater;

  @NonNull
  public final Button btnVerify;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvTitle;

  public PurchaseNumberVerifyDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnLater, @NonNull Button btnVerify, @NonNull TextView tvContent,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnLater = btnLater;
    this.btnVerify = btnVerify;
    this.tvContent = tvContent;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseNumberVerifyDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a detached root without container LayoutParams, and the caller is responsible for
    // placing it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseNumberVerifyDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so root is always the layout's own root view, which is what bind's
    // ConstraintLayout cast expects.
    View root = inflater.inflate(R.layout.purchase_number_or_verify_existing_number_dialog, parent, false);
    if (attachToParent) {
      // A non-null parent is required whenever attachToParent is true; otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseNumberVerifyDialogBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its ID.
    int id;
    missingId: {
      id = R.id.btn_later;
      Button btnLater = ViewBindings.findChildViewById(rootView, id);
      if (btnLater == null) {
        break missingId;
      }

      id = R.id.btn_verify;
      Button btnVerify = ViewBindings.findChildViewById(rootView, id);
      if (btnVerify == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all four children were found. The cast still fails if the layout's root
      // is not a ConstraintLayout.
      return new PurchaseNumberVerifyDialogBinding((ConstraintLayout) rootView, btnLater, btnVerify,
          tvContent, tvTitle);
    }
    // Example: if btn_later is present and btn_verify is absent, id holds btn_verify's value and
    // the message names it. tv_content and tv_title are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
