package shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.syvovik.app.im.log.TZLog;

/**
 * The offers of one ad provider inside the super offer wall list. hasOffers says whether that
 * provider contributes any offer now; onOfferListShown counts a showing of the wall while it does.
 */
public abstract class ProviderOfferManager {
    private final int adProviderType;
    private final String name;
    private long lastShownTime;
    private int shownCount;

    protected ProviderOfferManager(int adProviderType, String name) {
        this.adProviderType = adProviderType;
        this.name = name;
    }

    public int getAdProviderType() {
        return adProviderType;
    }

    /** This provider's offers in the list the wall shows. */
    public ArrayList<DTSuperOfferWallObject> getOffers() {
        ArrayList<DTSuperOfferWallObject> result = new ArrayList<DTSuperOfferWallObject>();
        ArrayList list = SuperOfferwallMgr.getInstance().getShownOfferList();
        if (list == null) {
            return result;
        }
        for (Object o : new ArrayList(list)) {
            if (o instanceof DTSuperOfferWallObject && ((DTSuperOfferWallObject) o).getAdProviderType() == adProviderType) {
                result.add((DTSuperOfferWallObject) o);
            }
        }
        return result;
    }

    public boolean hasOffers() {
        return !getOffers().isEmpty();
    }

    public void onOfferListShown() {
        int count = getOffers().size();
        if (count == 0) {
            return;
        }
        lastShownTime = System.currentTimeMillis();
        shownCount++;
        TZLog.i(name, "offer list shown with " + count + " offers, times = " + shownCount);
        GaTracker.getInstance().sendEvent("super_offerwall", name + "_offers_shown", String.valueOf(count), 0L);
    }

    public long getLastShownTime() {
        return lastShownTime;
    }

    public int getShownCount() {
        return shownCount;
    }
}
