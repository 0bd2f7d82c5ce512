/*
 * Reads the account credit, clamps negative values to zero and converts the result through
 * ToolsForCallRate; for example, -3.5 becomes 0 first.
 */
package me.core.app.im.util;

import me.core.app.im.manager.AccountManager2;

public class CreditUtil {
	public static final float getElraniaCredit() {
		AccountManager2 accountManager = AccountManager2.getInstance();
		float currencyFactor = accountManager.getCredit();
		currencyFactor = currencyFactor < 0 ? 0 : currencyFactor;
		return ToolsForCallRate.GetCreditFloatForCallRate(currencyFactor);
	}
}
