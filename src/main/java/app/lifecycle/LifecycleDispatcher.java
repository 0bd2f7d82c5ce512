/*
 * Holds lifecycle listeners and forwards each start, resume, pause, stop and destroy step to every
 * one of them. It walks the list that UserIdHelper.snapshot returns for the set.
 */
package app.lifecycle;

import android.os.Bundle;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import listener.LifecycleListener;
import util.UserIdHelper;

public class LifecycleDispatcher {

    /**
     * A HashSet, so adding the same listener again has no effect.
     */
    private final Set listeners = new HashSet();

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * Nothing is forwarded to the listeners on create.
     */
    public void onCreate(Bundle bundle) {
    }

    public void dispatchStop() {
        for (LifecycleListener lifecycleListener : (List<LifecycleListener>) UserIdHelper.snapshot(listeners)) {
            lifecycleListener.onStop();
        }
    }

    public void dispatchStart() {
        for (LifecycleListener lifecycleListener : (List<LifecycleListener>) UserIdHelper.snapshot(listeners)) {
            lifecycleListener.onStart();
        }
    }

    public void dispatchResume() {
        for (LifecycleListener lifecycleListener : (List<LifecycleListener>) UserIdHelper.snapshot(listeners)) {
            lifecycleListener.onResume();
        }
    }

    public void dispatchPause() {
        for (LifecycleListener lifecycleListener : (List<LifecycleListener>) UserIdHelper.snapshot(listeners)) {
            lifecycleListener.onPause();
        }
    }

    public void dispatchDestroy() {
        for (LifecycleListener lifecycleListener : (List<LifecycleListener>) UserIdHelper.snapshot(listeners)) {
            lifecycleListener.onDestroy();
        }
    }
}
