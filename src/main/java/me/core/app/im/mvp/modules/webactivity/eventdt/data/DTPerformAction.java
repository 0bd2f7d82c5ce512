package me.core.app.im.mvp.modules.webactivity.eventdt.data;

public class DTPerformAction  {}
