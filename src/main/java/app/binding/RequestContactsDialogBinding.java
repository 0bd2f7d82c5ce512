/*
 * Gives typed references to the eleven views required by layout dialog_request_contacts, whose
 * root is a LinearLayout. inflate creates the layout and hands its root to bind, which can also be
 * called directly. bind finds every child in turn and throws, naming the first one missing.
 * Otherwise it builds the binding with all of them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class RequestContactsDialogBinding implements ViewBinding {
  /**
   * Root of the dialog layout. bind casts the view it receives to LinearLayout, so any other root
   * type fails with a ClassCastException.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnAllowAccess;

  @NonNull
  public final Button btnSkip;

  @NonNull
  public final FrameLayout flTip1;

  @NonNull
  public final FrameLayout flTip2;

  @NonNull
  public final ImageView ivTip1;

  @NonNull
  public final ImageView ivTip2;

  @NonNull
  public final TextView tvDetail1;

  @NonNull
  public final TextView tvDetail2;

  @NonNull
  public final TextView tvTip1;

  @NonNull
  public final TextView tvTip2;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the twelve references unchanged. bind is the only code here that calls it, and it
   * passes no nulls.
   */
  public RequestContactsDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnAllowAccess, @NonNull Button btnSkip, @NonNull FrameLayout flTip1,
      @NonNull FrameLayout flTip2, @NonNull ImageView ivTip1, @NonNull ImageView ivTip2,
      @NonNull TextView tvDetail1, @NonNull TextView tvDetail2, @NonNull TextView tvTip1,
      @NonNull TextView tvTip2, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnAllowAccess = btnAllowAccess;
    this.btnSkip = btnSkip;
    this.flTip1 = flTip1;
    this.flTip2 = flTip2;
    this.ivTip1 = ivTip1;
    this.ivTip2 = ivTip2;
    this.tvDetail1 = tvDetail1;
    this.tvDetail2 = tvDetail2;
    this.tvTip1 = tvTip1;
    this.tvTip2 = tvTip2;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root as a LinearLayout, narrower than the View the interface declares.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RequestContactsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, leaving the root unattached for the caller
    // to place.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RequestContactsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so the returned view stays the dialog's root even
    // when a parent is given.
    View root = inflater.inflate(R.layout.dialog_request_contacts, parent, false);
    if (attachToParent) {
      // parent must be non-null on this path, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RequestContactsDialogBinding bind(@NonNull View rootView) {
    // Looks up each required child; the first one missing ends the block and is reported by id.
    int id;
    // Because id is assigned before every lookup, a break leaves it equal to the missing view's
    // id. If only btn_skip is absent, id is R.id.btn_skip and the nine later lookups are skipped.
    missingId: {
      id = R.id.btn_allow_access;
      // Returns null if no descendant of the root carries btn_allow_access.
      Button btnAllowAccess = ViewBindings.findChildViewById(rootView, id);
      if (btnAllowAccess == null) {
        break missingId;
      }

      id = R.id.btn_skip;
      Button btnSkip = ViewBindings.findChildViewById(rootView, id);
      if (btnSkip == null) {
        break missingId;
      }

      id = R.id.fl_tip1;
      FrameLayout flTip1 = ViewBindings.findChildViewById(rootView, id);
      if (flTip1 == null) {
        break missingId;
      }

      id = R.id.fl_tip2;
      FrameLayout flTip2 = ViewBindings.findChildViewById(rootView, id);
      if (flTip2 == null) {
        break missingId;
      }

      id = R.id.iv_tip1;
      ImageView ivTip1 = ViewBindings.findChildViewById(rootView, id);
      if (ivTip1 == null) {
        break missingId;
      }

      id = R.id.iv_tip2;
      ImageView ivTip2 = ViewBindings.findChildViewById(rootView, id);
      if (ivTip2 == null) {
        break missingId;
      }

      id = R.id.tv_detail1;
      TextView tvDetail1 = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail1 == null) {
        break missingId;
      }

      id = R.id.tv_detail2;
      TextView tvDetail2 = ViewBindings.findChildViewById(rootView, id);
      if (tvDetail2 == null) {
        break missingId;
      }

      id = R.id.tv_tip1;
      TextView tvTip1 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip1 == null) {
        break missingId;
      }

      id = R.id.tv_tip2;
      TextView tvTip2 = ViewBindings.findChildViewById(rootView, id);
      if (tvTip2 == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded.
      return new RequestContactsDialogBinding((LinearLayout) rootView, btnAllowAccess, btnSkip,
          flTip1, flTip2, ivTip1, ivTip2, tvDetail1, tvDetail2, tvTip1, tvTip2, tvTitle);
    }
    // The resource name, not the int id, goes into the NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
