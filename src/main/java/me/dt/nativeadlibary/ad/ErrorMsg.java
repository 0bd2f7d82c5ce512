package me.dt.nativeadlibary.ad;

/**
 * Why a native ad did not load: the ad provider type tried (0 when none was) and the reason.
 */
public class ErrorMsg {
    public final int adType;
    public final String msg;

    public ErrorMsg(int adType, String msg) {
        this.adType = adType;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "ErrorMsg{adType=" + adType + ", msg=" + msg + "}";
    }
}
