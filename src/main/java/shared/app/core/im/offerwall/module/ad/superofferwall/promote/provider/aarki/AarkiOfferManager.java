package shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider.aarki;

import com.elrania.adlibrary.utils.AdProviderType;

import shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider.ProviderOfferManager;

/** Aarki's offers in the super offer wall. */
public class AarkiOfferManager extends ProviderOfferManager {
    private static final AarkiOfferManager INSTANCE = new AarkiOfferManager();

    private AarkiOfferManager() {
        super(AdProviderType.AD_PROVIDER_TYPE_AARKI, "aarki");
    }

    public static AarkiOfferManager getInstance() {
        return INSTANCE;
    }
}
