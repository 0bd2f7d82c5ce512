package me.core.app.im.mvp.test.nativeadlist;

public class AdListMockActivity extends me.core.app.im.activity.DTActivity {}
