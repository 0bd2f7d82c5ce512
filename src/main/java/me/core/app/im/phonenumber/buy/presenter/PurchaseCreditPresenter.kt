/*
 * Sets up a CreditView's low-credit tip and purchase button from a credit balance that is read
 * once, at construction.
 */
package me.core.app.im.phonenumber.buy.presenter

import app.phonenumber.ui.CreditView
import me.core.app.im.manager.DtAppInfo
import me.core.app.im.util.ToolsForCallRate

class PurchaseCreditPresenter(private val creditView: CreditView) {

    private val credit = ToolsForCallRate.GetCreditForFloat(DtAppInfo.getInstance().fontScale)

    fun initPurchaseCreditButtons() {
        val lowerRechargeLimit = creditView.getPhoneNumberCreditPrice().toFloat()
        // Offers the smallest pack that covers the price. For example, with credit 150 and price
        // 600, 350 falls short but 650 is enough, so the 500 pack is shown.
        when {
            200 + credit >= lowerRechargeLimit -> creditView.initPurchaseCreditButton("200", "$3.99")
            credit + 500 >= lowerRechargeLimit -> creditView.initPurchaseCreditButton("500", "$9.99")
            else -> creditView.initPurchaseCreditButton("1000", "$19.99")
        }
    }

    fun initCreditViews() {
        creditView.initLowTextTipView(credit)
        initPurchaseCreditButtons()
        creditView.initEarnCreditButton()
        creditView.initBackView()
    }
}
