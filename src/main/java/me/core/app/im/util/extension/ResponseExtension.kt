/*
 * Two extensions for this package: one tells whether a server response model reports success, the
 * other prints a nullable PrivatePhoneItemOfMine field by field.
 */
package me.core.app.im.util.extension

import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.im.core.edgehttp.DtBaseModel

/**
 * Success means result is exactly 1. Any other code, including 0, counts as a failure.
 */
fun <T> DtBaseModel<T>.isRequestSuccess() = result == 1

/**
 * Kotlin always prefers a class's member toString, so this extension is only picked where the
 * receiver's static type is nullable. There, a null receiver gives an empty string instead of the
 * text "null".
 */
fun PrivatePhoneItemOfMine?.toString(): String {
    if(this == null) return ""
    // String-typed fields are wrapped in single quotes and the others are not. For example, it
    // prints phoneNumber='5551234' but payType=1. Nested values such as blockNumberList appear
    // through their own toString. The list must be edited by hand when fields are added, because
    // nothing here reflects over the class.
    return "PrivatePhoneItemOfMine{" +
            "countryCode=" + countryCode +
            ", areaCode=" + areaCode +
            ", phoneNumber='" + phoneNumber + '\'' +
            ", payType=" + payType +
            ", gainTime=" + gainTime +
            ", payTime=" + payTime +
            ", expireTime=" + expireTime +
            ", gvSuspend=" + gvSuspend +
            ", activityEndTime=" + activityEndTime +
            ", portStatus=" + portStatus +
            ", displayName='" + displayName + '\'' +
            ", primaryFlag=" + primaryFlag +
            ", silentFlag=" + silentFlag +
            ", suspendFlag=" + suspendFlag +
            ", callForwardFlag=" + callForwardFlag +
            ", forwardNumber='" + forwardNumber + '\'' +
            ", forwardCountryCode=" + forwardCountryCode +
            ", forwardDestCode=" + forwardDestCode +
            ", isExpire=" + isExpire +
            ", provision=" + provision +
            ", defaultGreetings=" + defaultGreetings +
            ", voicemailStatus=" + voicemailStatus +
            ", voicemailExpireTime=" + voicemailExpireTime +
            ", useVoicemail=" + useVoicemail +
            ", voicemailId='" + voicemailId + '\'' +
            ", voicemailType=" + voicemailType +
            ", autoSMSReply=" + autoSMSReply +
            ", autoSMSContent='" + autoSMSContent + '\'' +
            ", voicemailGreetingPath='" + voicemailGreetingPath + '\'' +
            ", filterSetting='" + filterSetting + '\'' +
            ", useBlock=" + useBlock +
            ", callBlockSetting=" + callBlockSetting +
            ", callBlockHandle=" + callBlockHandle +
            ", blockNumberList=" + blockNumberList +
            ", blockAllWhiteList=" + blockAllWhiteList +
            ", googleVoiceDetail='" + googleVoiceDetail + '\'' +
            ", googleVoiceExpireDate='" + googleVoiceExpireDate + '\'' +
            ", googleVoiceSetedPrimary=" + googleVoiceSetedPrimary +
            ", providerId=" + providerId +
            ", packageServiceId='" + packageServiceId + '\'' +
            ", orderPrice=" + orderPrice +
            ", givenName='" + givenName + '\'' +
            ", " + "autoRenew=" + autoRenew +
            ", " + "mBAutoSuspend=" + mBAutoSuspend+
            ", " + "isExtraCharge=" + isExtraCharge +
            ", " + "extraChargeMonthsCount=" + extraChargeMonthsCount +
            ", " + "extraChargeDealTime=" + extraChargeDealTime +
            ", " + "allowReceiveSMS=" + allowReceiveSMS +
            ", portoutInfo='" + portoutInfo + '\'' +
            ", subscriberName='" + subscriberName + '\'' +
            ", zipCode='" + zipCode + '\'' +
            ", accountNumber='" + accountNumber + '\'' +
            ", pin='" + pin + '\'' +
            ", portoutExpireTime=" + portoutExpireTime +
            ", portoutPrice=" + portoutPrice +
            ", portouted=" + portouted +
            ", usePeriod=" + usePeriod +
            ", portoutPurchaseInfo='" + portoutPurchaseInfo + '\'' +
            ", amount='" + amount + '\'' +
            ", currency='" + currency + '\'' +
            ", postOutProductID='" + postOutProductID + '\'' +
            ", isRefundProcessing=" + isRefundProcessing +
            ", isPurchased=" + isPurchased +
            ", purchaseType=" + purchaseType +
            ", RetryBuyDeadlineTime=" + RetryBuyDeadlineTime +
            ", productId='" + productId + '\'' +
            ", subReceipt='" + subReceipt + '\'' +
            ", subscriptionStatus=" + subscriptionStatus +
            '}'
}
