/*
 * Gives typed access to the views of a two-product card: a root ConstraintLayout, top and bottom
 * product containers, their title and price texts, and a cancel-anytime label. The class offers
 * only bind, so a caller must already have the layout inflated or included and passes its root in.
 * bind looks up the seven children in a fixed order, and the first one that is absent aborts with
 * a NullPointerException naming that ID. When all are found, the constructor stores the eight
 * references unchanged and getRoot returns the root.
 */
package app.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DisplayThreeProductBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout displayThreeClProductBottom;

  @NonNull
  public final ConstraintLayout displayThreeClProductTop;

  @NonNull
  public final TextView tvLabelCancelAnytime;

  @NonNull
  public final TextView tvProductBottomPrice;

  @NonNull
  public final TextView tvProductBottomTitle;

  @NonNull
  public final TextView tvProductTopPrice;

  @NonNull
  public final TextView tvProductTopTitle;

  public DisplayThreeProductBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout displayThreeClProductBottom,
      @NonNull ConstraintLayout displayThreeClProductTop,
      @NonNull TextView tvLabelCancelAnytime, @NonNull TextView tvProductBottomPrice,
      @NonNull TextView tvProductBottomTitle, @NonNull TextView tvProductTopPrice,
      @NonNull TextView tvProductTopTitle) {
    this.rootView = rootView;
    this.displayThreeClProductBottom = displayThreeClProductBottom;
    this.displayThreeClProductTop = displayThreeClProductTop;
    this.tvLabelCancelAnytime = tvLabelCancelAnytime;
    this.tvProductBottomPrice = tvProductBottomPrice;
    this.tvProductBottomTitle = tvProductBottomTitle;
    this.tvProductTopPrice = tvProductTopPrice;
    this.tvProductTopTitle = tvProductTopTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DisplayThreeProductBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up at each step, so after a break it still names exactly the view
    // that was missing.
    int id;
    // Breaking out of this labeled block skips the return and falls through to the throw. The
    // label and the later local variable are both called missingId, which Java allows because
    // labels and variables live in separate namespaces.
    missingId: {
      id = R.id.display_three_cl_product_bottom;
      // findChildViewById searches below the root, skipping the root itself, and returns null when
      // no view carries the ID. Assigning the result to a typed local adds a cast, so a view of
      // another class with this ID fails with ClassCastException here.
      ConstraintLayout displayThreeClProductBottom = ViewBindings.findChildViewById(rootView, id);
      if (displayThreeClProductBottom == null) {
        break missingId;
      }

      id = R.id.display_three_cl_product_top;
      ConstraintLayout displayThreeClProductTop = ViewBindings.findChildViewById(rootView, id);
      if (displayThreeClProductTop == null) {
        break missingId;
      }

      id = R.id.tv_label_cancel_anytime;
      TextView tvLabelCancelAnytime = ViewBindings.findChildViewById(rootView, id);
      if (tvLabelCancelAnytime == null) {
        break missingId;
      }

      id = R.id.tv_product_bottom_price;
      TextView tvProductBottomPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductBottomPrice == null) {
        break missingId;
      }

      id = R.id.tv_product_bottom_title;
      TextView tvProductBottomTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductBottomTitle == null) {
        break missingId;
      }

      id = R.id.tv_product_top_price;
      TextView tvProductTopPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTopPrice == null) {
        break missingId;
      }

      id = R.id.tv_product_top_title;
      TextView tvProductTopTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTopTitle == null) {
        break missingId;
      }

      // The root cast runs only after all seven lookups succeed, so a root that is not a
      // ConstraintLayout surfaces as a ClassCastException rather than as the missing-ID message.
      return new DisplayThreeProductBinding((ConstraintLayout) rootView,
          displayThreeClProductBottom, displayThreeClProductTop, tvLabelCancelAnytime,
          tvProductBottomPrice, tvProductBottomTitle, tvProductTopPrice, tvProductTopTitle);
    }
    // For example, if tv_product_top_price is absent, id still holds that ID. getResourceName
    // returns its full package:type/entry name, and that name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
