package me.core.app.im.ad;

public interface AdMobLoadCallback  {}
