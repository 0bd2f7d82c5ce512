/*
 * Sends the stored property-changed message to a group service agent. execute takes the agent id
 * as its argument, sets it as the conversation user and sends the message through TpClient.
 */
package app.groupservice;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.message.DtClientPropertyChangedNotifyMessage;
import me.syvovik.app.im.log.TZLog;

public class BalanceChangedNotifyAction implements GroupServiceAction {
    public DtClientPropertyChangedNotifyMessage message;

    public BalanceChangedNotifyAction(DtClientPropertyChangedNotifyMessage message) {
        this.message = message;
    }

    @Override
    public void execute(Object object) {
        // The argument must be a Long. Any other type throws ClassCastException, and null throws
        // NullPointerException when unboxed.
        long agentId = (long) object;

        message.setConversationUserId(String.valueOf(agentId));
        TpClient.getInstance().sendMessage(message);
        TZLog.i("GroupServiceManager", "send balance changed message to group service = " + agentId);
    }
}
