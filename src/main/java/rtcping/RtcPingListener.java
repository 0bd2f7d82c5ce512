package rtcping;

/** The result of pinging a list of rtc servers. */
public interface RtcPingListener {
    /** The fastest server of the list pinged under key. */
    void onGetBestServer(String key, String serverIp, String detailInfo);
}
