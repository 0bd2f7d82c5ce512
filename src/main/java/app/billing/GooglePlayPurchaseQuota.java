/*
 * Purchase quota stored under the preference name "googlePlay". Fresh quota numbers are requested
 * through TpClient.getGPPurchaseQuota.
 */
package app.billing;

import me.core.app.im.tpevent.TpClient;
import me.syvovik.app.im.log.TZLog;

public class GooglePlayPurchaseQuota extends PurchaseQuota {
    public final String logTag="GPPurchaseQuota";
    public GooglePlayPurchaseQuota() {
        super("googlePlay");
    }

    public static GooglePlayPurchaseQuota getQuotaInstance() {
        return InstanceHolder.getInstance();
    }

    @Override
    public void fetchPurchaseQuota() {
        TZLog.i(logTag, "requestPurchaseQuota");
        TpClient.getInstance().getGPPurchaseQuota();
    }

    /**
     * INSTANCE is built when InstanceHolder is first used, so on the first getQuotaInstance call
     * its constructor loads the saved config.
     */
    public static abstract class InstanceHolder{
        public static final GooglePlayPurchaseQuota INSTANCE = new GooglePlayPurchaseQuota();

        public static GooglePlayPurchaseQuota getInstance() {
            return INSTANCE;
        }
    }
}
