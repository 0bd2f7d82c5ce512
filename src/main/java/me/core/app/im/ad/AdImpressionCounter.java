package me.core.app.im.ad;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

import me.syvovik.app.im.log.TZLog;

/**
 * Counts native ad impressions per ad type (or position) in this process, and remembers the ad
 * chain last chosen for each placement.
 */
public class AdImpressionCounter {
    private static final AdImpressionCounter instance = new AdImpressionCounter();
    private final SparseIntArray impressions = new SparseIntArray();
    private final SparseArray<List<Integer>> adLists = new SparseArray<>();

    public static AdImpressionCounter getInstance() {
        return instance;
    }

    public synchronized void addImpression(int adType) {
        impressions.put(adType, impressions.get(adType) + 1);
        TZLog.d("AdImpressionCounter", "impression adType=" + adType + " count=" + impressions.get(adType));
    }

    public void recordImpression(int adType) {
        addImpression(adType);
    }

    public void countImpression(int position) {
        addImpression(position);
    }

    public synchronized void recordAdList(int adPosition, List adList) {
        adLists.put(adPosition, adList == null ? null : new ArrayList<Integer>(adList));
    }
}
