/*
 * Owns one background HandlerThread, started on construction, and exposes a Handler bound to its
 * Looper so callers of getInstance can share it for delayed work.
 */
package me.dt.libperformance.choreo;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 保存一个HandlerThread线程，方便开启HandlerThread子线程
 */
public class HandlerThreadHelper {
    private Handler handler;
    public static final HandlerThreadHelper getInstance() {
        return HandlerThreadHelperHolder.INSTANCE;
    }
    public HandlerThreadHelper(){
        init();
    }
    public static class HandlerThreadHelperHolder {
        private static final HandlerThreadHelper INSTANCE = new HandlerThreadHelper();

        private HandlerThreadHelperHolder() {}
    }
    //利用内部类的方式实现单例。内部类在被加载和初始化时，才创建instance实例对象。
    //静态的内部类不会自动随着外部类的加载和初始化而初始化，而是要单独的加载和初始化。因此，内部类是延迟加载的，必须由虚拟机保证内部类的加载过程是线程安全的。
    private void init() {
        HandlerThread handlerThread = new HandlerThread("handlerThread");
        // The thread must be started before getLooper is called, because getLooper waits until the
        // thread's Looper has been prepared.
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }
}
