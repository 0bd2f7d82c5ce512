/*
 * Holds ad flow-control settings with built-in defaults: a master enable flag, two limits stored
 * as text, and two lists of integer placement ids.
 */
package me.core.app.im.entity;

import java.util.ArrayList;
import java.util.List;

public class AdFlowControl {
    private int enable = 1;
    /**
     * The default is a comma-separated list of dash-joined number pairs. Callers have to parse
     * this string themselves.
     */
    private String nativeAdCountLimit = "34-10,39-10,22-10,112-10";
    private String resetAdCacheCount = "34-2,39-2,22-2,112-2";
    private List<Integer> adPlacementEnable = new ArrayList<>();
    private List<Integer> reorderAd = new ArrayList<>();

    public List<Integer> getAdPlacementEnable() {
        return adPlacementEnable;
    }

    public int getEnable() {
        return enable;
    }

    public String getNativeAdCountLimit() {
        return nativeAdCountLimit;
    }

    public List<Integer> getReorderAd() {
        return reorderAd;
    }

    public String getResetAdCacheCount() {
        return resetAdCacheCount;
    }

    /**
     * The setters store the caller's list by reference and accept null, which replaces the empty
     * default list.
     */
    public void setAdPlacementEnable(List<Integer> adPlacementEnable) {
        this.adPlacementEnable = adPlacementEnable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setNativeAdCountLimit(String nativeAdCountLimit) {
        this.nativeAdCountLimit = nativeAdCountLimit;
    }

    public void setReorderAd(List<Integer> reorderAd) {
        this.reorderAd = reorderAd;
    }

    public void setResetAdCacheCount(String resetAdCacheCount) {
        this.resetAdCacheCount = resetAdCacheCount;
    }
}
