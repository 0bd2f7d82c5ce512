package shared.app.core.im.util;

import android.content.Context;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ToolsForCallRate;

/**
 * The credit balance shown on the offer wall: the last one seen, and its text.
 */
public class BalanceUtil {

    public static void saveBalance(float balance) {
        DTApplication.getInstance().getSharedPreferences("offerwall_balance", Context.MODE_PRIVATE).edit().putFloat("balance", balance).apply();
    }

    public static String formatBalance(float balance) {
        return ToolsForCallRate.GetCreditStrForCallRate(balance);
    }
}
