package me.core.app.im.view.photo;

public class PhotoViewAttacher2  {}
