/*
 * Wraps the inflated subscription-cancel screen layout and exposes its LinearLayout root, an email
 * EditText, a confirm TextView, a title row, a hint text and the nested back-bar binding. Both
 * inflate overloads end in bind, which looks up each child by id in a fixed order. bind stops at
 * the first missing child and reports it by resource name. Otherwise it hands all references to
 * the constructor, which only stores them.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ActivityCancelSubscriptionBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final EditText etInputEmail;

  /**
   * Nested binding for the back bar, which bind finds under R.id.iv_back rather than under an id
   * that matches this field's name.
   */
  @NonNull
  public final BackBarBinding includeBack;

  @NonNull
  public final RelativeLayout rlTitle;

  @NonNull
  public final TextView tvIncorrectHint;

  public ActivityCancelSubscriptionBinding(@NonNull LinearLayout rootView,
      @NonNull TextView btnConfirm, @NonNull EditText etInputEmail,
      @NonNull BackBarBinding includeBack, @NonNull RelativeLayout rlTitle,
      @NonNull TextView tvIncorrectHint) {
    this.rootView = rootView;
    this.btnConfirm = btnConfirm;
    this.etInputEmail = etInputEmail;
    this.includeBack = includeBack;
    this.rlTitle = rlTitle;
    this.tvIncorrectHint = tvIncorrectHint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCancelSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCancelSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the layout root, which bind casts to LinearLayout; a
    // given parent still supplies layout params.
    View root = inflater.inflate(R.layout.activity_cancel_subscription, parent, false);
    // When attachToParent is true, the parent must be non-null, because addView is called on it
    // without a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCancelSubscriptionBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      id = R.id.btn_confirm;
      TextView btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.et_input_email;
      EditText etInputEmail = ViewBindings.findChildViewById(rootView, id);
      if (etInputEmail == null) {
        break missingId;
      }

      id = R.id.iv_back;
      View includeBack = ViewBindings.findChildViewById(rootView, id);
      if (includeBack == null) {
        break missingId;
      }
      // BackBarBinding.bind receives the included view, and its result replaces the raw view in
      // the constructor call.
      BackBarBinding binding_includeBack = BackBarBinding.bind(includeBack);

      id = R.id.rl_title;
      RelativeLayout rlTitle = ViewBindings.findChildViewById(rootView, id);
      if (rlTitle == null) {
        break missingId;
      }

      id = R.id.tv_incorrect_hint;
      TextView tvIncorrectHint = ViewBindings.findChildViewById(rootView, id);
      if (tvIncorrectHint == null) {
        break missingId;
      }

      // Casting to LinearLayout throws ClassCastException if the layout's root is of another type.
      return new ActivityCancelSubscriptionBinding((LinearLayout) rootView, btnConfirm, etInputEmail,
          binding_includeBack, rlTitle, tvIncorrectHint);
    }
    // Only the first missing view in lookup order is named, because the block is left at the first
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
