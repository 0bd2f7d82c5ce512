package shared.app.core.im.offerwall.module.ad.superofferwall.promote.dialog;

import android.content.Context;

import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForVpn;

/** Promotes SkyVPN and its reward steps. */
public class SkyVpnPromoteDialog extends PromoteAppDialog {

    public SkyVpnPromoteDialog(Context context, boolean fromCheckIn, PromoteInfo info) {
        super(context, fromCheckIn, info);
    }

    @Override
    protected PromoteInfo loadLocalInfo() {
        return PromoteLocalDataSourceForVpn.getInstance().getPromoteGoDapInfo();
    }

    @Override
    protected String getPackageNameKey() {
        return "promote_skyvpn_offer_pknane";
    }

    @Override
    protected String getUrlKey() {
        return "promote_skyvpn_offer_url";
    }

    @Override
    protected String getEventName() {
        return "skyvpn";
    }
}
