package me.core.app.im.mvp.modules.ad.test;

public class QATestChangeConfigurationsActivity extends me.core.app.im.activity.DTActivity {}
