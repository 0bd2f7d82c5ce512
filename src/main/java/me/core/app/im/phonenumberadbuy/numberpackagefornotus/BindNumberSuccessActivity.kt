/*
 * Reuses the inherited purchase-success screen but hides its feature text and notes section, and a
 * start helper packs the number info and a jump-to-main flag into the launching intent.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseSuccessActivity
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply

class BindNumberSuccessActivity : PackagePurchaseSuccessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate so the inherited layout is already set; the !! throws if
        // either view id is missing from it.
        findViewById<TextView>(R.id.tv_feature)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_notes)!!.visibility = View.GONE
    }

    companion object {
        fun start(activity: Activity, numberInfo: PrivatePhoneInfoCanApply?, isJumpMain: Boolean = true) {
            val intent = Intent(activity, BindNumberSuccessActivity::class.java)
            intent.putExtra("number_info", numberInfo)
            // Callers that omit the flag get true.
            intent.putExtra("jump_main_page", isJumpMain)
            activity.startActivity(intent)
        }
    }
}
