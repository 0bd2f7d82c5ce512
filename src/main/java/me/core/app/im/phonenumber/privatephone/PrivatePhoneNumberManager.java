package me.core.app.im.phonenumber.privatephone;

public class PrivatePhoneNumberManager  {}
