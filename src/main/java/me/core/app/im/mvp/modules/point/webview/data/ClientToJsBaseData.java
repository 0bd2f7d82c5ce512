/*
 * Snapshot of client identity and environment values that field initializers read from app
 * singletons each time an instance is built, so every new object reflects the state at that
 * moment. Subclasses add their own fields to the same object. getProductId is also called
 * statically by the assistance screens.
 */
package me.core.app.im.mvp.modules.point.webview.data;

import androidx.annotation.Keep;

import config.ProductIds;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DtUtil;

@Keep
public class ClientToJsBaseData {
    public String businessType = "1";
    public String osType = "Android";
    public String userId = DtAppInfo.getInstance().getUserIdValue();
    public String deviceId = TpClient.getInstance().getDeviceId();
    public String token = TpClient.getInstance().getLoginToken();
    public String version = DtAppInfo.getInstance().getInviteUrl();
    public String isoCC = DtUtil.getRealCountryIso();
    public String loginisoCC = DtAppInfo.getInstance().getInviteCache();
    public String loginIp = DtAppInfo.getInstance().getAdReportContent();
    public String jwtToken = "";
    public boolean isDev = CommonUtil.isDevMode();
    /**
     * Filled by the static getProductId during construction, like the other initializers.
     */
    public int pid = getProductId();

    /**
     * Returns PRIMARY_PRODUCT_ID when the running package name passes isElrania, otherwise
     * SECONDARY_PRODUCT_ID.
     */
    public static int getProductId() {
        int productId = ProductIds.PRIMARY_PRODUCT_ID;
        if (!isElrania()) {
            productId = ProductIds.SECONDARY_PRODUCT_ID;
        }
        return productId;
    }

    private static boolean isElrania() {
        String pn = DTApplication.getInstance().getApplicationInfo().packageName;
        // Exact, case-sensitive match against two names; any other package name gives false.
        boolean flag = "me.core.app.im".equals(pn) || "me.core.app.im.debug".equals(pn);
        return flag;
    }
}
