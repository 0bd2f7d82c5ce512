package me.core.app.im.ad.configs;

public class NativeAdList  {}
