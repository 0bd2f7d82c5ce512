package me.core.app.im.phonenumber.buy;

public class CountryListOfPhoneNumberActivity extends me.core.app.im.activity.DTActivity {}
