package me.core.app.im.entity;

/**
 * The app promoted by the custom ad; its package name keys the click and install records.
 */
public class CustomAdConfig {
    public String customAdConfigPackageName = "";

    public String getCustomAdConfigPackageName() { return customAdConfigPackageName; }
}
