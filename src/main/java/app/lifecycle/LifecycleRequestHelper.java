/*
 * Attaches a LifecycleListener to an activity by adding a headless fragment under this helper's
 * tag and registering the listener with the LifecycleDispatcher that the fragment holds.
 * addListener chooses the path by context type. A FragmentActivity goes through the support
 * fragment manager and any other Activity through the framework one. A fragment already found
 * under the tag is reused along with its dispatcher, so listeners added through it share one
 * dispatcher.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lifecycle.talrovel.lifecyclelistener.fragment.SupportLifecycleListenerFragment;

import fragment.LifecycleFragment;
import listener.LifecycleListener;
import util.UserIdHelper;

/**
 * 创建fragment宿主，为了接收生命周期回调
 */
public class LifecycleRequestHelper {

    private String tag;

    /**
     * The tag is used both to find and to add the fragment, so helpers with different tags attach
     * separate fragments.
     */
    public LifecycleRequestHelper(String tag) {
        this.tag = tag;
    }

    public static boolean isDestroyed(Activity activity) {
        return activity.isDestroyed();
    }

    /**
     * Reuses the fragment's dispatcher when it has one, otherwise creates one and stores it on the
     * fragment so later listeners join it.
     */
    private LifecycleDispatcher getOrCreateFragmentLifecycle(LifecycleFragment fragment) {
        LifecycleDispatcher lifecycle = fragment.getDispatcher();
        if (lifecycle == null) {
            lifecycle = new LifecycleDispatcher();
        }
        fragment.setDispatcher(lifecycle);
        return lifecycle;
    }

    private String getTag() {
        return tag;
    }

    /**
     * commitAllowingStateLoss lets the add go ahead even after the activity has saved its state;
     * the fragment is returned at once, possibly before the transaction has run.
     */
    private SupportLifecycleListenerFragment getOrCreateSupportFragment(FragmentManager fragmentManager) {
        SupportLifecycleListenerFragment current = (SupportLifecycleListenerFragment) fragmentManager.findFragmentByTag(getTag());
        if (current == null) {
            current = new SupportLifecycleListenerFragment();
            fragmentManager
                    .beginTransaction()
                    .add(current, getTag())
                    .commitAllowingStateLoss();
        }
        return current;
    }

    private LifecycleDispatcher getOrCreateSupportLifecycle(SupportLifecycleListenerFragment fragment) {
        // The dispatcher returned by getDispatcher() is reused when present, the same rule as for the
        // framework fragment.
        LifecycleDispatcher lifecycle = fragment.getDispatcher();
        if (lifecycle == null) {
            lifecycle = new LifecycleDispatcher();
        }
        fragment.setDispatcher(lifecycle);
        return lifecycle;
    }

    private LifecycleFragment getOrCreateFragment(android.app.FragmentManager fm) {
        LifecycleFragment current = (LifecycleFragment) fm.findFragmentByTag(getTag());
        if (current == null) {
            current = new LifecycleFragment();
            fm
                    .beginTransaction()
                    .add(current, getTag())
                    .commitAllowingStateLoss();
        }
        return current;
    }

    /**
     * A destroyed activity gets no fragment, and the listener is dropped without notice.
     */
    private void addListenerToActivity(Activity activity, LifecycleListener listener) {
        if (isDestroyed(activity)) {
            return;
        }
        LifecycleFragment fragment = getOrCreateFragment(activity.getFragmentManager());
        LifecycleDispatcher lifecycle = getOrCreateFragmentLifecycle(fragment);
        lifecycle.addListener(listener);
    }

    public void addListenerToSupportActivity(FragmentActivity activity, LifecycleListener listener) {
        if (isDestroyed(activity)) {
            return;
        }
        SupportLifecycleListenerFragment fragment = getOrCreateSupportFragment(activity.getSupportFragmentManager());
        LifecycleDispatcher lifecycle = getOrCreateSupportLifecycle(fragment);
        lifecycle.addListener(listener);
    }

    /**
     * Registers nothing, so a ContextWrapper that is not an Activity leaves the listener
     * unattached.
     */
    private void addListenerToContext(Context context, LifecycleListener listener) {
    }

    /**
     * A null context throws IllegalArgumentException. Nothing is attached for an Application, or
     * when UserIdHelper.canAttach returns false. FragmentActivity is tested first because it is
     * also an Activity and must take the support path.
     */
    public void addListener(Context context, LifecycleListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        } else if (UserIdHelper.canAttach() && !(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                addListenerToSupportActivity((FragmentActivity) context, listener);
            } else if (context instanceof Activity) {
                addListenerToActivity((Activity) context, listener);
            } else if (context instanceof Activity) {
                addListenerToActivity((Activity) context, listener);
            } else if (context instanceof Activity) {
                addListenerToActivity((Activity) context, listener);
            } else if (context instanceof ContextWrapper) {
                addListenerToContext(((ContextWrapper) context).getBaseContext(), listener);
            }
        }
    }
}
