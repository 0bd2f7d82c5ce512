/*
 * Turns parsed coupon bonuses into display text by matching them against a shared product list.
 * parseBasicCoupon fills the bonus list, and toString reads the static productListResponse, which
 * has to be assigned first.
 */
package app.checkin.net;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTVirtualProduct;
import me.syvovik.app.im.log.TZLog;

public class CouponIapBonusListWrapper {
    /**
     * Static, so one assignment serves every wrapper instance.
     */
    public static DTGetVirtualProductListResponse productListResponse;
    public final String tag = "CouponIAPBonusListWrapper";
    public ArrayList<CouponIapBonus> bonuses;

    public void setBonuses(ArrayList<CouponIapBonus> bonuses) {
        this.bonuses = bonuses;
    }

    /**
     * Builds display text with one line for each product whose id matches a bonus greater than 0.
     * Products come from the static productListResponse. Returns "" while that response, its
     * list or the bonus list is null.
     */
    @Override
    public String toString() {
        String results = "";
        if (productListResponse == null || productListResponse.selfProductList == null || bonuses == null)
            return results;
        StringBuilder builder = new StringBuilder();
        ArrayList<DTVirtualProduct> products = productListResponse.selfProductList;
        int len = products.size();
        for (int i =0; i< len;i++) {
            DTVirtualProduct product = products.get(i);
            TZLog.d(tag, "DTVirtualProduct info:" + product.toString());
            for (CouponIapBonus bonus : bonuses) {
                TZLog.d(tag, "bonus info:" + bonus.toString());
                if (bonus.getBonus() > 0) {
                    if (bonus.getProductId().equals(product.getProductId())) {
                        // Each match adds one localized line, with the bonus number in red
                        // underlined HTML font markup and the product amount as the second
                        // argument; several bonuses matching one product each add a line.
                        builder.append(DTApplication.getInstance().getString(R.string.checkin_checkin_coupon_extra_credits1, "<font color=\"#ff0000\" style=\"TEXT-DECORATION: underline\">" + bonus.getBonus() + "</font>", product.amount));

                        // The newline depends on the product's position, not on whether more lines
                        // follow: with products A and B and only A matching, the text ends in a
                        // newline; with only B matching, none is added.
                        if(i!=len-1){
                            builder.append("\n");
                        }
                    }
                }

            }
        }
        results = builder.toString();
        return results;
    }
}
