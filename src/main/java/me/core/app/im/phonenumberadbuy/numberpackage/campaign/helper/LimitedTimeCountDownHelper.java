package me.core.app.im.phonenumberadbuy.numberpackage.campaign.helper;

public class LimitedTimeCountDownHelper  {}
