/*
 * Inflates and binds the dialog_subs_burn_alert layout, rooted in a ConstraintLayout that holds an
 * inner ConstraintLayout, five text views and two plain View children. inflate creates the tree
 * and passes it to bind, which checks the eight children in a fixed order. The first missing child
 * ends binding with a NullPointerException that names it. Otherwise every child is stored in a
 * public final field, and getRoot returns the root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class SubsBurnAlertBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * A second ConstraintLayout, separate from rootView, that is looked up under the root by its own
   * ID.
   */
  @NonNull
  public final ConstraintLayout clContainer;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLeft;

  @NonNull
  public final TextView tvMiddle;

  @NonNull
  public final TextView tvRight;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as plain View, so any view class under view_divide is accepted without a cast failure.
   */
  @NonNull
  public final View viewDivide;

  @NonNull
  public final View viewMidDivide;

  public SubsBurnAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clContainer, @NonNull TextView tvContent, @NonNull TextView tvLeft,
      @NonNull TextView tvMiddle, @NonNull TextView tvRight, @NonNull TextView tvTitle,
      @NonNull View viewDivide, @NonNull View viewMidDivide) {
    this.rootView = rootView;
    this.clContainer = clContainer;
    this.tvContent = tvContent;
    this.tvLeft = tvLeft;
    this.tvMiddle = tvMiddle;
    this.tvRight = tvRight;
    this.tvTitle = tvTitle;
    this.viewDivide = viewDivide;
    this.viewMidDivide = viewMidDivide;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SubsBurnAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for a null parent with no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SubsBurnAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attachToRoot false makes inflate return the layout's root rather than the parent,
    // which bind needs for its root cast.
    View root = inflater.inflate(R.layout.dialog_subs_burn_alert, parent, false);
    if (attachToParent) {
      // With attachToParent true, this needs a non-null parent or it throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SubsBurnAlertBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one breaks out with its ID.
    int id;
    missingId: {
      id = R.id.cl_container;
      ConstraintLayout clContainer = ViewBindings.findChildViewById(rootView, id);
      if (clContainer == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_left;
      TextView tvLeft = ViewBindings.findChildViewById(rootView, id);
      if (tvLeft == null) {
        break missingId;
      }

      id = R.id.tv_middle;
      TextView tvMiddle = ViewBindings.findChildViewById(rootView, id);
      if (tvMiddle == null) {
        break missingId;
      }

      id = R.id.tv_right;
      TextView tvRight = ViewBindings.findChildViewById(rootView, id);
      if (tvRight == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_divide;
      View viewDivide = ViewBindings.findChildViewById(rootView, id);
      if (viewDivide == null) {
        break missingId;
      }

      // This is the last lookup. If both plain View children were missing, only view_divide would
      // be named, because its lookup runs first.
      id = R.id.view_mid_divide;
      View viewMidDivide = ViewBindings.findChildViewById(rootView, id);
      if (viewMidDivide == null) {
        break missingId;
      }

      // The root cast runs last, after all eight children were found.
      return new SubsBurnAlertBinding((ConstraintLayout) rootView, clContainer, tvContent, tvLeft,
          tvMiddle, tvRight, tvTitle, viewDivide, viewMidDivide);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
