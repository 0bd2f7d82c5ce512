/*
 * Groups six consecutive integer message-type codes, 3238 through 3243, as public constants, each
 * with a distinct value.
 */
package me.core.app.im.phonenumberadbuy.util;

public class DTMESSAGE_TYPE_FOR_AD_BUY {
    public static final int MESSAGE_TYPE_USA_PACKAGE_SMS_MAXIMIZE = 3238;// USA套餐短信达上限
    public static final int MESSAGE_TYPE_USA_PACKAGE_CALL_MAXIMIZE = 3239;// USA套餐分钟达上限
    public static final int MESSAGE_TYPE_USA_PACKAGE_SELF_CANCEL = 3240;// USA套餐自己取消
    public static final int MESSAGE_TYPE_USA_PACKAGE_EXPIRED = 3241;// USA套餐过期
    public static final int MESSAGE_TYPE_USA_PACKAGE_REFUND = 3242;// USA套餐退款
    public static final int MESSAGE_TYPE_USA_FREE_TRIAL_CALL_MAXIMIZE = 3243;// USA免费试用分钟达上限
}
