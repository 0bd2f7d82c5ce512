/*
 * Value object for one parsed push message: notification type, title, content, display name,
 * metadata, argument array, timestamp, sound flag, the code of the provider that delivered it, and
 * a scheme type. Setters store values unchanged, and toString formats them for logs.
 */
package me.core.app.im.push.parse;

import java.util.Arrays;

public class PushInfo {

    /**
     * Provider codes for pushType; the FCM parser sets PUSH_TYPE_FCM, 6.
     */
    public static final int PUSH_TYPE_GCM     = 1;
    public static final int PUSH_TYPE_PARSE   = 2;
    public static final int PUSH_TYPE_BAIDU   = 3;
    public static final int PUSH_TYPE_PUSHY   = 4;
    public static final int PUSH_TYPE_XIAOMI  = 5;
    public static final int PUSH_TYPE_FCM     = 6;


    private int     notificationType;
    private String  metaData;
    private String  title;
    private String  content;
    private String  displayName;
    private String[]  localArgs;
    private long    timestamp;
    private boolean noSound;
    private int pushType;
    /**
     * Defaults to -1, which is also the value the FCM parser keeps when sc is missing or not a
     * number, so -1 means no scheme type was given.
     */
    private int schemeType = -1;//scheme type

    public String getContent()
    {
        return content;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns the stored array itself, and setLocalArgs keeps the caller's array, so a change
     * through either reference is seen by both.
     */
    public String[] getLocalArgs() {
        return localArgs;
    }

    public String getMetaData()
    {
        return metaData;
    }

    public boolean getNoSound()
    {
        return noSound;
    }

    public int getNotificationType()
    {
        return notificationType;
    }

    public int getPushType()
    {
        return pushType;
    }

    public int getSchemeType() {
        return schemeType;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle()
    {
        return title;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLocalArgs(String[] localArgs) {
        this.localArgs = localArgs;
    }
    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setNoSound(boolean noSound)
    {
        this.noSound = noSound;
    }

    public void setNotificationType(int notificationType)
    {
        this.notificationType = notificationType;
    }

    public void setPushType(int pushType)
    {
        this.pushType = pushType;
    }

    public void setSchemeType(int schemeType) {
        this.schemeType = schemeType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    @Override
    public String toString() {
        // Fields are appended in a fixed order as name:value pairs separated by "; ". schemeType
        // is left out, and the timestamp ends the string with no trailing separator.
        String out = "";
        out += "push info = ";
        out += "pushType:" + pushType + "; ";
        out += "notificationType:" + notificationType + "; ";
        out += "metaData:" + metaData + "; ";
        out += "title:" + title + "; ";
        out += "content:" + content + "; ";
        out += "displayName:" + this.displayName + "; ";
        out += "localArgs:" + ((this.localArgs==null) ? null : Arrays.toString(localArgs)) + "; ";
        out += "noSound:" + this.noSound + "; ";
        out += "timestamp:" + this.timestamp;
        return out;
    }
}
