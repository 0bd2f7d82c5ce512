/*
 * Plain record for one ad event: public fields paired with getters and setters, filled either
 * field by field or all at once through the full constructor. AdEventDaoSession registers this
 * class as the entity handled by its AdEventDao. The class has no behaviour of its own and checks
 * none of its values.
 */
package ad.event.db;

public class AdEvent {
    /**
     * A boxed Long, so unlike the int fields it can hold null. The int fields default to 0 when
     * the no-arg constructor is used.
     */
    public Long eventId;
    /**
     * 事件类型
     */
    public int type;
    /**
     * 事件状态
     */
    public int status;
    /**
     * 次数
     */
    public int times;
    /**
     * 展示位
     */
    public int position;
    /**
     * 广告标题
     */
    public String title;
    /**
     * URL
     */
    public String url;
    /**
     * 包名
     */
    public String pkgName;
    /**
     * 广告类型
     */
    public String tag;
    /**
     * 广告来源
     */
    public String source;
    /**
     * 创建时间
     */
    public Long createTime;
    /**
     * 应用名称
     */
    public String appName;
    /**
     * 应用图标
     */
    public String iconUrl;
    /**
     * 描述
     */
    public String description;
    /**
     * Unlike the fields above, appName, iconUrl, description and extra have getters but no
     * setters. They are set through the full constructor or by direct field access.
     */
    public String extra;

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }

    public String getPkgName() {
        return pkgName;
    }

    public int getTimes() {
        return times;
    }

    public String getAppName() {
        return appName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getExtra() {
        return extra;
    }

    public Long getEventId() {
        return eventId;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setEventId(Long eventId) {
        this.eventId = eventId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    /**
     * Arguments follow field declaration order. Title, url, pkgName, tag and source are adjacent
     * String parameters, so a swapped pair still compiles and stores values in the wrong fields.
     */
    public AdEvent(Long eventId, int type, int status, int times, int position, String title, String url,
                   String pkgName, String tag, String source, Long createTime, String appName, String iconUrl, String description, String extra) {
        this.eventId = eventId;
        this.type = type;
        this.status = status;
        this.times = times;
        this.position = position;
        this.title = title;
        this.url = url;
        this.pkgName = pkgName;
        this.tag = tag;
        this.source = source;
        this.createTime = createTime;
        this.appName = appName;
        this.iconUrl = iconUrl;
        this.description = description;
        this.extra = extra;
    }

    /**
     * Leaves every reference field null and every int field at 0.
     */
    public AdEvent() {
    }
}
