/*
 * Implements the interstitial ad-instance contract without loading or showing anything itself:
 * init, startLoad, onResume and onPause are empty, startPlay and destroyInstance only write a log
 * line, and getAdName returns the AD_NAME constant.
 */
package com.core.adlibrary.ad.adinstance.vungle;

import android.app.Activity;

import me.elrania.baseadlibrary.ad.abstracts.AbstractInterstitialAdInstanceService;
import me.syvovik.app.im.log.TZLog;

public class VungleInterstitialServiceImpl extends AbstractInterstitialAdInstanceService {

    private static final String TAG = "VungleInterstitialServiceImpl";

    private static final String AD_NAME = "Vungle";

    private Activity mActivity;


    /**
     * Lazy holder: the JVM initializes this nested class, and so builds INSTANCE, only on its
     * first use, which is the first newInstance call.
     */
    public static class VungleVideoServiceImplHolder {
        private static VungleInterstitialServiceImpl INSTANCE = new VungleInterstitialServiceImpl();

        private VungleVideoServiceImplHolder() {

        }
    }

    public VungleInterstitialServiceImpl() {
        super();
    }

    /**
     * Despite its name, every call returns the same holder INSTANCE; the public constructor is
     * still open for building other objects.
     */
    public static VungleInterstitialServiceImpl newInstance() {
        return VungleVideoServiceImplHolder.INSTANCE;
    }


    @Override
    public void init() {
    }

    @Override
    public void startLoad() {
    }

    @Override
    public void startPlay() {
        TZLog.i(TAG, "startPlay");
    }


    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void destroyInstance() {
        TZLog.i(TAG, "destroyInstance");
    }

    @Override
    public String getAdName() {
        return AD_NAME;
    }


}
