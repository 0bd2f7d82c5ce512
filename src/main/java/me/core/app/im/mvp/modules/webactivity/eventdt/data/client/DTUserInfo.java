/*
 * Collects the signed-in user's identity, session and device details into fields filled at
 * construction, for handing to the page script. Static helpers derive a product id from the
 * running package name and build a user-agent fragment from that id. A further helper gives a
 * display name that falls back to the account id when the profile name is empty.
 */
package me.core.app.im.mvp.modules.webactivity.eventdt.data.client;

import android.text.TextUtils;

import androidx.annotation.Keep;

import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.mvp.modules.point.manager.PointManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DtUtil;
import me.dt.fasthybrid.data.client.ClientToJSBaseData;

@Keep
public class DTUserInfo extends ClientToJSBaseData {
    /**
     * These are not final, so reassigning them at runtime changes what getProductId and
     * getDTUserAgent return.
     */
    public static int PID_ELRANIA = 0;
    public static int PID_TALKU = 3;

    public static String TENG_ZHAN = "TengZhan";
    /**
     * Example: under the release package or its debug variant this yields "TengZhan/0", and under
     * any other package "TengZhan/3".
     */
    public static String getDTUserAgent() {
        return TENG_ZHAN + "/" + getProductId();
    }

    /**
     * Uses the profile's full name, but returns the account id instead when that name is null or
     * empty.
     */
    public static String getNickName() {
        String n = MyProfileManager.getProfile().getFullName();
        if (TextUtils.isEmpty(n)) {
            String id = AccountManager2.getInstance().getElraniaId();
            return id;
        } else {
            return n;
        }
    }

    /**
     * Both the release package name and its ".debug" variant map to PID_ELRANIA; every other
     * package gets PID_TALKU.
     */
    public static int getProductId() {
        String packageName = DTApplication.getInstance().getApplicationInfo().packageName;
        String elraNiaIdProductId = "me.core.app.im";
        String elraNiaIdDebugProductId = elraNiaIdProductId + ".debug";
        if (elraNiaIdProductId.equals(packageName) || elraNiaIdDebugProductId.equals(packageName)) {
            return PID_ELRANIA;
        } else {
            return PID_TALKU;
        }
    }

    /**
     * Each field below is evaluated in declaration order when the object is constructed, so the
     * values reflect account and device state at that moment.
     */
    private String osType = "Android";
    private String userId = AccountManager2.getInstance().getUserIdValue();
    private String dtId = AccountManager2.getInstance().getElraniaId();
    private String deviceId = TpClient.getInstance().getDeviceId();
    private String token = TpClient.getInstance().getLoginToken();
    private String version = DtUtil.getAppVersionName();
    private String loginisoCC = AccountManager2.getInstance().getInviteCache();
    private String loginIp = AccountManager2.getInstance().getAdReportContent();
    private String lang = InviteUtil.getAppLanguage();
    private String c = AccountManager2.getInstance().getLastEvent();
    /**
     * 1 in dev mode, 0 otherwise.
     */
    private int d = CommonUtil.isDevMode() ? 1 : 0;
    private String i = AccountManager2.getInstance().getActivatedDeviceId();
    private int pid = getProductId();
    private String uid = PointManager.getInstance().getUid();
    private String nickName = getNickName();

}
