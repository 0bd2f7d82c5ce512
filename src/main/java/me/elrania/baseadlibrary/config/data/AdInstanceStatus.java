package me.elrania.baseadlibrary.config.data;

import android.os.SystemClock;

import me.elrania.baseadlibrary.ad.data.EnumAdStatus;

/**
 * What the last load and play of one ad instance did, kept on its configuration.
 */
public class AdInstanceStatus {
    private boolean startLoad;
    private boolean loadSuccess;
    private boolean playClosed;
    private long loadStartTime;
    private long loadSpendTime;
    private String errorMsg;

    public void update(EnumAdStatus status) {
        switch (status) {
            case AD_STATUS_LOAD_START:
                startLoad = true;
                loadSuccess = false;
                playClosed = false;
                errorMsg = null;
                loadStartTime = SystemClock.elapsedRealtime();
                break;
            case AD_STATUS_LOAD_LOAD_READY:
                if (startLoad) {
                    loadSpendTime = SystemClock.elapsedRealtime() - loadStartTime;
                }
                startLoad = false;
                loadSuccess = true;
                break;
            case AD_STATUS_LOAD_FAIL:
            case AD_STATUS_LOAD_NOT_INIT:
                startLoad = false;
                loadSuccess = false;
                errorMsg = status.name();
                break;
            case AD_STATUS_PLAY_CLOSED:
                playClosed = true;
                loadSuccess = false;
                break;
            case AD_STATUS_PLAY_NOT_INIT:
            case AD_STATUS_PLAY_IS_NOT_READY:
            case AD_STATUS_PLAY_PLAY_ERROR:
                errorMsg = status.name();
                break;
            default:
                break;
        }
    }

    public boolean isStartLoad() {
        return startLoad;
    }

    public boolean isLoadSuccess() {
        return loadSuccess;
    }

    public boolean isPlayClosed() {
        return playClosed;
    }

    public long getLoadSpendTime() {
        return loadSpendTime;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
