package me.elrania.baseadlibrary.ad.abstracts;

import android.content.Context;

import listener.LifecycleListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdInstanceService;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdLoadCallbackListener;
import me.elrania.baseadlibrary.ad.abstracts.interfaces.AdPlayCallbackListener;
import me.elrania.baseadlibrary.ad.data.EnumAdStatus;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.elrania.baseadlibrary.exception.data.ErrorMsg;

/**
 * Base of every provider's ad instance. Subclasses load and play in startLoad / startPlay and
 * report each step through setAdStatus, which records it on the configuration and hands it to the
 * load and play listeners set by the proxy manager. The host activity's life cycle arrives through
 * the LifecycleListener methods.
 */
public abstract class AbstractAdInstanceService implements AdInstanceService, LifecycleListener {
    /** Names the load-ready callback; setAdStatus makes it for AD_STATUS_LOAD_LOAD_READY. */
    public static final int AD_CALL_BACK_LOAD_READY = 1;

    protected Context mContext;
    private AdInstanceConfiguration mAdInstanceConfiguration;
    private volatile EnumAdStatus mAdStatus = EnumAdStatus.AD_STATUS_LOAD_NOT_INIT;
    private AdLoadCallbackListener mLoadListener;
    private AdPlayCallbackListener mPlayListener;

    public void setUp(Context context, AdInstanceConfiguration configuration, AdLoadCallbackListener loadListener, AdPlayCallbackListener playListener) {
        mContext = context;
        mAdInstanceConfiguration = configuration;
        mLoadListener = loadListener;
        mPlayListener = playListener;
    }

    public void setAdInstanceConfiguration(AdInstanceConfiguration configuration) {
        mAdInstanceConfiguration = configuration;
    }

    @Override
    public AdInstanceConfiguration getAdInstanceConfiguration() {
        return mAdInstanceConfiguration;
    }

    @Override
    public EnumAdStatus getAdStatus() {
        return mAdStatus;
    }

    public void setAdStatus(EnumAdStatus status) {
        mAdStatus = status;
        AdInstanceConfiguration c = mAdInstanceConfiguration;
        if (c != null) {
            c.adInstanceStatus.update(status);
        }
        AdLoadCallbackListener load = mLoadListener;
        AdPlayCallbackListener play = mPlayListener;
        switch (status) {
            case AD_STATUS_LOAD_START:
                if (load != null) load.onAdLoadStart(c);
                break;
            case AD_STATUS_LOAD_LOAD_READY:
                if (load != null) {
                    load.onAdLoadReceived(c);
                    load.onAdLoadSucceeded(c);
                }
                break;
            case AD_STATUS_LOAD_FAIL:
            case AD_STATUS_LOAD_NOT_INIT:
                if (load != null) load.onAdLoadError(new ErrorMsg(c, status));
                break;
            case AD_STATUS_PLAY_START:
                if (play != null) play.onAdPlayStart(c);
                break;
            case AD_STATUS_PLAY_IS_PLAYING:
                if (play != null) {
                    play.onAdOpened(c);
                    play.onAdPlaySucceeded(c);
                }
                break;
            case AD_STATUS_PLAY_COMPLETE:
                if (play != null) play.onAdEnded(c);
                break;
            case AD_STATUS_PLAY_CLOSED:
                if (play != null) play.onAdClosed(c);
                break;
            case AD_STATUS_PLAY_NOT_INIT:
            case AD_STATUS_PLAY_IS_NOT_READY:
            case AD_STATUS_PLAY_PLAY_ERROR:
                if (play != null) play.onAdPlayError(new ErrorMsg(c, status));
                break;
            case AD_STATUS_CLICK_AD:
                if (play != null) play.onAdClick(c);
                break;
            default:
                break;
        }
    }

    public void setAdStatus(EnumAdStatus status, int callBack) {
        setAdStatus(status);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }
}
