/*
 * Forwards ad-buy conversion events (registration, login, checkout, purchase and product view) to
 * the Adjust tracker singleton `AdjustEventForAdBuy.INSTANCE`. Every method except the login one
 * first checks `AdBuyPhoneNumberSPUtil.isAdBuyUser()` and does nothing for other users. The two
 * price-carrying methods round the price to two decimals, half-up, before passing it on. One
 * shared instance comes from a holder class.
 */
package me.core.app.im.phonenumberadbuy.event;

import java.math.BigDecimal;

import me.core.app.im.phonenumberadbuy.AdjustEventForAdBuy;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;

public class AFEventForAdBuy {

    private static final String PARAM_DEVICE_ID = "deviceId";

    /**
     * The holder class is initialized on the first call, so the instance is built lazily, and the
     * JVM's class-initialization locking keeps that safe across threads.
     */
    public static AFEventForAdBuy getInstance() {
        return AFForAdBuyHolder.INSTANCE;
    }

    public static final class AFForAdBuyHolder {
        public static final AFEventForAdBuy INSTANCE = new AFEventForAdBuy();

        private AFForAdBuyHolder() {
        }
    }

    // 投放用户进入APP时的注册事件
    public void sendRegisterSuccessfulEvent() {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        AdjustEventForAdBuy.INSTANCE.sendRegisterSuccessfulEvent();
    }

    // 登录成功事件
    public void sendLoginSuccessfulEvent() {
        // This is the only method without the ad-buy check, so login is forwarded for every user.
        AdjustEventForAdBuy.INSTANCE.sendLoginSuccessfulEvent();
    }

    // 购买/发起购买事件
    public void sendBuyOrderEvent(EventProductType productType, EventPaymentType paymentType, double productPrice, String orderNo) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        // `new BigDecimal(double)` works on the exact binary value, so 4.999 becomes 5.00, and the
        // forwarded double is 5.0.
        double truePrice = new BigDecimal(productPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        AdjustEventForAdBuy.INSTANCE.sendBuyOrderEvent(productType, paymentType, truePrice, orderNo);
    }

    // 购买成功事件
    public void sendBuySuccessEvent(EventProductType productType, EventPaymentType paymentType, double realPrice, String orderNo) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        double truePrice = new BigDecimal(realPrice).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
        AdjustEventForAdBuy.INSTANCE.sendBuySuccessEvent(productType, paymentType, truePrice, orderNo);
    }

    // 展示商品时发送的购买事件
    public void sendBuyViewEvent(EventProductType productType, String productId) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) {
            return;
        }
        AdjustEventForAdBuy.INSTANCE.sendBuyViewEvent(productType, productId);
    }

}
