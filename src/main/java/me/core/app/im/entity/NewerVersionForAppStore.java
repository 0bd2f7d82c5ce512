package me.core.app.im.entity;

/**
 * The newest version published in the app store, from the app config.
 */
public class NewerVersionForAppStore {
    public String VersionCode;
}
