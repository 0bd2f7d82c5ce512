/*
 * Binds a purchase guide dialog whose root is a LinearLayout. The dialog holds a title, content
 * text, a Button and a second text option. inflate loads the layout and passes its root to bind.
 * bind looks up the four children in order and throws a NullPointerException naming the first
 * missing ID, or stores all five references.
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

public final class PackagePurchaseGuideDialogBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final Button btnHighPriority;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final TextView tvLowPriority;

  @NonNull
  public final TextView tvTitle;

  public PackagePurchaseGuideDialogBinding(@NonNull LinearLayout rootView,
      @NonNull Button btnHighPriority, @NonNull TextView tvContent,
      @NonNull TextView tvLowPriority, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnHighPriority = btnHighPriority;
    this.tvContent = tvContent;
    this.tvLowPriority = tvLowPriority;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PackagePurchaseGuideDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PackagePurchaseGuideDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Attaching is done by addView, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_package_purchase_guide, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackagePurchaseGuideDialogBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btn_high_priority;
      // The lookup result is cast to Button on assignment. A view of another class with ID
      // btn_high_priority throws ClassCastException instead of the missing-ID message.
      Button btnHighPriority = ViewBindings.findChildViewById(rootView, id);
      if (btnHighPriority == null) {
        break missingId;
      }

      id = R.id.tv_content;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tv_low_priority;
      TextView tvLowPriority = ViewBindings.findChildViewById(rootView, id);
      if (tvLowPriority == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups succeed.
      return new PackagePurchaseGuideDialogBinding((LinearLayout) rootView, btnHighPriority, tvContent,
          tvLowPriority, tvTitle);
    }
    // For example, if tv_low_priority is absent, id still holds that ID. The message ends with its
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
