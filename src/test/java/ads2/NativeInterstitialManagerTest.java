package ads2;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ad.event.db.AdEvent;
import ads3.NativeAdData;
import app.adreport.AdReportingManager;
import me.core.app.im.StartHarness;
import me.core.app.im.activity.MoreHelpAndAboutUsActivity;
import me.core.app.im.entity.ImpressionEntity;
import me.core.app.im.manager.DTApplication;

/** A held native ad shown as an interstitial, and what the ad report counts for it. */
@RunWith(RobolectricTestRunner.class)
public class NativeInterstitialManagerTest {

    @Test
    public void shownAdCountsItsImpressionAndItsClickApart() throws Exception {
        StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), MoreHelpAndAboutUsActivity.class));
        NativeAdData ad = new NativeAdData(null, 22) {
            @Override
            public String getTitle() {
                return "Shown ad";
            }

            @Override
            public void release() {
            }
        };
        NativeInterstitialManager manager = NativeInterstitialManager.getInstance();
        manager.loadedAd = ad;
        manager.showIfCached(DTApplication.getInstance().getCurrentActivity(), null, new ArrayList(), 3);

        ad.listener.onImpression(22, ad);
        assertEquals("1 impression, 0 clicks", counts(22, 3));
        ad.notifyClicked(22);
        assertEquals("1 impression, 1 clicks", counts(22, 3));
    }

    private static String counts(int adType, int placement) {
        for (AdEvent event : AdReportingManager.getInstance().pendingImpressions) {
            ImpressionEntity entity = AdReportingManager.toImpressionEntity(event);
            if (entity.adType == adType && entity.adPostion == placement) {
                return entity.impression + " impression, " + entity.click + " clicks";
            }
        }
        return "no event";
    }
}
