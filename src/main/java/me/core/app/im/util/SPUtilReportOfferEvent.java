package me.core.app.im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import org.json.JSONArray;

import me.core.app.im.entity.OfferEvent;
import me.core.app.im.manager.DTApplication;

/**
 * The offer events of each wall (super offer wall or app wall) kept between click, install, open
 * and uninstall, keyed by package, and the events waiting to be uploaded.
 */
public class SPUtilReportOfferEvent {
    private static final String NAME = "report_offer_event";
    private static final Gson GSON = new Gson();
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    private static SharedPreferences sp() {
        return (context != null ? context : DTApplication.getInstance()).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static String key(String list, String id, boolean sow) {
        return list + (sow ? "_sow_" : "_aw_") + id;
    }

    private static void save(String list, OfferEvent e, boolean sow) {
        sp().edit().putString(key(list, e.storeId, sow), GSON.toJson(e)).apply();
    }

    private static OfferEvent read(String list, String pkg, boolean sow) {
        String json = sp().getString(key(list, pkg, sow), null);
        return json == null ? null : GSON.fromJson(json, OfferEvent.class);
    }

    private static OfferEvent pop(String list, String pkg, boolean sow) {
        OfferEvent e = read(list, pkg, sow);
        sp().edit().remove(key(list, pkg, sow)).apply();
        return e;
    }

    /** A copy of e as an event of the type, now. */
    private static OfferEvent as(OfferEvent e, int type) {
        OfferEvent copy = GSON.fromJson(GSON.toJson(e), OfferEvent.class);
        copy.eventType = type;
        copy.eventTime = System.currentTimeMillis();
        return copy;
    }

    public static void saveClickedOfferList(OfferEvent e, boolean sow) { save("clicked", e, sow); }
    public static OfferEvent readClickedOfferList(String pkg, boolean sow) { return read("clicked", pkg, sow); }

    public static OfferEvent addInstalledOfferList(OfferEvent e, boolean sow) {
        OfferEvent installed = as(e, OfferEvent.EVENT_INSTALL);
        save("installed", installed, sow);
        return installed;
    }

    public static OfferEvent removeInstalledOfferList(String pkg, boolean sow) { return pop("installed", pkg, sow); }
    public static OfferEvent popInstalledOfferList(String pkg, boolean sow) { return pop("installed", pkg, sow); }

    public static OfferEvent saveOpenedOfferList(OfferEvent e, boolean sow) {
        OfferEvent opened = as(e, OfferEvent.EVENT_OPEN);
        save("opened", opened, sow);
        return opened;
    }

    public static OfferEvent popOpenedOfferList(String pkg, boolean sow) { return pop("opened", pkg, sow); }

    public static OfferEvent saveUninstalledOfferList(OfferEvent e, boolean sow) {
        return as(e, OfferEvent.EVENT_UNINSTALL);
    }

    public static void saveRecentlyClick(String pkg, boolean sow) { sp().edit().putLong(key("recent_click", pkg, sow), System.currentTimeMillis()).apply(); }
    public static void removeRecentlyClick(String pkg, boolean sow) { sp().edit().remove(key("recent_click", pkg, sow)).apply(); }
    public static void saveRecentlyInstall(String pkg, boolean sow) { sp().edit().putLong(key("recent_install", pkg, sow), System.currentTimeMillis()).apply(); }
    public static void popRecentlyInstall(String pkg, boolean sow) { sp().edit().remove(key("recent_install", pkg, sow)).apply(); }
    public static void saveClickTime(String name, boolean sow) { sp().edit().putLong(key("click_time", name, sow), System.currentTimeMillis()).apply(); }
    public static long getClickTime(String name, boolean sow) { return sp().getLong(key("click_time", name, sow), 0); }

    /** How often the user was already reminded to install (or to open) the app; counts this one. */
    public static int missingRemind(String pkg, boolean open) {
        String k = (open ? "remind_open_" : "remind_install_") + pkg;
        int count = sp().getInt(k, 0);
        sp().edit().putInt(k, count + 1).apply();
        return count;
    }

    /** True during the first week after the app was first opened. */
    public static boolean isNewUser() {
        return TimeUtil.getPassedDays(SharedPreferencesUtil.getAppFirstOpenTime()) < 7;
    }

    /** Adds the event to those waiting for upload and returns them all as a JSON array. */
    public static String checkUploadingEventList(OfferEvent e) {
        try {
            JSONArray list = new JSONArray(sp().getString("uploading", "[]"));
            if (e != null) {
                list.put(new org.json.JSONObject(GSON.toJson(e)));
            }
            sp().edit().putString("uploading", list.toString()).apply();
            return list.length() == 0 ? "" : list.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    public static void cleanUploadingEventList() {
        sp().edit().remove("uploading").apply();
    }
}
