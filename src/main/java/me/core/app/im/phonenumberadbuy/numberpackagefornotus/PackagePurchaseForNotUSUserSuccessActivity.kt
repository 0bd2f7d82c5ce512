/*
 * Sets up a purchase success screen for users outside the US by running the inherited
 * success-screen setup and then changing it. It swaps the phone number description for a
 * granted-number message and hides the feature text and the notes block. The companion start opens
 * this screen with the number info and a main-page flag as intent extras.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.phonenumber.util.getStringSafely
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseSuccessActivity
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply

class PackagePurchaseForNotUSUserSuccessActivity : PackagePurchaseSuccessActivity() {

    public override fun onCreate(savedInstanceState: Bundle?) {
        // The lookups below run after the parent's onCreate, and each !! throws if that id is not
        // found in the current layout.
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_phone_number_desc)!!.text = getStringSafely(R.string.not_us_user_phone_number_granted)
        findViewById<TextView>(R.id.tv_feature)!!.visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_notes)!!.visibility = View.GONE
    }

    companion object {

        /**
         * jumpMainPage defaults to true, and a null numberInfo is still put as an extra.
         */
        fun start(activity: Activity, numberInfo: PrivatePhoneInfoCanApply?, jumpMainPage: Boolean = true) {
            val intent = Intent(activity, PackagePurchaseForNotUSUserSuccessActivity::class.java)
            intent.putExtra("number_info", numberInfo)
            intent.putExtra("jump_main_page", jumpMainPage)
            activity.startActivity(intent)
        }
    }
}
