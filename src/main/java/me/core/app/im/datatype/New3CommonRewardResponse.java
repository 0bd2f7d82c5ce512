package me.core.app.im.datatype;

public class New3CommonRewardResponse  {}
