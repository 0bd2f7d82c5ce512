/*
 * Cache key for default head images, with version fixed once from
 * HeadImgMgr.getDefaultBgColor(userId) when the key is constructed.
 */
package app.headimage;

import me.core.app.im.headimg.HeadImgMgr;

public class DefaultHeadImageKey {

    public boolean flag;

    public long userId;

    public int version;

    public DefaultHeadImageKey(boolean flag, long userId) {
        this.flag = flag;
        this.userId = userId;
        this.version = HeadImgMgr.getDefaultBgColor(userId);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Version 2 and flag true give "2-true"; userId is left out, so users with the same
        // version and flag share one entry.
        builder.append(version).append("-").append(flag);
        return builder.toString();
    }

}
