package me.core.app.im.mvp.modules.point.model;

public class PointSummary  {}
