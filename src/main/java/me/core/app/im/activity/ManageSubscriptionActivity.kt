/*
 * Shows the user's active subscriptions as swipeable cards, each with a keep button and an end
 * button, plus a row of page dots. onCreate builds the item list, appends a remove-ads entry when
 * that subscription is offered, wires the adapter's click callbacks, and then sets up the dots and
 * the pager. The adapter caches each card view by position. While the pager scrolls,
 * ScaleTransformer reads those cached views and changes their padding, so the card being left
 * shrinks and the incoming card grows. The dots are kept in indicators and reselected on every
 * page change.
 */
package me.core.app.im.activity

import app.analytics3.PhoneNumberBuyTracker
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import apptype.UrlConstants
import app.binding.ActivityManageSubscriptionBinding
import app.binding.ItemManageSubscriptionBinding
import com.lzy.imagepicker.util.Utils
import me.core.app.im.dialog.SubscriptionCancelDialog
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager
import me.core.app.im.purchasecredit.USFreeNumberAndRemoveAdsHelper
import me.core.app.im.util.DtUtil
import me.core.app.im.util.PhoneNumberUtils
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine

/**
 * Holds the adapter and dots for one list built in onCreate; card clicks report a position that
 * indexes that same list.
 */
class ManageSubscriptionActivity : DTActivity() {
    private lateinit var binding: ActivityManageSubscriptionBinding
    lateinit var adapter: PhoneNumberPagerAdapter
    /**
     * Holds one dot per page in page order, so index i matches pager page i; it is filled only
     * when there are at least two pages.
     */
    var indicators: MutableList<View> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityManageSubscriptionBinding.inflate(layoutInflater)
        setContentView(binding.root)
        PhoneNumberBuyTracker.INSTANCE.trackRawEvent("sub_manage_click")

        binding.ivBack.setOnClickListener {
            finish()
        }

