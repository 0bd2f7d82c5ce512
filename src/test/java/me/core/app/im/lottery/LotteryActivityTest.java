package me.core.app.im.lottery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.lottery.views.activitys.LotteryActivity;
import me.core.app.im.view.VertScrollTextSwitcher;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.tp.TpClientForJNI;

/**
 * The lottery from Get credits: the server's config opens it and its list (none bought yet) leads to the guide with the next
 * draw; Get Lottery Tickets opens the ticket purchase, whose + and - change the ticket count; tickets are bought with credits, and
 * the ticket area leads back to buy more in the same round; when the round's draw time has passed it is drawn: the lottery
 * asks to check its result, which is the draw's, and lists the round's winners with the credits won; the win page's
 * Claim Prize credits the prize, once.
 */
@RunWith(RobolectricTestRunner.class)
public class LotteryActivityTest {

    private static Activity openLottery() throws Exception {
        Activity screen = StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass));
        screen = StartHarness.tap(screen, "welcome_signup_btn");
        return StartHarness.tap(StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_get_credits"), "get_credits_lottery");
    }

    @Test
    public void lotteryListLeadsToTheGuideWithTheNextDraw() throws Exception {
        Activity lottery = openLottery();

        assertTrue(lottery.getClass().getName(), lottery instanceof LotteryActivity && !lottery.isFinishing());
        TextView draw = lottery.findViewById(R.id.tv_lottery_draw_time);
        assertTrue(draw.getText().toString(), draw.isShown() && draw.getText().toString().matches(lottery.getString(R.string.lottery_guide_draws_time, "\\d+")));
    }

    @Test
    public void testLuckOpensThePurchaseWherePlusAndMinusCountTickets() throws Exception {
        Activity lottery = StartHarness.tap(openLottery(), "btn_lottery_test_luck");
        for (int id : new int[] {R.id.rl_lottery_subtract, R.id.rl_lottery_add, R.id.rl_lottery_purchase}) {
            View control = lottery.findViewById(id);
            assertTrue(lottery.getResources().getResourceEntryName(id), control.isShown() && control.getWidth() > 0 && control.getHeight() > 0);
        }
        StartHarness.tap(lottery, "rl_lottery_add");
        StartHarness.tap(lottery, "rl_lottery_add");
        StartHarness.tap(lottery, "rl_lottery_subtract");
        assertEquals("2", ((TextView) lottery.findViewById(R.id.et_ticket_count)).getText().toString());
        assertEquals(lottery.getString(R.string.lottery_big_tickets), ((TextView) lottery.findViewById(R.id.tv_ticket)).getText().toString());
    }

    @Test
    public void ticketsAreBoughtWithCreditsAndTheDrawnRoundAsksToCheckTheResult() throws Exception {
        Activity screen = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        SharedPreferences server = TpClientForJNI.INSTANCE.applicationContext.getSharedPreferences("tzim_server", Context.MODE_PRIVATE);
        JSONObject db = new JSONObject(server.getString("db", "{}"));
        db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).put("balance", 20);
        server.edit().putString("db", db.toString()).commit();
        Activity getCredits = StartHarness.tap(StartHarness.tap(screen, "MoreLayout"), "more_get_credits");
        Activity lottery = StartHarness.tap(StartHarness.tap(getCredits, "get_credits_lottery"), "btn_lottery_test_luck");

        StartHarness.tap(lottery, "et_ticket_count=2");
        StartHarness.tap(lottery, "rl_lottery_purchase");
        // Two tickets at 2 credits each: the balance drops by 4 and the lottery lists them.
        JSONObject account = new JSONObject(server.getString("db", "{}")).getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID());
        assertEquals(16, account.getDouble("balance"), 0);
        assertEquals("2", ((TextView) lottery.findViewById(R.id.tv_lottery_count)).getText().toString());

        // The ticket area, labelled to buy more, leads back to the purchase in the same round.
        assertEquals(lottery.getString(R.string.lottery_purchase_more_tickets), ((TextView) ((ViewGroup) lottery.findViewById(R.id.rl_ticket_right)).getChildAt(0)).getText().toString());
        StartHarness.tap(lottery, "rl_ticket_right");
        assertTrue(lottery.findViewById(R.id.rl_lottery_purchase).isShown());

        // Two days on (bought after the day's sales closed, the round is drawn the next evening), the round's draw time has passed:
        // drawn among its tickets, all its only buyer's, they win its first prize.
        // The lottery opens on its not-checked page, and Check result shows the win.
        db = new JSONObject(server.getString("db", "{}"));
        JSONObject round = db.getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID()).getJSONArray("lotteries").getJSONObject(0);
        round.put("lotteryID", round.getLong("lotteryID") - 2).put("runTime", round.getLong("runTime") - 2 * 86400000L).put("expireTime", round.getLong("expireTime") - 2 * 86400000L);
        server.edit().putString("db", db.toString()).commit();
        lottery.finish();
        lottery = StartHarness.tap(StartHarness.follow(getCredits), "get_credits_lottery");
        TextView check = lottery.findViewById(R.id.btn_check_result);
        assertTrue(check.isShown());
        assertEquals(lottery.getString(R.string.lottery_check_result_now), check.getText().toString());
        // Its winners line names the winner with the credits won.
        assertTrue(((VertScrollTextSwitcher) lottery.findViewById(R.id.tv_people_purchase_info)).textList
                .contains(lottery.getString(R.string.lottery_people_won_credits, account.getString("publicId"), "1000")));
        StartHarness.tap(lottery, "btn_check_result");
        assertTrue(lottery.findViewById(R.id.tv_prize_count).isShown());
        // The result closed, the win page's Claim Prize credits the prize; tapped again with the claim's wait closed, it pays nothing more.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_close).performClick();
        View claim = lottery.findViewById(R.id.btn_lottery_test_luck);
        assertEquals(lottery.getString(R.string.lottery_claim_prize), ((TextView) claim).getText().toString());
        claim.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_close).performClick();
        StartHarness.tap(lottery, "btn_lottery_test_luck");
        account = new JSONObject(server.getString("db", "{}")).getJSONObject("users").getJSONObject(DtAppInfo.getInstance().getUserID());
        assertEquals(16 + 1000, account.getDouble("balance"), 0);
    }
}
