package me.core.app.im.entity;

/**
 * One ad's impression and click counts as uploaded to the server.
 */
public class ImpressionEntity {
    public int adType;
    public int adPostion;
    public String appID;
    public int click;
    public int impression;
    public String md5Name;
    public String offerId;
    public String offerName;
    public String placementID;
    public Long timeLastUpdate;
}
