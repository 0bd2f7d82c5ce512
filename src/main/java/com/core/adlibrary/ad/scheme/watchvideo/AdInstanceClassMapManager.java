/*
 * Keeps a static lookup from integer ad provider codes to their ad-instance implementation
 * classes, filled once with six entries by the static initializer.
 * AdmobInterstitialStrategyManager reads it to set each configuration's class.
 */
package com.core.adlibrary.ad.scheme.watchvideo;

import android.util.SparseArray;

import com.core.adlibrary.ad.adinstance.admob.AdmobInterstitialServiceImpl;
import com.core.adlibrary.ad.adinstance.admob.AdmobVideoServiceImpl;
import com.core.adlibrary.ad.adinstance.applovin.AppLovinInterstitialServiceImpl;
import com.core.adlibrary.ad.adinstance.applovin.AppLovinVideoServiceImpl;
import com.core.adlibrary.ad.adinstance.fb.FbInterstitialServiceImpl;
import com.core.adlibrary.ad.adinstance.fb.FbVideoServiceImpl;

import me.elrania.baseadlibrary.ad.abstracts.AbstractAdInstanceService;

/**
 * 广告源与实现类之间的映射
 */
public class AdInstanceClassMapManager {

    /**
     * SparseArray keeps int keys unboxed; a lookup of an absent key returns null, which both
     * methods below rely on.
     */
    private static SparseArray<Class<? extends AbstractAdInstanceService>> sAdClassMap = new SparseArray<>();

    static {
        sAdClassMap.put(28, AdmobInterstitialServiceImpl.class);

        sAdClassMap.put(36, AppLovinVideoServiceImpl.class);
        sAdClassMap.put(1237, FbVideoServiceImpl.class);
        sAdClassMap.put(1236, FbInterstitialServiceImpl.class);
        sAdClassMap.put(118, AdmobVideoServiceImpl.class);

        sAdClassMap.put(1239, AppLovinInterstitialServiceImpl.class);

    }

    /**
     * Returns null for an unregistered code: 28 gives AdmobInterstitialServiceImpl, while 29 gives
     * null.
     */
    public static Class getAdInstanceClassWithAdproviderType(int adProviderType) {
        return sAdClassMap.get(adProviderType);
    }

    /**
     * True exactly when the lookup is non-null, so 1236 yields true and 0 yields false.
     */
    public static boolean isSupportAdProviderType(int adProviderType) {
        return sAdClassMap.get(adProviderType) == null ? false : true;
    }

}
