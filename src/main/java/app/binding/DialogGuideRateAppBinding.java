/*
 * Binds the dialog_guide_rate_app layout. Under a ConstraintLayout root it exposes a confirm
 * frame, a background image, a skip text, and a title text and a content text. Callers either
 * inflate the layout or bind an existing tree; in both cases bind returns every reference set or
 * throws, naming the first child it could not find. The five lookups run in field order, which
 * decides which ID is reported when several are absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

public final class DialogGuideRateAppBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout confirmClick;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final TextView skipClick;

  @NonNull
  public final TextView tvGuideRateAppContent;

  @NonNull
  public final TextView tvGuideRateAppTitle;

  public DialogGuideRateAppBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout confirmClick, @NonNull ImageView ivBg, @NonNull TextView skipClick,
      @NonNull TextView tvGuideRateAppContent, @NonNull TextView tvGuideRateAppTitle) {
    this.rootView = rootView;
    this.confirmClick = confirmClick;
    this.ivBg = ivBg;
    this.skipClick = skipClick;
    this.tvGuideRateAppContent = tvGuideRateAppContent;
    this.tvGuideRateAppTitle = tvGuideRateAppTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogGuideRateAppBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true requires a non-null parent. The inflater itself never attaches, so bind
   * always receives this layout's root and not the parent.
   */
  @NonNull
  public static DialogGuideRateAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_guide_rate_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogGuideRateAppBinding bind(@NonNull View rootView) {
    int id;
    // Falling out of this labeled block is the only path to the throw below.
    missingId: {
      id = R.id.confirm_click;
      FrameLayout confirmClick = ViewBindings.findChildViewById(rootView, id);
      if (confirmClick == null) {
        break missingId;
      }

      // R.id.iv_bg is the same ID constant that DialogFtPlanSubUpgradeBinding looks up.
      // findChildViewById searches only under this rootView, so a view from the other layout is
      // never picked up here.
      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.skip_click;
      TextView skipClick = ViewBindings.findChildViewById(rootView, id);
      if (skipClick == null) {
        break missingId;
      }

      id = R.id.tv_guide_rate_app_content;
      TextView tvGuideRateAppContent = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideRateAppContent == null) {
        break missingId;
      }

      id = R.id.tv_guide_rate_app_title;
      TextView tvGuideRateAppTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvGuideRateAppTitle == null) {
        break missingId;
      }

      // Reached only when all five views were found.
      return new DialogGuideRateAppBinding((ConstraintLayout) rootView, confirmClick, ivBg,
          skipClick, tvGuideRateAppContent, tvGuideRateAppTitle);
    }
    // Example: with skip_click absent, confirm_click and iv_bg are found and the third lookup
    // breaks. The message then carries the resource name of R.id.skip_click.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
