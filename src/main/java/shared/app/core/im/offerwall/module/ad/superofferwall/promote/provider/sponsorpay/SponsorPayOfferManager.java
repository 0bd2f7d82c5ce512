package shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider.sponsorpay;

import com.elrania.adlibrary.utils.AdProviderType;

import shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider.ProviderOfferManager;

/** SponsorPay's offers in the super offer wall. */
public class SponsorPayOfferManager extends ProviderOfferManager {
    private static final SponsorPayOfferManager INSTANCE = new SponsorPayOfferManager();

    private SponsorPayOfferManager() {
        super(AdProviderType.AD_PROVIDER_TYPE_SPONSORPAY, "sponsorpay");
    }

    public static SponsorPayOfferManager getInstance() {
        return INSTANCE;
    }
}
