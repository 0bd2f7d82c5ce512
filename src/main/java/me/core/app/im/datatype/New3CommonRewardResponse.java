package me.core.app.im.datatype;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * The surprise reward of a chat ad: content (its type, and the credits given) and, for coupon
 * rewards, the bonus credits offered per credit product.
 */
public class New3CommonRewardResponse extends DTRestCallBase {
    public Content content;
    public ArrayList<CreditsBonus> bonusList;

    public static class Content {
        public int type;
        public int amount;
    }

    /** Buying the product with this id brings bonus extra credits. */
    public static class CreditsBonus {
        public String productId;
        public int bonus;
    }

    /** The product with the largest bonus; an empty bonus when none is listed. */
    public CreditsBonus getMaxBonus() {
        CreditsBonus max = null;
        if (bonusList != null) {
            for (CreditsBonus b : bonusList) {
                if (b != null && (max == null || b.bonus > max.bonus)) {
                    max = b;
                }
            }
        }
        if (max == null) {
            max = new CreditsBonus();
            max.productId = "";
        }
        return max;
    }

    /** The credit amount a product id names (its trailing digits), else the id itself. */
    public static String getProduct(String productId) {
        if (productId == null) {
            return "";
        }
        int i = productId.length();
        while (i > 0 && Character.isDigit(productId.charAt(i - 1))) {
            i--;
        }
        return i < productId.length() ? productId.substring(i) : productId;
    }

    @Override
    public String toString() {
        return super.toString() + " type=" + (content == null ? "none" : content.type + " amount=" + content.amount)
                + " bonusList=" + (bonusList == null ? 0 : bonusList.size());
    }
}
