package me.core.app.im.imageutil;

public class ImageCache  {}
