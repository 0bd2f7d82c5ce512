package me.core.app.im.manager;

/**
 * Static helper only; the config flag is read on every call, never cached.
 */
public abstract class NewVideoRecordUtil {
    /**
     * @return true if useNewVideoRecord of the common app config is not 0
     */
    public static boolean isNewVideoRecordEnabled() {
        return (AppConfig.getInstance().getAppCommonConfig().useNewVideoRecord != 0);
    }
}
