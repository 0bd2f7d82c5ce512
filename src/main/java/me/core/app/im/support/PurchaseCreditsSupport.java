/*
 * Tracks a credits purchase for serialization: order, balance, amounts, product, pay channel,
 * current step and error outcome. Only the order id, step, error code, error text and success flag
 * have setters here, so a record starts empty and is filled through those.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class PurchaseCreditsSupport extends BaseSupport {

    /**
     * Fixed step strings; setStep stores whatever it gets, so using these constants keeps step
     * values consistent.
     */
    public static final String GP_ORDER = "gp_order";
    public static final String GP_PURCHASE = "gp_purchase";
    public static final String GP_VERIFY = "gp_verify";
    public static final String GP_DELIVER = "gp_deliver";
    public static final String GP_CONSUME = "gp_consume";

    @Expose
    private String orderId;

    @Expose
    private String preBalance;

    // 购买积分的数量
    @Expose
    private String amount;

    @Expose
    private int productBonus;

    // 支付金额
    @Expose
    private String payAmount;

    // 购买渠道
    @Expose
    private String payType;

    // 商品id
    @Expose
    private String productId;

    // 步骤
    @Expose
    private String step;

    // 错误信息
    @Expose
    private String errorDes;

    // 错误码
    @Expose
    private int errorCode;

    // 是否购买成功
    @Expose
    private boolean isPurchaseSuceess;


    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorDes(String errorDes) {
        this.errorDes = errorDes;
    }

    public void setPurchaseSuccess(boolean purchaseSuceess) {
        isPurchaseSuceess = purchaseSuceess;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
