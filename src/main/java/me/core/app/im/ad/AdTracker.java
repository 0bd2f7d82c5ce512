package me.core.app.im.ad;

public class AdTracker  {}
