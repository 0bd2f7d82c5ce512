package me.core.app.im.mvp.modules.ad.newthree.data;

public class ChatNewThreeAdConfig  {}
