package me.core.app.im.entity;

public class CustomAdSetting  {}
