package me.core.app.im.mvp.modules.point.manager;

public interface DownloaderListener  {}
