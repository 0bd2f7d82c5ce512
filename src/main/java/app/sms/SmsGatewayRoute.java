/*
 * Adds a flag to the gateway item that picks which of its two gateways is active: the primary id
 * and pids when the flag is set, otherwise the backup ones. togglePrimary switches between them,
 * and a new route starts on the primary.
 */
package app.sms;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.datatype.SMSGatewayItem;

public class SmsGatewayRoute extends SMSGatewayItem
{
    public boolean primary = true;

    public SmsGatewayRoute()
    {
        super();
        if(TpClient.getBuildType() == 1) {
            primary = true;
        } else {
            primary = true;
        }
    }

    public long getActiveGatewayId()
    {
        if (primary) {
            return primaryGatewayId;
        } else {
            return backupGatewayId;
        }
    }

    public String getActivePids()
    {
        if (primary) {
            return primaryGatewayPids;
        } else {
            return backupGatewayPids;
        }
    }

    public boolean isPrimary() {
        return primary;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void togglePrimary()
    {
        primary = !primary;
    }
}
