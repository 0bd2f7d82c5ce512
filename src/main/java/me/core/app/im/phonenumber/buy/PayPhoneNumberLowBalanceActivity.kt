/*
 * Shows a screen telling the user their credit balance is too low to buy a phone number, and
 * offers three ways out: go back, earn credits, or buy credits. start passes the number's credit
 * price as an intent extra. onCreate inflates the binding and then hands the activity, as its
 * CreditView, to PurchaseCreditPresenter. initCreditViews then sets up the screen through the
 * overridden init methods. Each button either finishes the activity or opens another screen and
 * finishes, so this screen never stays behind on the back stack.
 */
package me.core.app.im.phonenumber.buy

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.Html
import app.binding.PrivatePhoneLowBalanceBinding
import app.phonenumber.ui.CreditView
import app.phonenumber.util.getStringSafely
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.GetCreditsActivity
import me.core.app.im.activity.PurchaseActivity
import me.core.app.im.phonenumber.buy.model.GAForOptimizingPhoneNumber
import me.core.app.im.phonenumber.buy.presenter.PurchaseCreditPresenter
import me.elrania.app.im.core.R

class PayPhoneNumberLowBalanceActivity : DTActivity(), CreditView {

    companion object {
        const val INTENT_KEY_PHONE_NUMBER_CREDIT_PRICE = "INTENT_KEY_PHONE_NUMBER_CREDIT_PRICE"

        @JvmStatic
        fun start(activity: Activity, phoneNumberCreditPrice: Int) {
            val intent = Intent(activity, PayPhoneNumberLowBalanceActivity::class.java)
            intent.putExtra(INTENT_KEY_PHONE_NUMBER_CREDIT_PRICE, phoneNumberCreditPrice)
            activity.startActivity(intent)
        }
    }

    private lateinit var binding: PrivatePhoneLowBalanceBinding
    private lateinit var presenter: PurchaseCreditPresenter

    private val tag = "OptimizePhoneNumber.PayPhoneNumberLowBalanceActivity"

    override fun getPhoneNumberCreditPrice(): Int {
        // Falls back to 0 when the activity is opened without the extra; start always supplies it.
        return intent.getIntExtra(INTENT_KEY_PHONE_NUMBER_CREDIT_PRICE, 0)
    }

    override fun initBackView() {
        binding.privateLowBack.root.setOnClickListener {
            finish()
        }
    }

    override fun initEarnCreditButton() {
        binding.privateLowBuyText.text = getStringSafely(R.string.credit_buynumber_low_balance_earn)
        // Assigning flags replaces every existing paint flag with underline alone, so
        // anti-aliasing has to be switched back on in the next line.
        binding.privateLowBuyText.paint.flags = Paint.UNDERLINE_TEXT_FLAG // 下划线
        binding.privateLowBuyText.paint.isAntiAlias = true // 抗锯齿
        binding.privateLowBuyText.setOnClickListener {
            // Finishing after the launch means pressing back from the credits screen skips this
            // screen.
            GetCreditsActivity.launchFromMoreTab(this)
            finish()
        }
    }

    override fun initLowTextTipView(creditCount: Float) {
        val creditCn = getStringSafely(R.string.credits)
        // 数字用红色的字表示
        val creditCountStr = """<font color="#ff0000">$creditCount</font>"""
        // The format string is filled with three arguments in order: the coloured count, then the
        // localized credits word twice.
        val text = String.format(getStringSafely(R.string.credit_buynumber_low_balance_note), creditCountStr, creditCn, creditCn)
        // 把"\n"换成html的换行 "<br>"
        val showContent = text.replace("\n", "<br>")
        // Parsing as HTML is what makes the font colour and the br breaks take effect instead of
        // showing as raw tags.
        binding.privateLowTip.text = Html.fromHtml(showContent)
    }

    override fun initPurchaseCreditButton(creditValue: String, purchaseValue: String) {
        // creditValue fills the button label's format placeholder.
        binding.privateLowEarnBtn.text = getStringSafely(R.string.private_phone_buy_free_btn_text).format(creditValue)
        binding.privateLowEarnBtn.setOnClickListener {
            GAForOptimizingPhoneNumber.sendEvent("Click", "Credit Pay with Low Balance to Purchase")
            val intent = Intent(this, PurchaseActivity::class.java)
            intent.putExtra("extra_from_private_number_buy", true)
            startActivity(intent)
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = PrivatePhoneLowBalanceBinding.inflate(layoutInflater)
        // The binding has to be set before the presenter runs, because every init override writes
        // to binding views.
        setContentView(binding.root)

        presenter = PurchaseCreditPresenter(this)
        presenter.initCreditViews()
    }

}
