/*
 * Eager singleton with a private constructor that logs one parameterless "FreeTrialLimit" event
 * through `EventTrackerManager` when the free-trial count reaches its limit.
 */
package me.core.app.im.phonenumberadbuy.event;

import analytics.EventTrackerManager;

public final class SecretaryTracker {
    public static final SecretaryTracker INSTANCE = new SecretaryTracker();

    private static final String EVENT_FREE_TRIAL_LIMIT = "FreeTrialLimit";

    private SecretaryTracker() {
    }

    /**
     * 小秘书免费试用次数达到上限
     */
    public final void trackFreeTrialOutOfLimit() {
        EventTrackerManager.getInstance().logEvent(EVENT_FREE_TRIAL_LIMIT);
    }
}
