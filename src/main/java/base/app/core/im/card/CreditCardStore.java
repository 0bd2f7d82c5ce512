package base.app.core.im.card;

import java.util.ArrayList;

import me.core.app.im.datatype.CreditCardInfo;
import me.core.app.im.manager.CreditCardManager;

/** The user's saved cards, and how card numbers are shown. */
public class CreditCardStore {
    private static final CreditCardStore INSTANCE = new CreditCardStore();

    public static CreditCardStore getInstance() {
        return INSTANCE;
    }

    public ArrayList<CreditCardInfo> getCreditCards() {
        return CreditCardManager.getInstance().getCreditCards();
    }

    /** "4111111111111111", 4, " " gives "4111 1111 1111 1111". */
    public String formatWithSeparator(String number, int groupSize, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            if (i > 0 && i % groupSize == 0) {
                sb.append(separator);
            }
            sb.append(number.charAt(i));
        }
        return sb.toString();
    }

    public String getLastDigits(String number, int count) {
        return number.length() <= count ? number : number.substring(number.length() - count);
    }

    /** The card brand told by the number's leading digits; "Unknown" when none matches. */
    public static String getCardType(String number) {
        if (number.matches("^4\\d*")) {
            return "Visa";
        } else if (number.matches("^(5[1-5]|2[2-7])\\d*")) {
            return "MasterCard";
        } else if (number.matches("^3[47]\\d*")) {
            return "AmericanExpress";
        } else if (number.matches("^(6011|65|64[4-9])\\d*")) {
            return "Discover";
        } else if (number.matches("^35\\d*")) {
            return "JCB";
        } else if (number.matches("^(30[0-5]|36|38)\\d*")) {
            return "DinersClub";
        }
        return "Unknown";
    }
}
