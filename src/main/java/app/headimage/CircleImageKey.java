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
     * Cache key built from version, name and size. For example, version 3, name "Al" and size 40 give "3Al_40".
     * UserId does not tell entries apart.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(version).append(name).append('_').append(size);
        return builder.toString();
    }

}
