/*
 * Forwards ad-buy funnel milestones (registration, login, purchase-page view, order submit,
 * purchase success) to AdjustTracker. Every method except the login one first checks
 * AdBuyPhoneNumberSPUtil.isAdBuyUser() and sends nothing for other users. Prices are rounded to
 * two decimals before being passed on as strings, and the success event picks a different tracker
 * call for each product type.
 */
package me.core.app.im.phonenumberadbuy

import java.math.BigDecimal

import me.core.app.im.phonenumberadbuy.event.EventPaymentType
import me.core.app.im.phonenumberadbuy.event.EventProductType
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.tracker.AdjustTracker

object AdjustEventForAdBuy {
    
    fun sendRegisterSuccessfulEvent() {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) return
        AdjustTracker.trackCompleteRegistration()
    }

    fun sendLoginSuccessfulEvent() {
        // Unlike the other methods, login is reported for every user, with no ad-buy check.
        AdjustTracker.trackLogin()
    }

    fun sendBuyViewEvent(type: EventProductType, productId: String) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) return
        AdjustTracker.trackShowBuyPackage(type.type, productId)
    }

    fun sendBuyOrderEvent(
            productType: EventProductType, paymentType: EventPaymentType,
            price: Double, productId: String
    ) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) return
        // BigDecimal(price) takes the exact binary value of the double, rounds half-up to two
        // places and converts back to a double, so trailing zeros are lost: 9.999 becomes 10.0 and
        // is sent as "10.0".
        val decimal = BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        AdjustTracker.trackSubscribeSubmit(productType.type, paymentType.type, decimal.toString(), productId)
    }

    fun sendBuySuccessEvent(
            productType: EventProductType, paymentType: EventPaymentType,
            price: Double, productId: String
    ) {
        if (!AdBuyPhoneNumberSPUtil.isAdBuyUser()) return
        val decimal = BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()

        when(productType){
            EventProductType.CREDITS -> {
                //只上报价格的 70%
                AdjustTracker.trackPurchase(productType.type,paymentType.type,(decimal * 0.7).toString(),productId)
            }
            EventProductType.TRIAL -> {
                AdjustTracker.trackStartFreeTrial(decimal.toString(),productId)
            }
            else -> {
                AdjustTracker.trackSubscribeSuccess(productType.type,paymentType.type,decimal.toString(),productId)
            }
        }
    }

}
