package me.core.app.im.entity;

/**
 * A clicked native offer: the package it installs, its ad type and whether it pays a reward.
 */
public class SuperNativeOfferClickItem {
    public String packageName;
    public int adType;
    public boolean hasReward;

    public String getPackageName() { return packageName; }

    public int getAdType() { return adType; }

    public boolean isHasReward() { return hasReward; }
}
