/*
 * Builds analytics events from category, action and label strings and passes them to
 * AnalyticsHub.tracker, or passes screen names to its sendScreenName. Most public methods are thin
 * wrappers that fix an action such as "Click" or "Status" and join their varargs into a label.
 * Every event reaches the tracker through one of three senders: sendEventInternal, sendEvent or
 * sendRoutedEvent. The static enabled flag gates each of those sends and trackScreen.
 * actionPrefixProvider is per-instance state read only by trackActivation, and callers share one
 * instance from getInstance.
 */
package app.stats;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;

import app.analytics.AnalyticsHub;
import me.syvovik.app.im.log.TZLog;

public class GaTracker {
    /**
     * Static, so turning it off mutes every instance; it is checked at send time, so events raised
     * while it is false are dropped, not queued.
     */
    public static boolean enabled = true;
    /**
     * Optional; while it is null, trackActivation sends actions without a prefix.
     */
    public ActionPrefixProvider actionPrefixProvider;

    /**
     * Every caller gets the same holder instance.
     */
    public static GaTracker getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Wallet events use the fixed "point_wallet" category, with the event text as the label.
     */
    public void trackWalletClick(String event) {
        sendEventInternal("point_wallet", "Click", event, Long.valueOf(0L));
    }

    /**
     * Unlike trackStatus, this goes through sendEvent, so it is logged and is dropped when
     * category is null.
     */
    public void trackStatusEvent(String category, String... args) {
        sendEvent(category, "Status", event(args), 0L);
    }

    public void trackClickEvent(String category, String... args) {
        sendEvent(category, "Click", event(args), 0L);
    }

    public void trackAlert(String category, String... args) {
        sendEventInternal(category, "Alert", event(args), Long.valueOf(0L));
    }

    public void trackClickAction(String category, String... args) {
        sendEventInternal(category, "ClickAction", event(args), Long.valueOf(0L));
    }

    public void trackClickActionWithLabel(String category, String label, String... args) {
        // With label "L" and args ("a", "b"), the label sent is "L__[a][b]".
        sendEventInternal(category, "ClickAction", suffixCategory(label) + bracketEach(args), Long.valueOf(0L));
    }

    public void trackProgramAction(String category, String label, String... args) {
        sendEventInternal(category, "ProgramAction", suffixCategory(label) + bracketEach(args), Long.valueOf(0L));
    }

    public void trackServerResponse(String category, String... args) {
        sendEventInternal(category, "ServerResponse", event(args), Long.valueOf(0L));
    }

    public void trackLoadView(String category, String... args) {
        // The label gets a literal LoadView prefix, so args ("A", "B") give "LoadViewAB".
        sendEventInternal(category, "LoadView", "LoadView" + event(args), Long.valueOf(0L));
    }

    public void trackStatus(String category, String... args) {
        sendEventInternal(category, "Status", event(args), Long.valueOf(0L));
    }

    public void trackStatusWithLabel(String category, String label, String... args) {
        sendEventInternal(category, "Status", suffixCategory(label) + bracketEach(args), Long.valueOf(0L));
    }

    public void trackServerResponseWithLabel(String category, String label, String... args) {
        sendEventInternal(category, "ServerResponse", suffixCategory(label) + bracketEach(args), Long.valueOf(0L));
    }

    public void trackClick(String category, String label) {
        sendEventInternal(category, "Click", label, 0L);
    }

    /**
     * Sends only while the view is visible (0 is View.VISIBLE); event joins the label and the
     * bracketed constant, so label "Home" gives "Home[InviteShareVisible]".
     */
    public void trackImpression(String category, String label, View view) {
        if (view != null) {
            if (view.getVisibility() == 0) {
                trackStatus(category, label, TrackingEvents.inviteShareVisible);
            }
        }
    }

    public void trackResponse(String category, String label) {
        sendEventInternal(category, "Response", label, 0L);
    }

    /**
     * Calls with exactly three strings resolve here rather than to the varargs trackEvent, because
     * Java tries fixed-arity overloads first.
     */
    public void trackEvent(String category, String action, String label) {
        sendEventInternal(category, action, label, 0L);
    }

    public void trackWalletShow(String event) {
        sendEventInternal("point_wallet", "Show", event, 0L);
    }

    /**
     * Sends without logging and without null checks on its arguments; only the enabled flag stops
     * it.
     */
    public final void sendEventInternal(String category, String action, String label, Long value) {
        if (enabled) {
            AnalyticsHub.tracker.sentEvent(category, action, label, value);
        }
    }

