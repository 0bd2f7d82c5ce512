/*
 * Watches the SMS content provider for a limited time. registerContentObserver2 must run first,
 * because it sets the context and observer that the register and unregister calls use.
 * startObserverTimer starts a one-shot DTTimer. When it fires, onTimer resets the saved observer
 * begin time to 0 and unregisters the observer. unregisterContentObserverIfIdle does nothing while
 * a timer is still pending.
 */
package me.core.app.im.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import me.core.app.im.util.SharedPreferencesUtilCallId;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class SMSContentObserverMgr implements DTTimer.TimerListener {
    public static volatile SMSContentObserverMgr instance = null;
    public final String smsUri = "content://sms";
    public SmsContentObserver contentObserver;
    public Context context;
    public DTTimer timer;

    public static SMSContentObserverMgr getInstance() {
        // Double-checked locking. The volatile field keeps other threads from seeing a partly
        // built instance.
        if (instance == null) {
            synchronized (SMSContentObserverMgr.class) {
                if (instance == null) {
                    instance = new SMSContentObserverMgr();
                }
            }
        }
        return instance;
    }

    public SMSContentObserverMgr() {
    }

    public void registerContentObserver2(Handler handler) {
        TZLog.i("SMSContentObserverMgr", "registerContentObserver");
        context = DTApplication.getInstance().getApplicationContext();
        contentObserver = new SmsContentObserver(handler);
        registerObserverOnSmsUri();
    }

    public void unregisterContentObserverIfIdle() {
        if (timer != null) {
            return;
        }
        unregisterSmsObserver();
    }

    public final void registerObserverOnSmsUri() {
        Uri uri = Uri.parse(smsUri);
        context.getContentResolver().registerContentObserver(uri, true, contentObserver);
    }

    /**
     * @param time 监听时间
     */
    public void startObserverTimer(long time) {
        // Stops any earlier timer, so only the newest one can end the observation.
        stopObserverTimer();
        TZLog.i("SMSContentObserverMgr", "start observer listener timer");
        timer = new DTTimer(time, false, this);
        timer.start();
    }

    public void stopObserverTimer() {
        TZLog.i("SMSContentObserverMgr", "stop observer listener timer");
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    public void unregisterSmsObserver() {
        TZLog.i("SMSContentObserverMgr", "unregisterContentObserver");
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    @Override
    public void onTimer(DTTimer timer) {
        // Ignores callbacks from a timer that has since been replaced or stopped. Only the current
        // timer clears state and unregisters.
        if (timer.equals(this.timer)) {
            this.timer = null;
            SharedPreferencesUtilCallId.saveSmsObserverBeginTime(0);
            unregisterSmsObserver();
        }
    }
}
