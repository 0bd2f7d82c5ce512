package me.core.app.im.entity;

public class MiraVoOutOfBalanceConfig  {}
