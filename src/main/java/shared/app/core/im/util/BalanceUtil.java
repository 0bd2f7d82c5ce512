package shared.app.core.im.util;

import android.content.Context;

import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForCallRate;

/**
 * The credit balance shown on the offer wall: the last one seen, and its text.
 */
public class BalanceUtil {

    public static void saveBalance(float balance) {
        DTApplication.getInstance().getSharedPreferences("offerwall_balance", Context.MODE_PRIVATE).edit().putFloat("balance", balance).apply();
    }

    /**
     * The balance as the wall shows it: converted by the credit exchange rate and rounded to two
     * decimals, the same value formatBalanceText prints; 0 without a rate.
     */
    public static float formatBalance(float balance) {
        float rate = AccountManager2.getInstance().getCreditExchangeRate();
        return rate > 0 ? Math.round(balance * 100 / rate) / 100.00f : 0f;
    }

    public static String formatBalanceText(float balance) {
        return ToolsForCallRate.GetCreditStrForCallRate(balance);
    }
}
