/*
 * Wraps the panel's root view and the two ConstraintLayout entries it finds by id. It shows or
 * hides each entry, fills in the remove-ads price texts and forwards clicks. Each method returns
 * early when activity is null, which the presenter's release sets, so calls after release leave
 * the layout untouched.
 */
package me.core.app.im.purchasecredit

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import me.core.app.im.activity.DTActivity
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity
import me.elrania.app.im.core.R

class USFreeNumberAndRemoveAdsView(private val rootView: View) {
    /**
     * The root view's context must be a DTActivity, or the cast throws during construction.
     */
    var activity: DTActivity? = rootView.context as DTActivity

    fun bindListeners(presenter: USFreeNumberAndRemoveAdsPresenter) {
        if (activity == null)
            return
        // activity is read again at click time, so a click after release does nothing. Otherwise
        // the click opens PackagePurchaseActivity and records the entrance click.
        rootView.findViewById<ConstraintLayout>(R.id.layout_us_free_number_subscribe)!!.setOnClickListener {
            activity?.let { activity ->
                PackagePurchaseActivity.startForResult(activity, true, 4096, true)
                PackageNumberTracker.trackPackageGuideEntranceClick(2)
            }
        }

        val removeAdsLayout =
            rootView.findViewById<ConstraintLayout>(R.id.layout_remove_ads_subscribe)
        // Purchase logic lives in the presenter. It does nothing until a remove-ads detail is
        // known.
        removeAdsLayout!!.setOnClickListener {
            presenter.payRemoveAds()
        }
    }

    /**
     * Both texts are set before the entry is made visible, so it never appears with stale values.
     */
    fun showRemoveAdsPrice(billedPeriod: String, priceDesc: String) {
        if (activity == null)
            return
        rootView.findViewById<ConstraintLayout>(R.id.layout_remove_ads_subscribe)!!
            .findViewById<TextView>(R.id.tv_remove_ad_billed)!!.text = billedPeriod
        rootView.findViewById<ConstraintLayout>(R.id.layout_remove_ads_subscribe)!!
            .findViewById<TextView>(R.id.tv_remove_ad_price)!!.text = priceDesc
        setRemoveAdsVisible(true)
    }

    /**
     * GONE also frees the entry's space in the layout, unlike INVISIBLE.
     */
    fun setUsFreeNumberVisible(isVisible: Boolean) {
        if (activity == null)
            return
        rootView.findViewById<ConstraintLayout>(R.id.layout_us_free_number_subscribe)!!
            .visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setRemoveAdsVisible(isVisible: Boolean) {
        if (activity == null)
            return
        rootView.findViewById<ConstraintLayout>(R.id.layout_remove_ads_subscribe)!!.visibility =
            if (isVisible) View.VISIBLE else View.GONE
    }
}
