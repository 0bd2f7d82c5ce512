/*
 * Sends a prepared primary-phone activation request as a serial task, with the task id as its
 * command cookie, and moves the task to START once it is sent.
 */
package me.core.app.im.task;

import me.core.app.im.datatype.DTActivatePrimaryPhoneNumberWithFacebookOrDevice;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class BindPhoneNumberLaterTask extends DTTask {
    public DTActivatePrimaryPhoneNumberWithFacebookOrDevice request;

    public BindPhoneNumberLaterTask(DTActivatePrimaryPhoneNumberWithFacebookOrDevice request) {
        this.request = request;
        taskType = TaskType.BIND_PHONE_LATER;
    }

    @Override
    public boolean start2() {
        TZLog.i("BindPhoneNumberLaterTask", "BindPhoneNumberLaterTask start");
        if (!checkCanStart()) {
            return false;
        }
        super.start2();

        String adInfo = AccountManager2.getInstance().getPendingAdInfo();
        // A non-empty pending ad info blocks the send and returns false while the state stays
        // INIT. While the task heads the serial queue, the timer therefore starts it again on
        // every tick, and it never times out because time only accrues in START.
        if(adInfo != null && !"".equals(adInfo)){
            return false;
        }
        TZLog.i("BindPhoneNumberLaterTask", "start bind phoneNumber later task id = " + getTaskId());
        request.setCommandCookie(getTaskId());
        TpClient.getInstance().activatePrimaryPhoneNumberWithFacebookOrDevice(request);
        setState(TaskState.START);
        return true;
    }
}
