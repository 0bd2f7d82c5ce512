package me.core.app.im.lottery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.datatype.DTLotteryQueryStatusResponse;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.lottery.views.fragments.LotteryWinFragment;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.LotteryManager;
import me.elrania.app.im.core.R;

/** The win page, its view made again (as when it comes back from the back stack), still shows the prize; a prize claimed before is sent again, not claimed again; a status answer after the page closed is dropped. */
@RunWith(RobolectricTestRunner.class)
public class LotteryWinFragmentTest {

    @Test
    public void winPageMadeAgainShowsThePrize() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LotteryWinFragment win = new LotteryWinFragment();
        win.lottery = new Lottery();
        win.lottery.setPrizeName("prize_1");
        win.lottery.setPrizeCredits(1000);
        FragmentManager fragments = host.getSupportFragmentManager();
        fragments.beginTransaction().add(android.R.id.content, win).commitNow();
        fragments.beginTransaction().detach(win).commitNow();
        fragments.beginTransaction().attach(win).commitNow();
        assertEquals("1000 " + host.getString(R.string.credits), ((TextView) host.findViewById(R.id.tv_prize_count)).getText().toString());
    }

    @Test
    public void sendAgainOnAPrizeClaimedBeforeOpensTheFeedbackPage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LotteryWinFragment win = new LotteryWinFragment();
        win.lottery = new Lottery();
        win.lottery.setPrizeName("prize_8");
        win.lottery.setHasReceivedPrize(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, win).commitNow();
        host.findViewById(R.id.btn_lottery_claim).performClick();
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, host.getString(R.string.send_email_now), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FeedbackForMoreActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusArrivingAfterThePageClosedIsDropped() {
        ActivityController<Host> page = Robolectric.buildActivity(Host.class).setup();
        AppConnectionManager.getInstance().connectionStatus = AppConnectionManager.ConnectionStatus.LOGINED;
        page.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, LotteryWinFragment.newInstance(5)).commitNow();
        LotteryManager.QueryStatusListener listener = LotteryManager.getInstance().mQueryLotteryStatusListener;
        page.pause().stop().destroy();
        listener.onQueryStatusResult(new DTLotteryQueryStatusResponse());
    }

    public static class Host extends DTActivity {
    }
}
