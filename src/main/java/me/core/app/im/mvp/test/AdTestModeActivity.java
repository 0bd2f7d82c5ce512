package me.core.app.im.mvp.test;

public class AdTestModeActivity extends me.core.app.im.activity.DTActivity {}
