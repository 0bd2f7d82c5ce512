/*
 * Hosts the emoji keyboard: a ViewPager of emoji pages built by EmojiPagerAdapter and, when there
 * is more than one page, a circle indicator bound to that pager. Views are set up in
 * onActivityCreated with the pager first, and the click listener is handed to the pager adapter at
 * that moment.
 */
package me.elrania.app.expression.emoji

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import emoji.EmojiClickListener
import ui.indicator.MagicIndicatorBinder
import me.elrania.app.expression.ExpressionBaseFragment
import me.elrania.app.expression.R
import me.elrania.app.expression.widget.indicator.MagicIndicator
import navigator.CircleNavigator
import app.resource.DimensionUtils

/**
 * emoji page
 */
class EmojiFragment : ExpressionBaseFragment() {
    companion object {
        fun newInstance(): EmojiFragment {
            return EmojiFragment()
        }
    }

    private lateinit var pagerAdapter: EmojiPagerAdapter

    /**
     * Read once during setupPager and copied into the pager adapter, so it has to be set before
     * onActivityCreated; later assignments do not reach pages that are already built.
     */
    var listener: EmojiClickListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.expression_fragment_emoji, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initViews()

    }

    /**
     * init views
     */
    private fun initViews() {
        // Order matters: setupIndicator reads the lateinit pagerAdapter, which only setupPager
        // assigns.
        setupPager()
        setupIndicator()
    }

    /**
     * set indicator
     */
    private fun setupIndicator() {
        val context = context ?: return

        // A single page needs no indicator, so it is hidden; for example, 25 emojis fit on one
        // portrait page of 31.
        if (pagerAdapter.count <= 1) {
            requireView().findViewById<MagicIndicator>(R.id.expression_emoji_indicator)!!.visibility = View.GONE
        } else {
            requireView().findViewById<MagicIndicator>(R.id.expression_emoji_indicator)!!.visibility = View.VISIBLE
            val navigator = CircleNavigator(context)
            navigator.setCircleCount(pagerAdapter.getCount())
            navigator.setSelectedColor(ContextCompat.getColor(context, R.color.expression_bg_blue))
            navigator.setUnSelectedColor(ContextCompat.getColor(context, R.color.expression_bg_gray))
            navigator.setRadius(DimensionUtils.getDimensionPixelSize2(context, R.dimen.expression_indicator_radius))
            navigator.setFollowTouch(false)
            requireView().findViewById<MagicIndicator>(R.id.expression_emoji_indicator)!!.navigator = navigator
            // Binding connects the pager's page changes to the indicator's selected circle.
            MagicIndicatorBinder.bind(
                requireView().findViewById<MagicIndicator>(R.id.expression_emoji_indicator),
                requireView().findViewById<ViewPager>(R.id.expression_vp_emoji)
            )
        }
    }

    /**
     * setup pager
     */
    private fun setupPager() {
        // Without an attached context nothing is set up, and setupIndicator then returns at its
        // own context check before it touches pagerAdapter.
        val context = context ?: return

        pagerAdapter = EmojiPagerAdapter(context)
        pagerAdapter.listener = listener
        requireView().findViewById<ViewPager>(R.id.expression_vp_emoji)!!.adapter = pagerAdapter
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
