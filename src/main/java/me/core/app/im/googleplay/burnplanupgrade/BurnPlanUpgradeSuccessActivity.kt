/*
 * Shows a static confirmation screen after an upgrade is delivered. BurnPlanUpgradeActivity opens
 * it through start right after finishing itself.
 */
package me.core.app.im.googleplay.burnplanupgrade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import me.core.app.im.activity.DTActivity
import me.elrania.app.im.core.R

class BurnPlanUpgradeSuccessActivity : DTActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_burn_plan_upgrade_success)
        // Both the back icon and the continue button just finish the screen. The !! throws if the
        // layout lacks either id.
        findViewById<ImageView>(R.id.iv_back)!!.setOnClickListener {
            finish()
        }
        findViewById<Button>(R.id.btn_continue)!!.setOnClickListener {
            finish()
        }
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BurnPlanUpgradeSuccessActivity::class.java))
        }
    }


}