    /**
     * Logs first, then drops an empty or null category; "watchvideo" goes to sendWatchVideo
     * instead of the tracker.
     */
    public void sendRoutedEvent(String category, String action, String label, long value) {
        TZLog.i("GATracker", "category:" + category + " action: " + action + " label: " + label);
        if (!TextUtils.isEmpty(category)) {
            if ("watchvideo".equals(category)) {
                sendWatchVideo(category, action, label, value);
                return;
            }
            if (enabled) {
                AnalyticsHub.tracker.sentEvent(category, action, label, Long.valueOf(value));
            }
        }
    }

    public void sendWatchVideo(String category, String action, String label, long value) {
    }

    /**
     * Logs every call, even when disabled or dropped; a null category or action is dropped, but a
     * null label is passed on.
     */
    public void sendEvent(String category, String action, String label, long value) {
        TZLog.i("GATracker", "category:" + category + " action: " + action + " label: " + label);
        if ((category != null) && (action != null) && enabled) {
            AnalyticsHub.tracker.sentEvent(category, action, label, Long.valueOf(value));
        }
    }

    public void onScreenEvent(String event) {
    }

    public void trackActivation(String category, String act, Object... param) {
        // A null category or action is logged as an error and nothing is sent.
        if (category == null) {
            TZLog.e("GATracker", "category is null");
            return;
        }

        if (act == null) {
            TZLog.e("GATracker", "action is null");
            return;
        }

        String actionPrefix = null;
        if (actionPrefixProvider != null) {
            actionPrefix = actionPrefixProvider.getPrefix();
        }
        // register_success and register_fail skip the category. With prefix "p" and category "c",
        // "open" becomes "p_c_open" and "register_fail" becomes "p_register_fail"; without a
        // prefix they become "c_open" and "register_fail".
        if (!act.equals("register_success") && !act.equals("register_fail")) {
            if (actionPrefix != null) {
                act = actionPrefix + "_" + category + "_" + act;
            } else {
                act = category + "_" + act;
            }
        } else {
            if (actionPrefix != null) {
                act = actionPrefix + "_" + act;
            }
        }
        // All activations go under one category with a null label.
        sendEvent("activation_new", act, null, 0l);
    }

    public void setActionPrefixProvider(ActionPrefixProvider actionPrefixProvider) {
        this.actionPrefixProvider = actionPrefixProvider;
    }

