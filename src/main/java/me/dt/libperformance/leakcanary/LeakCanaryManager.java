/*
 * Holds one process-wide AdListCache chosen at init: AdListCache.DISABLED when
 * AdConfigParam.shouldSkipInstall reports true, and otherwise whatever AdConfigParam.install
 * returns.
 */
package me.dt.libperformance.leakcanary;

import android.app.Application;

import leakwatch.AdConfigParam;
import leakwatch.AdListCache;

/**
 * 内存泄漏监控机制 LeakCanary
 */
public class LeakCanaryManager {
    //单例模式 - 静态内部类方式，懒加载且线程安全
    public static LeakCanaryManager getInstance() {
        return LeakCanaryManagerHolder.INSTANCE;
    }
    public static class LeakCanaryManagerHolder {
        private static LeakCanaryManager INSTANCE = new LeakCanaryManager();

        private LeakCanaryManagerHolder() {}
    }

    /**
     * This field is static and unset until init runs, so getRefWatcher returns null before then,
     * and a second init replaces the value.
     */
    private static AdListCache mRefWatcher;

    private AdListCache setupLeakCanary(Application application) {
        //无需安装时返回空实现
        if (AdConfigParam.shouldSkipInstall(application)) {
            return AdListCache.DISABLED;
        }
        return AdConfigParam.install(application);
    }

    //封装接口，需要调用内存泄漏检测的，在需要的地方调用即可
    public AdListCache getRefWatcher() {
        return mRefWatcher;
    }

    public void init(Application application){
        mRefWatcher = setupLeakCanary(application);
    }
}
