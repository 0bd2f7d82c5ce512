/*
 * Background half of the remind-me flow, posted by TelbeZoManager.remindMeWhenPromStart. It
 * appends the promotion to the local remind file, then queues a RemindMeCallback on the main
 * thread to set the alarm. The alarm is queued whatever the save returns.
 */
package billing;

import android.content.Context;

import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.manager.DTApplication;

public class RemindMeTask implements Runnable{

    public final TelbeZoManager telbeZoManager;
    public final TelbeZoPromotion promotion;
    public final Context context;

    public RemindMeTask(TelbeZoManager telbeZoManager, TelbeZoPromotion promotion,
                         Context context) {
        this.telbeZoManager = telbeZoManager;
        this.promotion = promotion;
        this.context = context;
    }

    @Override
    public void run() {

        TelbeZoManager.savePromotion(telbeZoManager, promotion);
        DTApplication.getInstance().executeInMainthread(new RemindMeCallback(this));
    }


}
