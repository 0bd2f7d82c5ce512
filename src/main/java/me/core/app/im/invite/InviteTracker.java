/*
 * Sends named invite analytics events, each to two sinks: EventTrackerManager and
 * CommonTrackerKt.sendCommonDTEvent. The specific track methods only fix the event name and build
 * a map of string parameters.
 */
package me.core.app.im.invite;

import java.util.HashMap;
import java.util.Map;

import analytics.EventTrackerManager;
import me.core.app.im.phonenumberadbuy.event.CommonTrackerKt;

public abstract class InviteTracker {

    public static void trackEvent(String key) {
        EventTrackerManager.getInstance().logEvent(key);
        CommonTrackerKt.sendCommonDTEvent(key, "", "");
    }

    /**
     * The same parameter map goes to both sinks; the common event gets empty strings and 0L for
     * its other arguments.
     */
    public static void trackEventWithMap(String key, Map<String, String> map) {
        EventTrackerManager.getInstance().logEventWithParams(key, map);
        CommonTrackerKt.sendCommonDTEvent(key, "", "", 0L, map);
    }

    public static void trackInvitorMatchSuccess() {
        trackEvent("invitorMatchSuccess");
    }

    public static void trackInvitorSetPairSuccess() {
        trackEvent("invitorSetPairSuccess");
    }

    /**
     * The boolean is sent as "1" or "0".
     */
    public static void trackInvitorBonusResult(boolean hasBonus) {
        Map<String, String> map = new HashMap<>();
        map.put("hasBonus", hasBonus ? "1" : "0");
        trackEventWithMap("invitorGetBonusResult", map);
    }

    /**
     * hasBonus is an int written as decimal text, so a bonus of 5 is sent as "5", not "1".
     */
    public static void trackMatchInvitor(String inviteUrl, int hasBonus) {
        Map<String, String> map = new HashMap<>();
        map.put("inviteUrl", inviteUrl);
        map.put("hasBonus", hasBonus + "");
        trackEventWithMap("matchInvitor", map);
    }

    public static void trackInviteFriend(String inviteUrl, int inviteType, boolean hasBonus) {
        Map<String, String> map = new HashMap<>();
        map.put("inviteUrl", inviteUrl);
        map.put("inviteType", inviteType + "");
        map.put("hasBonus", hasBonus ? "1" : "0");
        trackEventWithMap("inviteFriend", map);
    }
}
