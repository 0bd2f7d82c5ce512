package me.core.app.im.superofferwall;

public class OfferwallTipManager  {}
