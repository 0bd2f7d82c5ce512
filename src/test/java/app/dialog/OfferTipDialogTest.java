package app.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.superofferwall.OfferTipManager;
import me.syvovik.app.im.datatype.OfferTip;

/** An offer tip the user closes with the back key lets the next tip show. */
@RunWith(RobolectricTestRunner.class)
public class OfferTipDialogTest {

    @Test
    public void tipClosedWithTheBackKeyLetsTheNextTipShow() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        OfferTip.TipAction close = new OfferTip.TipAction();
        close.btnName = "Close";
        close.actionType = 1;
        OfferTip tip = new OfferTip();
        tip.tipType = 2;
        tip.title = "Free credits";
        tip.tipContent = "Complete an offer to earn credits.";
        tip.tipId = "tip-back";
        tip.lifeTime = 1;
        tip.actionList = new ArrayList<>(List.of(close));
        OfferTipManager manager = OfferTipManager.getInstance();
        manager.updateOfferTips(new ArrayList<>(List.of(tip)));
        try {
            assertTrue(manager.showOfferTipByType(main, 2, null));
            OfferTipDialog shown = manager.getDialog();
            // The user presses back instead of a button.
            shown.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(shown.isShowing());

            // The next tip shows.
            assertTrue(manager.showOfferTipByType(main, 2, null));
            manager.getDialog().dismiss();
        } finally {
            manager.setDialog(null);
            manager.offerTips.clear();
        }
    }
}
