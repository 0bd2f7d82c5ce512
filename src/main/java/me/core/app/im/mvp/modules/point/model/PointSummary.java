package me.core.app.im.mvp.modules.point.model;

/**
 * The point summary answer; the wallet's user id (uid) is what the app takes from it.
 */
public class PointSummary {
    public String uid;

    public String getUid() {
        return uid;
    }
}
