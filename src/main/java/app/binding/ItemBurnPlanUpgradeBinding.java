/*
 * Wraps one inflated plan row: a ConstraintLayout root with an ImageView, four TextViews, and
 * itemRoot, which is the root itself. Rows come either from inflate, which takes a parent, or from
 * bind on an existing view. Either way, bind resolves the children by id and throws, naming the
 * first absent one, or builds the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class ItemBurnPlanUpgradeBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The same object as rootView, because bind assigns the cast root to both fields.
   */
  @NonNull
  public final ConstraintLayout itemRoot;

  @NonNull
  public final ImageView ivRadio;

  @NonNull
  public final TextView tvDollar;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvPrice;

  @NonNull
  public final TextView tvTitle;

  /**
   * Stores the references without checks; passing the same view as rootView and itemRoot matches
   * what bind does.
   */
  public ItemBurnPlanUpgradeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemRoot, @NonNull ImageView ivRadio, @NonNull TextView tvDollar,
      @NonNull TextView tvPeriod, @NonNull TextView tvPrice, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.itemRoot = itemRoot;
    this.ivRadio = ivRadio;
    this.tvDollar = tvDollar;
    this.tvPeriod = tvPeriod;
    this.tvPrice = tvPrice;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBurnPlanUpgradeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach false keeps the returned view as the row root while still letting the parent supply
    // layout params.
    View root = inflater.inflate(R.layout.item_burn_plan_upgrade, parent, false);
    // An attachToParent of true needs a non-null parent; with false, the caller attaches the row
    // itself.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBurnPlanUpgradeBinding bind(@NonNull View rootView) {
    // A missing child view breaks out to the error below with its id.
    int id;
    missingId: {
      // findChildViewById searches only below rootView, so the root cannot be found by its own id
      // and is cast directly; a root of the wrong type fails here with ClassCastException before
      // any lookup.
      ConstraintLayout itemRoot = (ConstraintLayout) rootView;

      // From here on, lookups run in field order, and only the first missing one is reported.
      id = R.id.iv_radio;
      ImageView ivRadio = ViewBindings.findChildViewById(rootView, id);
      if (ivRadio == null) {
        break missingId;
      }

      id = R.id.tv_dollar;
      TextView tvDollar = ViewBindings.findChildViewById(rootView, id);
      if (tvDollar == null) {
        break missingId;
      }

      id = R.id.tv_period;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tv_price;
      TextView tvPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvPrice == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootView is cast again for the first argument, so the two root fields hold one object.
      return new ItemBurnPlanUpgradeBinding((ConstraintLayout) rootView, itemRoot, ivRadio,
          tvDollar, tvPeriod, tvPrice, tvTitle);
    }
    // The message carries the package:type/entry name of the id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
