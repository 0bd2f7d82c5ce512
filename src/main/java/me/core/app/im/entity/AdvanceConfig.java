/*
 * Settings for the advance feature: an on/off flag, credit caps for existing and new users, and a
 * version string.
 */
package me.core.app.im.entity;

public class AdvanceConfig {

    public int enabled = 0;
    public int maxCredit = 20;
    public int maxCreditNewUser = 30;
    public String BlackVer = "";
}
