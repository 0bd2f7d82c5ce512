/*
 * Holds one campaign's local push settings: the campaign id, the link and content text for the
 * notification, end and push times as strings, and a list of push times as longs. @Keep preserves
 * the field names for mapping by name, and no logic lives here.
 */
package me.core.app.im.mvp.modules.webactivity.event.alarm;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class LocalPush {

    private int campaignId;
    private String endTime;
    private String link;
    private String content;
    private String pushTime;
    /**
     * Boxed longs, and null rather than an empty list when never set.
     */
    private List<Long> pushTimeList;

    public int getCampaignId() {
        return campaignId;
    }

    public String getContent() {
        return content;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLink() {
        return link;
    }

    public String getPushTime() {
        return pushTime;
    }

    public List<Long> getPushTimeList() {
        return pushTimeList;
    }

    public void setCampaignId(int campaignId) {
        this.campaignId = campaignId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setPushTime(String pushTime) {
        this.pushTime = pushTime;
    }

    public void setPushTimeList(List<Long> pushTimeList) {
        this.pushTimeList = pushTimeList;
    }
}
