package me.core.app.im.mvp.modules.webactivity.creditsassistance;

public class WebViewInteractListener  {}
