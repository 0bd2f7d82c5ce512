/*
 * Wraps the activity_guide_terms_of_service layout in a typed holder, so callers reach its ten
 * child views through final fields instead of repeated lookups. Callers get an instance from
 * inflate, which builds the view tree and hands it to bind, or they call bind directly on a tree
 * that is already inflated. bind looks up each required child by ID in a fixed order. It either
 * returns a binding with every field set or throws, naming the first child it could not find.
 * Instances hold nothing beyond the view references fixed at construction.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import me.elrania.app.im.core.R;

/**
 * Every field is final and set once in the constructor. The root type ConstraintLayout has to
 * match the layout's top element, because bind casts the root to it.
 */
public final class ActivityGuideTermsOfServiceBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final Button agreeAndContinue;

  @NonNull
  public final TextView and;

  @NonNull
  public final ImageView ivGuideBottomLeft;

  @NonNull
  public final ImageView ivGuideIcon;

  @NonNull
  public final ImageView ivGuideTopRight;

  @NonNull
  public final TextView policy;

  @NonNull
  public final LinearLayout privacyPolicyLayout;

  @NonNull
  public final TextView privacyPolicyTip;

  @NonNull
  public final TextView service;

  @NonNull
  public final TextView tvWelcome;

  public ActivityGuideTermsOfServiceBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button agreeAndContinue, @NonNull TextView and,
      @NonNull ImageView ivGuideBottomLeft, @NonNull ImageView ivGuideIcon,
      @NonNull ImageView ivGuideTopRight, @NonNull TextView policy,
      @NonNull LinearLayout privacyPolicyLayout, @NonNull TextView privacyPolicyTip,
      @NonNull TextView service, @NonNull TextView tvWelcome) {
    this.rootView = rootView;
    this.agreeAndContinue = agreeAndContinue;
    this.and = and;
    this.ivGuideBottomLeft = ivGuideBottomLeft;
    this.ivGuideIcon = ivGuideIcon;
    this.ivGuideTopRight = ivGuideTopRight;
    this.policy = policy;
    this.privacyPolicyLayout = privacyPolicyLayout;
    this.privacyPolicyTip = privacyPolicyTip;
    this.service = service;
    this.tvWelcome = tvWelcome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  /**
   * parent must be non-null when attachToParent is true, because the root is then added with
   * parent.addView. The inflater is never told to attach, and parent is passed only so the root's
   * layout params are built for it. Attaching by hand means bind receives this layout's own root
   * rather than the parent, which is what the inflater would return if it attached.
   */
  @NonNull
  public static ActivityGuideTermsOfServiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_guide_terms_of_service, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideTermsOfServiceBinding bind(@NonNull View rootView) {
    // id is assigned before each lookup, so when a lookup fails and the block is left it still
    // holds the ID of the missing view.
    int id;
    // Leaving this labeled block by break means a required view was absent; reaching the return
    // inside it means every view was found.
    missingId: {
      id = R.id.agree_and_continue;
      // findChildViewById searches only below rootView, and returns null when nothing has the ID
      // or when rootView is not a ViewGroup.
      Button agreeAndContinue = ViewBindings.findChildViewById(rootView, id);
      if (agreeAndContinue == null) {
        break missingId;
      }

      id = R.id.and;
      TextView and = ViewBindings.findChildViewById(rootView, id);
      if (and == null) {
        break missingId;
      }

      id = R.id.iv_guide_bottom_left;
      ImageView ivGuideBottomLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivGuideBottomLeft == null) {
        break missingId;
      }

      id = R.id.iv_guide_icon;
      ImageView ivGuideIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivGuideIcon == null) {
        break missingId;
      }

      id = R.id.iv_guide_top_right;
      ImageView ivGuideTopRight = ViewBindings.findChildViewById(rootView, id);
      if (ivGuideTopRight == null) {
        break missingId;
      }

      id = R.id.policy;
      TextView policy = ViewBindings.findChildViewById(rootView, id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.privacy_policy_layout;
      LinearLayout privacyPolicyLayout = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyLayout == null) {
        break missingId;
      }

      id = R.id.privacy_policy_tip;
      TextView privacyPolicyTip = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyTip == null) {
        break missingId;
      }

      id = R.id.service;
      TextView service = ViewBindings.findChildViewById(rootView, id);
      if (service == null) {
        break missingId;
      }

      id = R.id.tv_welcome;
      TextView tvWelcome = ViewBindings.findChildViewById(rootView, id);
      if (tvWelcome == null) {
        break missingId;
      }

      // The cast throws ClassCastException if rootView is not a ConstraintLayout, for instance
      // when bind is handed the root of a different layout.
      return new ActivityGuideTermsOfServiceBinding((ConstraintLayout) rootView, agreeAndContinue,
          and, ivGuideBottomLeft, ivGuideIcon, ivGuideTopRight, policy, privacyPolicyLayout,
          privacyPolicyTip, service, tvWelcome);
    }
    // Example: if the layout has no view with ID and, the first lookup passes, the second breaks
    // with id equal to R.id.and, and getResourceName yields the full name ending in id/and for the
    // message. Only the first absent view in field order is ever reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
