/*
 * Binds a bottom alert dialog with a ConstraintLayout root, a Button, a title row with its text
 * and an item container. inflate loads the layout and passes its root to bind. bind looks up four
 * children in order, with a root cast placed after the first lookup, and throws a
 * NullPointerException naming the first missing ID. The root is stored twice, as rootView and
 * rootLayoutAlias.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class PhoneNumberBottomAlertBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button btnBottom;

  /**
   * Holds the same ConstraintLayout reference as rootView, not a separate child view.
   */
  @NonNull
  public final ConstraintLayout rootLayoutAlias;

  @NonNull
  public final LinearLayout llItems;

  @NonNull
  public final LinearLayout llTitle;

  @NonNull
  public final TextView tvTitle;

  public PhoneNumberBottomAlertBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button btnBottom, @NonNull ConstraintLayout rootLayoutAlias,
      @NonNull LinearLayout llItems, @NonNull LinearLayout llTitle, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnBottom = btnBottom;
    this.rootLayoutAlias = rootLayoutAlias;
    this.llItems = llItems;
    this.llTitle = llTitle;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhoneNumberBottomAlertBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root has no parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhoneNumberBottomAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only. addView below does the attaching, so it needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.dialog_phone_number_bottom_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhoneNumberBottomAlertBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_bottom;
      // Cast to Button on assignment, so a view of another class with ID btn_bottom throws
      // ClassCastException here.
      Button btnBottom = ViewBindings.findChildViewById(rootView, id);
      if (btnBottom == null) {
        break missingId;
      }

      // The cast comes after the btn_bottom lookup. A missing button is therefore reported before
      // a wrong root type, and a non-ConstraintLayout root fails before ll_items is searched.
      ConstraintLayout rootLayoutAlias = (ConstraintLayout) rootView;

      id = R.id.ll_items;
      LinearLayout llItems = ViewBindings.findChildViewById(rootView, id);
      if (llItems == null) {
        break missingId;
      }

      id = R.id.ll_title;
      LinearLayout llTitle = ViewBindings.findChildViewById(rootView, id);
      if (llTitle == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // rootLayoutAlias fills both the rootView and rootLayoutAlias parameters, so the two fields
      // are the same object.
      return new PhoneNumberBottomAlertBinding(rootLayoutAlias, btnBottom, rootLayoutAlias,
          llItems, llTitle, tvTitle);
    }
    // For example, if ll_title is absent, id still holds that ID. The message ends with its full
    // resource name from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
