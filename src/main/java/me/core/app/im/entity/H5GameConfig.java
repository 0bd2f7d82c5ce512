package me.core.app.im.entity;

public class H5GameConfig  {}
