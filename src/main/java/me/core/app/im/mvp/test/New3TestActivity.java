package me.core.app.im.mvp.test;

public class New3TestActivity extends me.core.app.im.activity.DTActivity {}
