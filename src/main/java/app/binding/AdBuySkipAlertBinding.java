/*
 * Binds the alert layout and exposes its LinearLayout root together with a title and a content
 * text view. Both inflate overloads end in bind, which casts the root, checks both children in
 * order and throws naming the first absent ID.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class AdBuySkipAlertBinding implements ViewBinding {
  @NonNull
  public final LinearLayout rootView;

  /**
   * Never null when built by bind, which passes the root itself here, so contentLayout and
   * rootView are the same LinearLayout; only a direct constructor call can leave it null.
   */
  @Nullable
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView content;

  @NonNull
  public final TextView title;

  public AdBuySkipAlertBinding(@NonNull LinearLayout rootView,
      @Nullable LinearLayout contentLayout, @NonNull TextView content, @NonNull TextView title) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.content = content;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdBuySkipAlertBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdBuySkipAlertBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_ad_buy_skip_alert, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root is cast to LinearLayout before any lookup, so a root of another type throws
   * ClassCastException before a missing child could be reported.
   */
  @NonNull
  public static AdBuySkipAlertBinding bind(@NonNull View rootView) {
    // Required children are looked up in order; the first missing one is reported by name.
    LinearLayout contentLayout = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.tv_content;
      TextView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The same cast root fills both rootView and contentLayout.
      return new AdBuySkipAlertBinding(contentLayout, contentLayout,
          content, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
