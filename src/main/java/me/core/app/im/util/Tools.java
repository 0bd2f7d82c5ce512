package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * A back stack of page layouts for screens that switch whole pages: pages are kept by position,
 * 0 first, and the top one is the screen's content.
 */
public class Tools {
    public static final Map<Integer, LinearLayout> PrivatePhoneBuyMap = new HashMap<>();
    public static final Map<Integer, LinearLayout> CallTestMap = new HashMap<>();
    public static final Map<Integer, LinearLayout> ChatEmojiMap = new HashMap<>();

    /**
     * Shows the page pageId where the screen already holds it; otherwise makes the layout the
     * screen's content (its root carries pageId).
     */
    public static View AddPageView(Activity activity, int pageId, int layoutId) {
        View page = activity.findViewById(pageId);
        if (page != null) {
            page.setVisibility(View.VISIBLE);
            return page;
        }
        page = LayoutInflater.from(activity).inflate(layoutId, null);
        activity.setContentView(page);
        return page;
    }

    public static View AddViewToLayout(Context context, int layoutId, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        parent.addView(view);
        return view;
    }

    /** Puts page on top; a page already on top (built again) is not put twice. */
    public static void PutMap(Map<Integer, LinearLayout> map, LinearLayout page) {
        if (!map.isEmpty() && map.get(map.size() - 1) == page) {
            return;
        }
        map.put(map.size(), page);
    }

    /** Puts page under all others. */
    public static void PutMapInFirst(Map<Integer, LinearLayout> map, LinearLayout page) {
        for (int i = map.size(); i > 0; i--) {
            map.put(i, map.get(i - 1));
        }
        map.put(0, page);
    }

    private static LinearLayout show(Activity activity, LinearLayout page) {
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        activity.setContentView(page);
        return page;
    }

    /** Drops the top page and shows the one below, which it returns. */
    public static LinearLayout MoveMap(Map<Integer, LinearLayout> map, LinearLayout current, Activity activity) {
        if (map.size() <= 1) {
            return current;
        }
        map.remove(map.size() - 1);
        return show(activity, map.get(map.size() - 1));
    }

    /** Drops every page but the first and shows it. */
    public static LinearLayout ClearMapToFirst(Map<Integer, LinearLayout> map, Activity activity) {
        LinearLayout first = map.get(0);
        map.clear();
        if (first == null) {
            return null;
        }
        map.put(0, first);
        return show(activity, first);
    }
}