        // When the remove-ads subscription is offered, an extra item is appended after the phone
        // items with only its productId set; the adapter shows the remove-ads layout for items
        // whose phoneNumber is null or empty.
        val canRemoveAds = USFreeNumberAndRemoveAdsHelper.canSubscribeRemoveAds
        val list = PrivatePhoneDataManager.getInstance().getActiveItems()
        if (canRemoveAds) {
            val response = USFreeNumberAndRemoveAdsHelper.adSubDetail
            val productId = response?.productDetail?.productId
            val item = PrivatePhoneItemOfMine()
            item.productId = productId
            list.add(item)
        }
        // With no items, only the empty view is shown; the adapter, dots and pager are never set
        // up.
        if (list.isEmpty()) {
            binding.emptySubscription.visibility = View.VISIBLE
            return
        }
        adapter = PhoneNumberPagerAdapter(list)
        // The position passed in indexes list, so the dialog shows that item's phone number; when
        // the dialog reports the original plan, the MANAGE_ANDROID URL opens in a browser.
        adapter.setCancelListener {
            PhoneNumberBuyTracker.INSTANCE.trackRawEvent("sub_end_click")
            PhoneNumberBuyTracker.INSTANCE.trackRawEvent("sub_end_alert")

            val subscriptionCancelDialog =
                SubscriptionCancelDialog(this, list.get(it).phoneNumber) { originPlan ->
                    if (originPlan) {
                        DtUtil.gotoBrowser(this, UrlConstants.MANAGE_ANDROID)
                    }
                }
            subscriptionCancelDialog.show()
        }
        // Keeping a plan only logs the event and closes the screen.
        adapter.setKeepListener {
            PhoneNumberBuyTracker.INSTANCE.trackRawEvent("sub_keep_click")
            finish()
        }
        // Dots are added before the pager is attached so that onPageSelected can index them by
        // page.
        initIndicator(list.size)
        initViewPager()
    }

    /**
     * Makes one square dot with each side equal to size. The first dot starts selected and every
     * later dot gets a left margin, so three pages give margins of 0, 4dp and 4dp.
     */
    private fun createIndicator(position: Int, size: Int, marginSize: Int): View {
        val view = View(this)
        view.setBackgroundResource(R.drawable.selector_indicator_white_circle)
        view.isSelected = false
        val lp = ViewGroup.MarginLayoutParams(size, size)
        if (position != 0) {
            view.isSelected = false
            lp.leftMargin = marginSize
        } else {
            view.isSelected = true
        }
        view.layoutParams = lp
        return view
    }

    private fun initIndicator(size: Int) {
        // A single page, or none, needs no dots.
        if (size <= 1) return
        val circleSize = Utils.dp2px(this, 6f)
        val circleMargin = Utils.dp2px(this, 4f)
        for (i in 0 until size) {
            val view = createIndicator(i, circleSize, circleMargin)
            binding.llIndicator.addView(view, i)
            indicators.add(view)
        }
    }

    private fun initViewPager() {
        binding.viewPager.adapter = adapter
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            // Clears every dot and then marks the selected page's dot, so exactly one dot stays
            // selected.
            override fun onPageSelected(position: Int) {
                for (indicator in indicators) {
                    indicator.isSelected = false
                }
                indicators[position].isSelected = true
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })
        // 添加滑动缩放和嵌入
        val transformer = ScaleTransformer(binding.viewPager, adapter)
        // The adapter must already be set, because the transformer reads card views from it and
        // registers itself as a page-change listener in its init.
        binding.viewPager.setPageTransformer(false, transformer)
    }

    /**
     * Keeps one view slot per item, filled in instantiateItem and cleared in destroyItem, so
     * getView returns null for pages the pager has not created yet or has dropped.
     */
    class PhoneNumberPagerAdapter(private val data: List<PrivatePhoneItemOfMine>) : PagerAdapter() {
        private val views = ArrayList<View?>()
        private var keepListener: ((position: Int) -> Unit)? = null
        private var cancelListener: ((position: Int) -> Unit)? = null

        init {
            for (i in 0 until data.size) {
                views.add(i, null)
            }
        }

        fun getView(position: Int): View? {
            return views[position]
        }
        /**
         * Forwards to the listener only if one has been set; the clicked view is not used.
         */
        private fun dispatchKeepClick(adapter: PhoneNumberPagerAdapter, position: Int, view: View) {
            adapter.keepListener?.invoke(position)
        }
        private fun dispatchCancelClick(adapter: PhoneNumberPagerAdapter, position: Int, view: View) {
            adapter.cancelListener?.invoke(position)
        }

        /**
         * Clearing the slot keeps ScaleTransformer from padding a card that has been removed.
         */
        override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
            container.removeView(view as View)
            views[position] = null
        }

        override fun getCount(): Int {
            return data.size
        }

        fun setCancelListener(listener: (position: Int) -> Unit) {
            cancelListener = listener
        }

        fun setKeepListener(listener: (position: Int) -> Unit) {
            keepListener = listener
        }

        /**
         * Pages are keyed by their root view, which instantiateItem returns as the page key.
         */
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val binding = ItemManageSubscriptionBinding.inflate(LayoutInflater.from(container.context), container, false)
            val view = binding.root
            val data = data[position]
            // An item without a phone number is the remove-ads entry, so the number and all three
            // feature rows are hidden.
            if (data.phoneNumber.isNullOrEmpty()) {
                binding.tvFeature1.visibility = View.GONE
                binding.tvFeature2.visibility = View.GONE
                binding.tvFeature3.visibility = View.GONE
                binding.tvPhoneNumber.visibility = View.GONE
                binding.tvPackageType.text = container.context.getString(R.string.subscription_package_remove_ads)
            } else {
                binding.tvPhoneNumber.text = PhoneNumberUtils.formatPhoneNumber(data.phoneNumber)
                // Package numbers show the first feature row and the premium label; other numbers
                // hide that row and show the plain number label.
                if (PrivatePhoneNumberBuyMethodModel.isPackageNumber(data.phoneNumber)) {
                    binding.tvFeature1.visibility = View.VISIBLE
                    binding.tvPackageType.text = container.context.getString(R.string.subscription_package_premium_plan)
                } else {
                    binding.tvFeature1.visibility = View.GONE
                    binding.tvPackageType.text = container.context.getString(R.string.subscription_package_number)
                }
            }

            // The position captured here is the page index, which the activity uses to look up the
            // item in its list.
            binding.tvKeepPlan.setOnClickListener { v: View ->
                dispatchKeepClick(this@PhoneNumberPagerAdapter, position, v)
            }
            binding.tvEndPlan.setOnClickListener { v: View ->
                dispatchCancelClick(this@PhoneNumberPagerAdapter, position, v)
            }
            // The view is added to the container and cached in its slot before it is returned as
            // the page key.
            container.addView(view)
            views[position] = view
            return view
        }

    }


    /**
     * Scales cards through padding rather than transformPage. As the pager scrolls, the card being
     * left gains padding and the next card loses it, in proportion to the scroll offset.
     */
    class ScaleTransformer(
        private val viewPager: ViewPager,
        private val adapter: PhoneNumberPagerAdapter,
    ) :
        ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
        // 缩小时 卡片竖直方向的padding
        private val verticalPadding: Int
        // 缩小时 卡片水平方向的padding
        private val horizontalPadding: Int
        /**
         * Stores the offset from the previous scroll callback, which is compared with the new one
         * to tell the swipe direction.
         */
        private var lastPositionOffset = 0f

        /**
         * Registering here means that constructing the transformer is enough to receive scroll
         * callbacks.
         */
        init {
            viewPager.addOnPageChangeListener(this)
            verticalPadding = viewPager.resources.getDimensionPixelSize(R.dimen.subscription_manage_card_vertical_padding)
            horizontalPadding = viewPager.resources.getDimensionPixelSize(R.dimen.subscription_manage_card_horizontal_padding)

        }

        /**
         * Left empty because the scaling is done in onPageScrolled.
         */
        override fun transformPage(page: View, position: Float) {
        }

        /**
         * Here position is the left page of the visible pair, and positionOffset runs from 0 to 1
         * toward the right page.
         */
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            var position = position
            var nextPosition = position + 1
            var offset = positionOffset
            // 说明向左滑动
            if (lastPositionOffset > positionOffset) {
                // When the offset falls, the pair is swapped and the offset is mirrored.
                // nextPosition takes the left page and position becomes the right page. For
                // example, positionOffset 0.3 on page 1 gives offset 0.7, position 2 and
                // nextPosition 1.
                offset = 1 - offset
                nextPosition = position++
            }
            // Stops once position is past the last page, since getView would be out of range.
            if (position > adapter.count - 1) return
            // 当前页
            val currentView = adapter.getView(position)
            if (currentView != null) {
                // The current card's padding grows with offset. With horizontalPadding at 20px and
                // offset 0.25, it gets 5px on each side and the neighbour gets 20 × 0.75 = 15px.
                val paddingHorizontal = (horizontalPadding * offset).toInt()
                val paddingVertical = (verticalPadding * offset).toInt()
                currentView.setPadding(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
                )
            }
            // Applies the same range check to the neighbour page.
            if (nextPosition > adapter.count - 1) return
            val rightView = adapter.getView(nextPosition)
            if (rightView != null) {
                val paddingHorizontal = (horizontalPadding * (1 - offset)).toInt()
                val paddingVertical = (verticalPadding * (1 - offset)).toInt()
                rightView.setPadding(
                    paddingHorizontal,
                    paddingVertical,
                    paddingHorizontal,
                    paddingVertical
                )
            }

            // This is reached only when neither early return fired; otherwise the previous value
            // is kept.
            lastPositionOffset = positionOffset
        }

        override fun onPageSelected(position: Int) {}
        override fun onPageScrollStateChanged(state: Int) {}
    }

}
