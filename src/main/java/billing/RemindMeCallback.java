/*
 * Main-thread half of the remind-me flow. After RemindMeTask has saved the promotion locally, this
 * schedules its start alarm using the task's context and promotion.
 */
package billing;

import android.content.Context;

import me.core.app.im.telbezo.TelbeZoPromotion;

public class RemindMeCallback implements Runnable {
    public final RemindMeTask task;

    public RemindMeCallback(RemindMeTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        TelbeZoManager telbeZoManager = task.telbeZoManager;
        TelbeZoPromotion promotion = task.promotion;
        Context context = task.context;
        telbeZoManager.scheduleRemindAlarm(context, promotion);
    }
}
