/*
 * Records one private phone number purchase for serialization: the offer (free chance, price,
 * number, coupon, special type, provider), how it is paid, and its progress and result. The
 * constructor captures the purchase details. payType, paymentType, purchaseResult, step,
 * errorReason and developPayload can be set or changed afterwards through their setters.
 */
package me.core.app.im.support;

import com.google.gson.annotations.Expose;

public class PrivatePhoneSupport extends BaseSupport {

    /**
     * PAYMENT_CREDITS matches the credits value named in the paymentType comment; the GP_SUB_
     * strings can be passed to setStep, which accepts any string.
     */
    public static final String PAYMENT_CREDITS = "credits";
    public static final String GP_SUB_GET_STATUS = "gp_sub_get_status";
    public static final String GP_SUB_ORDER = "gp_sub_order";
    public static final String GP_SUB_PURCHASE = "gp_sub_purchase";
    public static final String GP_SUB_VERIFY = "gp_sub_verify";

    @Expose
    private double cashPrice;

    // 是否有免费机会 boolean
    // hasFreeChance boolean
    @Expose
    private boolean hasFreeChance;

    // 购买方式
    // payType int
    @Expose
    private int payType;

    // 购买的账户的（credits枚举）
    // credits String
    @Expose
    private String paymentType;

    // 购买价格
    // payPrice	int
    @Expose
    private int payPrice;

    // 表示购买的号码
    // purchasePhoneNumber String
    @Expose
    private String purchasePhoneNumber;

    // 获取当前购买号码使用的优惠券编码
    // coupon String
    @Expose
    private String coupon;

    // 特殊电话号码的类型
    @Expose
    private String specialPhoneType;

    // 指定要购买号码的provider ID
    // providerId int
    @Expose
    private int providerId;

    // 购买结果
    // purchaseResult int
    @Expose
    private int purchaseResult;

    // 记录错误信息
    @Expose
    private String errorReason;

    // 步骤
    @Expose
    private String step;

    @Expose
    private String developPayload;

    /**
     * payType and purchaseResult set here can be replaced later by their setters; paymentType,
     * errorReason, step and developPayload stay null until their setters run.
     */
    public PrivatePhoneSupport(boolean hasFreeChance, int payType, int payPrice, String purchasePhoneNumber, String coupon, String specialPhoneType, int providerId, int purchaseResult) {
        this.hasFreeChance = hasFreeChance;
        this.payType = payType;
        this.payPrice = payPrice;
        this.purchasePhoneNumber = purchasePhoneNumber;
        this.coupon = coupon;
        this.specialPhoneType = specialPhoneType;
        this.providerId = providerId;
        this.purchaseResult = purchaseResult;
    }

    public void setDevelopPayload(String developPayload) {
        this.developPayload = developPayload;
    }

    public void setErrorReason(String errorReason) {
        this.errorReason = errorReason;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPurchaseResult(int purchaseResult) {
        this.purchaseResult = purchaseResult;
    }

    public void setStep(String step) {
        this.step = step;
    }
}
