/*
 * Holds one bonus amount paired with the product id it applies to; parseBasicCoupon fills these
 * from coupon JSON and CouponIapBonusListWrapper matches them against products.
 */
package app.checkin.net;

public class CouponIapBonus {
    public int bonus;
    public String productId;

    public int getBonus() {
        return bonus;
    }

    public String getProductId() {
        return productId;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }


    @Override
    public String toString() {
        return "CouponIAPBonus{" +
                "productId='" + productId + '\'' +
                ", bonus=" + bonus +
                '}';
    }
}
