/*
 * Shows the confirmation screen after a number package purchase, with the formatted number and a
 * continue button. `start` packs the number info and two flags into the intent, and `onCreate`
 * reads them back under the same keys. Those flags decide whether continue opens the main page,
 * first offers an in-app review, or just closes this screen. The back press is swallowed, so
 * continue is the normal way out.
 */
package me.core.app.im.phonenumberadbuy.numberpackage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.binding.PackagePurchaseSuccessBinding
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.MainElrania
import me.core.app.im.activity.PrivatePhoneNumberGuideAfterPurchasedActivity
import me.core.app.im.util.DtUtil
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import rating.GooglePlayReviewManager

open class PackagePurchaseSuccessActivity : DTActivity() {
    private lateinit var binding: PackagePurchaseSuccessBinding
    /**
     * Stays false until a continue tap where the review call returns true. That tap keeps the user
     * here, and any later tap launches the main page.
     */
    var clickContiuneTryShowRateAppOnce = false

    private fun startNumberGuideActivity(privatePhoneInfoCanApply: PrivatePhoneInfoCanApply?) {
        val intent =
            Intent(this, PrivatePhoneNumberGuideAfterPurchasedActivity::class.java)
        intent.putExtra("PrivatePhoneInfoCanApply", privatePhoneInfoCanApply)
        intent.putExtra("PrivatePhoneItemOfMine", PrivatePhoneItemOfMine())
        val privatePhoneNum = privatePhoneInfoCanApply?.phoneNumber ?: ""
        intent.putExtra("PrivatePhoneNum", privatePhoneNum)
        intent.putExtra("from_phone_expired_dialog", false)
        startActivity(intent)
        finish()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_package_purchase_success)
        binding = PackagePurchaseSuccessBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The safe cast gives null when the extra is missing or of another type, so the number
        // then falls back to an empty string.
        val phoneInfo = intent.getSerializableExtra(KEY_NUMBER_INFO) as? PrivatePhoneInfoCanApply
        val phoneNumber = phoneInfo?.phoneNumber ?: ""
        binding.tvPhoneNumber.text = DtUtil.getFormatedPrivatePhoneNumber(phoneNumber)
        // Defaults to true, so callers that omit the flag send continue to the main page rather
        // than simply finishing.
        val jumpMainPage = intent.getBooleanExtra(KEY_JUMP_MAIN_PAGE, true)
        val fromFt = intent.getBooleanExtra(KEY_FROM_FT, false)
        binding.tvContinue.setOnClickListener {
            if(jumpMainPage){
                if(fromFt){
                    // The review call runs on every tap, even after the flag is set, because it is
                    // evaluated before the flag check. Example: on the first tap it returns true
                    // and the screen stays; on the second tap the flag is already true, so the
                    // main page launches.
                    if(GooglePlayReviewManager.showInAppReviewDialog(this@PackagePurchaseSuccessActivity, 2) &&
                        !clickContiuneTryShowRateAppOnce){
                        clickContiuneTryShowRateAppOnce = true
                    }else{
                        MainElrania.launch(this@PackagePurchaseSuccessActivity)
                    }
                }else{
                    MainElrania.launch(this@PackagePurchaseSuccessActivity)
                }
            }else{
                finish()
            }
        }

        binding.tvPhoneNumberDesc.text =
            getString(R.string.private_number_optimize_number, getString(R.string.app_name))

        // Back press does nothing on this page
        registerBackPressedCallback(true) {

        }
    }

    companion object {
        const val KEY_NUMBER_INFO = "number_info"

        const val KEY_JUMP_MAIN_PAGE = "jump_main_page"

        //是否是由ft 按钮跳转来的
        const val KEY_FROM_FT = "from_ft"

        /**
         * The defaults match the `onCreate` defaults (jump true, fromFt false), so
         * `start(activity, info)` behaves like a plain post-purchase confirmation.
         */
        fun start(
            activity: Activity,
            apply: PrivatePhoneInfoCanApply?,
            jumpMainPage: Boolean = true,
            fromFt: Boolean = false
        ) {
            val intent = Intent(activity, PackagePurchaseSuccessActivity::class.java)
            intent.putExtra(KEY_NUMBER_INFO, apply)
            intent.putExtra(KEY_JUMP_MAIN_PAGE, jumpMainPage)
            intent.putExtra(KEY_FROM_FT, fromFt)
            activity.startActivity(intent)
        }
    }
}
