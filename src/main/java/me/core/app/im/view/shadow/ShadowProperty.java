package me.core.app.im.view.shadow;

public class ShadowProperty  {}