    /**
     * Joins the strings with no separator, so ("a", "b") gives "ab"; a null array gives "", and a
     * null element appends "null".
     */
    public final String event(String... objs) {
        StringBuilder b = new StringBuilder("");
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                b.append(objs[i]);
            }
        }
        return b.toString();
    }

    /**
     * Wraps each string in brackets, so ("a", "b") gives "[a][b]"; null or empty input gives "".
     */
    public final String bracketEach(String... objs) {
        StringBuilder b = new StringBuilder("");
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                b.append("[" + objs[i] + "]");
            }
        }
        return b.toString();
    }

    /**
     * Adds a double underscore to keep the label part apart from the bracketed args, so "Pay"
     * gives "Pay__"; null or empty gives "".
     */
    public final String suffixCategory(String category) {
        if (!TextUtils.isEmpty(category))
            return category + "__";
        return "";
    }

    public void trackScreen(String screenName) {
        if (enabled)
            AnalyticsHub.tracker.sendScreenName(screenName);
    }

    public void onScreenName(String screenName) {
    }

    public void setFlag(String name, boolean value) {
    }

    public void sendEventWithArgs(String category, String action, String label, String... args) {
    }

    public void sendEventWithArgs(String category, String action, String label, long value) {
        sendEvent(category, action, label, value);
    }

    public void trackEvent(String category, String action, String label, long value) {
        sendEvent(category, action, label, value);
    }

    /**
     * The args become the action and label: one arg is the action, more are the action and the
     * rest in brackets, e.g. ("Pay", "Back") gives action "Pay" and label "[Back]".
     */
    public void trackEvent(String category, String... args) {
        if (args == null || args.length == 0) {
            sendEvent(category, "", null, 0L);
            return;
        }
        // rest has args.length - 1 entries, so a single arg gives the empty label "" rather than
        // null.
        String[] rest = new String[args.length - 1];
        System.arraycopy(args, 1, rest, 0, rest.length);
        sendEvent(category, args[0], bracketEach(rest), 0L);
    }

    public void trackResultEvent(String category, String action, String... labels) {
        sendEvent(category, action, bracketEach(labels), 0L);
    }

    public void trackEventResult(String category, String action, String label) {
        sendEvent(category, action, label, 0L);
    }

    public void sendEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0L);
    }

    public void sendEvent(String category, String action, String label, String result) {
        // The result is bracketed and appended, so label "Buy" with result "ok" gives "Buy[ok]".
        sendEvent(category, action, label + bracketEach(result), 0L);
    }

    public void postEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0L);
    }

    public void recordEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0L);
    }

    public void sendSimpleEvent(String category, String action, String label) {
        sendEvent(category, action, label, 0L);
    }

    public void track(String category, String action, String label, long value) {
        sendEvent(category, action, label, value);
    }

    public void logEvent(String category, String action, String label, long value) {
        sendEvent(category, action, label, value);
    }

    public void reportEvent(String category, String action, String label, long value) {
        sendEvent(category, action, label, value);
    }

    public void trackRoutedEvent(String category, String action, String label, long value) {
        sendRoutedEvent(category, action, label, value);
    }

    public void sendAdEvent(String category, String action, String label, long value) {
        sendRoutedEvent(category, action, label, value);
    }

    public void sendStatEvent(String category, String action, String label, long value) {
        sendEvent(category, action, label, value);
    }

    public void sendException(String description, boolean fatal) {
        // fatal picks the action, and the description becomes the label.
        sendEvent("exception", fatal ? "fatal" : "non_fatal", description, 0L);
    }

    public void logEntry(String category, String action) {
        sendEvent(category, action, null, 0L);
    }

    /** Sends the name as the action of an "event" category; an empty or null name is dropped. */
    public void trackNonEmptyEvent(String name) {
        if (!TextUtils.isEmpty(name)) {
            sendEvent("event", name, null, 0L);
        }
    }

    public void trackPage(String screenName) {
        trackScreen(screenName);
    }

    public void trackPageView(String screenName) {
        trackScreen(screenName);
    }

    public void trackActivity(String screenName) {
        trackScreen(screenName);
    }

    public void logScreen(String screenName) {
        trackScreen(screenName);
    }

    public void trackView(String screenName) {
        trackScreen(screenName);
    }

    public void sendView(String screenName) {
        trackScreen(screenName);
    }

    // Named events with parameters: the name is the category, the parameters the label.
    public void logEvent(String name) {
        trackNamed(name, null, null, 0L);
    }

    public void logEvent(String category, String action) {
        sendEvent(category, action, null, 0L);
    }

    public void logEvent(String name, Map<String, ?> params) {
        trackNamed(name, null, params, 0L);
    }

    public void logEvent(String name, double value, Bundle params) {
        // The value is cast to long, so 2.9 is sent as 2, and the Bundle's toString text is the
        // label.
        trackNamed(name, null, params == null ? null : params.toString(), (long) value);
    }

    public void logEventWithParams(String name, Map<String, ?> params) {
        trackNamed(name, null, params, 0L);
    }

    public void logValueEvent(String name, double value, Map<String, ?> params) {
        // The value goes into the action as text, so 1.5 gives "1.5", while the sent value stays
        // 0.
        trackNamed(name, String.valueOf(value), params, 0L);
    }

    public void logPurchase(double amount, Map<String, ?> params) {
        // Purchases use the fixed "Purchase" category, with the amount as the action.
        trackNamed("Purchase", String.valueOf(amount), params, 0L);
    }

    public void logAdEvent(String name, Map<String, ?> params) {
        trackNamed(name, null, params, 0L);
    }

    /**
     * A single string resolves here rather than to the varargs trackEvent; the name becomes the
     * category with an empty action.
     */
    public void trackEvent(String name) {
        trackNamed(name, null, null, 0L);
    }

    public void trackEvent(String category, String action, String label, long value, Map<String, ?> params) {
        // The params' text is appended to the label; null params leave the label as given.
        sendEvent(category, action, params == null ? label : label + params, value);
    }

    public void trackEventWithValue(String category, String action, String value) {
        sendEvent(category, action, value, 0L);
    }

    public void track(String name, Map<String, ?> params) {
        trackNamed(name, null, params, 0L);
    }

    public void track(String category, String action, String label, long value, Map<String, ?> params) {
        trackEvent(category, action, label, value, params);
    }

    private void trackNamed(String name, String action, Object params, long value) {
        // A null action becomes "" so that sendEvent does not drop the event; params of any type
        // are turned into text with toString.
        sendEvent(name, action == null ? "" : action, params == null ? null : params.toString(), value);
    }

    /**
     * Supplies the prefix that trackActivation puts before each action; a null return means no
     * prefix.
     */
    public static interface ActionPrefixProvider {
        String getPrefix();
    }

    public static abstract class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialized, which the JVM does once.
         */
        public static final GaTracker INSTANCE = new GaTracker();
    }
}
