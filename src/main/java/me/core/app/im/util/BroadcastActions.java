package me.core.app.im.util;

/**
 * Intent actions of the account, profile and offer broadcasts.
 */
public class BroadcastActions {
    private static final String P = "me.core.app.im.";
    public static final String ACTION_EMAIL_BOUND = BroadcastAction.BIND_EMAIL_CHANGED;
    public static final String ACTION_EMAIL_VERIFIED = P + "ACTION_EMAIL_VERIFIED";
    public static final String ACTION_FACEBOOK_BOUND = P + "ACTION_FACEBOOK_BOUND";
    public static final String ACTION_NOTICE = P + "ACTION_NOTICE";
    public static final String ACTION_OFFER_COMPLETED = P + "ACTION_OFFER_COMPLETED";
    public static final String ACTION_OFFER_LIST_REFRESH = BroadcastAction.REFRESH_SUPEROFFERWALL;
    public static final String ACTION_OFFER_STATUS_CHANGED = P + "ACTION_OFFER_STATUS_CHANGED";
    public static final String ACTION_PASSWORD_CHANGED = P + "ACTION_PASSWORD_CHANGED";
    public static final String ACTION_PASSWORD_SET = P + "ACTION_PASSWORD_SET";
    public static final String ACTION_PHONE_BOUND = P + "ACTION_PHONE_BOUND";
    public static final String ACTION_PHONE_UNBOUND = P + "ACTION_PHONE_UNBOUND";
    public static final String ACTION_PROFILE_UPDATED = BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION;
}
