package me.elrania.baseadlibrary.ad.data;

public enum EnumAdType {
    AD_TYPE_VIDEO,
    AD_TYPE_INTERSTITIAL
}
