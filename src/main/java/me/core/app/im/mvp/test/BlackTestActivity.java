package me.core.app.im.mvp.test;

public class BlackTestActivity extends me.core.app.im.activity.DTActivity {}
