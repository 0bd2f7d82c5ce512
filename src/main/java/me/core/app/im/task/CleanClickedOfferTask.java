/*
 * Sends a clean-clicked-offer command carrying the given timestamp and the ad country code as
 * text, and runs as a concurrent task. Once sent, the task is in START and is matched back by its
 * task id.
 */
package me.core.app.im.task;

import me.core.app.im.datatype.DTCleanClickedOfferCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

public class CleanClickedOfferTask extends DTTask {
    public long timestamp;

    public CleanClickedOfferTask(long timestamp) {
        taskType = TaskType.CLEAN_CLICKED_OFFER;
        this.timestamp = timestamp;
        // Concurrent, so it does not wait behind serial tasks.
        setExecuteMode(DTTask.TaskExecuteMode.CONCURRENT);
    }

    @Override
    public boolean start2() {
        if (!checkCanStart()) {
            return false;
        }
        super.start2();

        DTCleanClickedOfferCmd cmd = new DTCleanClickedOfferCmd();
        cmd.timestamp = this.timestamp;
        cmd.countryCode = String.valueOf(DtUtil.getADCountryCode());
        cmd.setCommandCookie(getTaskId());
        TpClient.getInstance().cleanClickedOffer(cmd);
        setState(TaskState.START);
        // Logged after the send, so the log shows the command exactly as it went out.
        TZLog.d("CleanClickedOfferTask", " start cleaned offer " + cmd.toString());
        return true;
    }
}
