package me.core.app.im.mvp.modules.webactivity.eventdt;

public class DTEventEmptyActivity extends me.core.app.im.activity.DTActivity {}
