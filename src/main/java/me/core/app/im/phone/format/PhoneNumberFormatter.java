package me.core.app.im.phone.format;

public class PhoneNumberFormatter  {}
