/*
 * Handles the SUSPEND_NOBIND_PRIVATE_NUMBER alarm for a private number that has not been bound.
 * After the work is passed through executeRunnableAfterLoadCoreInMainThread, it sends the
 * secretary message for the number read from the phoneNum extra, then calls
 * DtUtil.suspendPrivateNumberWhenNotBind with the context.
 */
package me.core.app.im.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class SuspendNoBindPrivateNumberReceiver extends BroadcastReceiver {

	private String tag = "SuspendNoBindPrivateNumberReceiver";

	@Override
    public void onReceive(final Context context, final Intent intent) {
        DTApplication.getInstance().executeRunnableAfterLoadCoreInMainThread(new Runnable() {
            @Override
            public void run() {
                doOnReceiver(context, intent);
            }
        });
    }

    private void doOnReceiver(Context context, Intent intent) {
        if(intent.getAction().equals(BroadcastAction.SUSPEND_NOBIND_PRIVATE_NUMBER)){
					TZLog.d(tag,"onReceive we check suspend private number ");
					// phoneNum is used only for the secretary message and the log;
					// suspendPrivateNumberWhenNotBind receives just the context.
					String phoneNum = intent.getStringExtra("phoneNum");
					UtilSecretary.secretaryPrivateNumberBuySucessAfter24HourForUnbindUser(phoneNum);
					TZLog.i(tag,"onReceive alarm phoneNum:"+phoneNum+"trigger suspendPrivateNumberWhenNotBind");
					DtUtil.suspendPrivateNumberWhenNotBind(context);
        }
    }
	
}
