package me.core.app.im.lottery;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.elrania.app.im.core.R;

/** The lottery from Get credits: the server's config opens it and its list (none bought yet) leads to the guide with the next draw. */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    @Test
    public void lotteryListLeadsToTheGuideWithTheNextDraw() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        Activity lottery = StartHarness.tap(StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_get_credits"), "get_credits_lottery");

        assertTrue(lottery.getClass().getName(), lottery instanceof LotteryActivity && !lottery.isFinishing());
        TextView draw = lottery.findViewById(R.id.tv_lottery_draw_time);
        assertTrue(draw.getText().toString(), draw.isShown() && draw.getText().toString().matches(lottery.getString(R.string.lottery_guide_draws_time, "\\d+")));
    }
}
