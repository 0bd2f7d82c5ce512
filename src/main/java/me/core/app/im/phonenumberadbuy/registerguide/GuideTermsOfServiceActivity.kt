/*
 * Welcome screen that asks the user to accept the terms and move on to registration. onCreate
 * inflates the view binding and shows it. initView then underlines the two link views, builds the
 * two-part welcome title and sends the agree button to RegisterGuideActivity. Each of the two
 * click handlers opens WebViewActivity with a title resource under "Title" and a URL under "URL",
 * then logs an activation event.
 */
package me.core.app.im.phonenumberadbuy.registerguide

import android.app.Activity
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View

import app.binding.ActivityGuideTermsOfServiceBinding

import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.WebViewActivity
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R

import app.stats.GaTracker
import apptype.UrlConstants

class GuideTermsOfServiceActivity : DTActivity() {
    /**
     * It is assigned only in onCreate, and because it is lateinit, reading it before then throws.
     */
    private lateinit var binding: ActivityGuideTermsOfServiceBinding
    companion object {
        @JvmStatic
        fun start(activity: Activity) {
            val intent = Intent(activity, GuideTermsOfServiceActivity::class.java)
            activity.startActivity(intent)
            // Finishing the caller removes it from the back stack, so pressing Back on this screen
            // does not return to it.
            activity.finish()
        }
    }

    private fun initView() {
        binding.service.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.policy.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        binding.tvWelcome.text = StrUtils.getSpannableString(this,
            getString(R.string.guide_welcome_title_2nd_line),
            getString(R.string.guide_welcome_title),
            R.color.app_theme_base_blue
        );
        binding.agreeAndContinue.setOnClickListener {
            RegisterGuideActivity.start(this)
        }
    }

    fun onClickTermsService(view: View) {
        val extras = Bundle()
        extras.putInt("Title", R.string.welcome_first_service)
        extras.putString("URL", UrlConstants.TERMS_OF_SERVICE_URL)
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
        GaTracker.getInstance().trackActivation("welcome", "terms")
    }

    fun onPrivacyPolicy(view: View) {
        val extras = Bundle()
        extras.putInt("Title", R.string.welcome_first_policy)
        extras.putString("URL", UrlConstants.PRIVACY_POLICY_URL)
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
        GaTracker.getInstance().trackActivation("welcome", "privacy")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before initView, which reaches every view through binding.
        binding = ActivityGuideTermsOfServiceBinding.inflate(layoutInflater)
        setContentView(binding.root)
        initView()
    }
}
