package shared.app.core.im.billing;

import me.core.app.im.datatype.BillingKeyInfoCmd;
import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

/**
 * Asks the server for the card-billing key info (used before a Braintree card payment). The
 * answer, a BillingKeyInfoResponse, comes back through TpClient.onBillingKeyInfoResponse.
 */
public class BillingManager {
    private static final String TAG = "BillingManager";
    private static final BillingManager INSTANCE = new BillingManager();

    public static BillingManager getInstance() {
        return INSTANCE;
    }

    public void requestBillingKeyInfo() {
        BillingKeyInfoCmd cmd = new BillingKeyInfoCmd();
        cmd.deviceId = TpClient.getInstance().getDeviceId();
        TZLog.i(TAG, "requestBillingKeyInfo");
        TpClient.getInstance().billingKeyInfo(cmd);
    }
}
