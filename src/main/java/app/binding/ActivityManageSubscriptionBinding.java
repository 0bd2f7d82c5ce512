/*
 * Holds typed references into the activity_manage_subscription layout: two FrameLayouts, a
 * LinearLayout and a ViewPager under a ConstraintLayout root. inflate creates the tree and passes
 * it to bind. bind resolves each child by ID in turn and throws, naming the ID, for the first one
 * it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import me.elrania.app.im.core.R;

public final class ActivityManageSubscriptionBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout emptySubscription;

  @NonNull
  public final FrameLayout ivBack;

  @NonNull
  public final LinearLayout llIndicator;

  @NonNull
  public final ViewPager viewPager;

  public ActivityManageSubscriptionBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout emptySubscription, @NonNull FrameLayout ivBack,
      @NonNull LinearLayout llIndicator, @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.emptySubscription = emptySubscription;
    this.ivBack = ivBack;
    this.llIndicator = llIndicator;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityManageSubscriptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is this layout's own root. When
    // attachToParent is true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_manage_subscription, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityManageSubscriptionBinding bind(@NonNull View rootView) {
    int id;
    // Each break leaves this block with id set to the child just looked up, so the code after it
    // reports that child.
    missingId: {
      id = R.id.empty_subscription;
      FrameLayout emptySubscription = ViewBindings.findChildViewById(rootView, id);
      if (emptySubscription == null) {
        break missingId;
      }

      id = R.id.iv_back;
      FrameLayout ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ll_indicator;
      LinearLayout llIndicator = ViewBindings.findChildViewById(rootView, id);
      if (llIndicator == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // rootView is cast to ConstraintLayout, so binding a tree whose top view has another type
      // throws ClassCastException. This happens only after all four lookups have passed.
      return new ActivityManageSubscriptionBinding((ConstraintLayout) rootView, emptySubscription,
          ivBack, llIndicator, viewPager);
    }
    // getResourceName turns the numeric ID back into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
