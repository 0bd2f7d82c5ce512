package com.core.adlibrary.config;

/**
 * One entry of the app config's independenceAdEnable list: whether ad provider type adType may be
 * used in the given countries (comma separated, empty for all) and app versions (comma separated,
 * empty for all), and whether it may be used while a VPN is connected.
 */
public class IndependenceAdEnableBean {
    public int adType;
    public int enable = 1;
    public String countryCode;
    public String version;
    public int vpnEnable = 1;
}
