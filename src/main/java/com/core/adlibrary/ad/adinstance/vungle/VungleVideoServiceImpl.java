/*
 * Implements the video ad-instance contract as a stub: four lifecycle hooks have empty bodies,
 * startPlay and destroyInstance only log, and getAdName returns AD_NAME, with the shared object
 * obtained through newInstance.
 */
package com.core.adlibrary.ad.adinstance.vungle;

import android.app.Activity;

import me.elrania.baseadlibrary.ad.abstracts.AbstractVideoAdInstanceService;
import me.syvovik.app.im.log.TZLog;

public class VungleVideoServiceImpl extends AbstractVideoAdInstanceService {

    private static final String TAG = "VungleVideoServiceImpl";

    private static final String AD_NAME = "Vungle";

    private Activity mActivity;


    /**
     * The JVM initializes this nested class on first access, so INSTANCE is created lazily, once
     * per class loader.
     */
    public static class VungleVideoServiceImplHolder {
        private static VungleVideoServiceImpl INSTANCE = new VungleVideoServiceImpl();

        private VungleVideoServiceImplHolder() {

        }
    }

    public VungleVideoServiceImpl() {
        super();
    }

    /**
     * Returns the holder's single INSTANCE rather than constructing one, so all callers share one
     * object and its state.
     */
    public static VungleVideoServiceImpl newInstance() {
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
