package app.headimage;

import me.core.app.im.headimg.HeadImgMgr;

public class CircleImageKey {

    public long userId;

    public int version;

    public int size;

    public String name;

    public CircleImageKey(long userId, String name, int size) {
        this.userId = userId;
        this.version = HeadImgMgr.getDefaultBgColor(userId);
        this.size = size;
        this.name = name;
    }

    /**
     * Cache key built from version and name only. For example, version 3 and name "Al" give "3Al".
     * Size and userId do not tell entries apart.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(version).append(name);
        return builder.toString();
    }

}
