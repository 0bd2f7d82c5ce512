package shared.app.core.im.offerwall.module.ad.superofferwall.promote.dialog;

import android.content.Context;

import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.source.local.PromoteLocalDataSourceForGodap;

/** Promotes GoDap and its reward steps. */
public class GodapPromoteDialog extends PromoteAppDialog {

    public GodapPromoteDialog(Context context, boolean fromCheckIn, PromoteInfo info) {
        super(context, fromCheckIn, info);
    }

    @Override
    protected PromoteInfo loadLocalInfo() {
        return PromoteLocalDataSourceForGodap.getInstance().getPromoteGoDapInfo();
    }

    @Override
    protected String getPackageNameKey() {
        return "promote_godap_offer_pknane";
    }

    @Override
    protected String getUrlKey() {
        return "promote_godap_offer_url";
    }

    @Override
    protected String getEventName() {
        return "godap";
    }
}
