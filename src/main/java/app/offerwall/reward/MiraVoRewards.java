package app.offerwall.reward;

import java.util.UUID;

import me.core.app.im.datatype.DTAdRewardCmd;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.tpevent.TpClient;

/** Asks the server to credit the reward of a video offer whose app was installed. */
public class MiraVoRewards {
    public static void handleRewardReceived(DTSuperOfferWallObject offer) {
        DTAdRewardCmd cmd = new DTAdRewardCmd();
        cmd.adType = offer.getAdProviderType();
        cmd.amount = offer.getRewardFloat();
        cmd.offerName = offer.getName();
        cmd.offerID = offer.getOfferId();
        cmd.orderId = new UUID(Long.valueOf(DtAppInfo.getInstance().getUserIdValue()), System.currentTimeMillis()).toString();
        TpClient.getInstance().rewardAd(cmd);
    }
}
