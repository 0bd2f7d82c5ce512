/*
 * Holds ping settings in one shared instance, which InstanceHolder creates once and both
 * getInstance methods return. The fields are public and mutable, and enabled starts as true.
 */
package me.syvovik.app.im.ping;

public class PingConfig {
    public String host = "";
    public String appId = "10002001";
    public int pingType = 1;
    public int reportType = 1;
    public boolean enabled = true;

    public static abstract class InstanceHolder {
        public static final PingConfig instance = new PingConfig();

        public static PingConfig getInstance() {
            return instance;
        }
    }

    public static PingConfig getInstance() {
        return InstanceHolder.getInstance();
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
