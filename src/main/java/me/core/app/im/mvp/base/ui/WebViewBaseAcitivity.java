package me.core.app.im.mvp.base.ui;

public class WebViewBaseAcitivity extends me.core.app.im.activity.DTActivity {}
