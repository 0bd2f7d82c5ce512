/*
 * Shows a horizontal strip of GIF previews for a search, turns typed text into delayed searches,
 * and sends or favorites a GIF when it is tapped or long-pressed. Typed text goes through
 * SearchTextWatcher, then SearchRunnable, then the presenter, and results come back through
 * refreshGifList. searchMode decides whether those results are accepted. Trending results are kept
 * in trendingCache and shown again at once when the query becomes blank. While that cached list is
 * showing, useCacheData stops later responses from replacing it. setSearchMode(true) has to be
 * called before results arrive, or refreshGifList drops them.
 */
package me.elrania.app.expression.search

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics2.GifEventTracker
import app.gif.FavoriteGifManager
import app.popup.BubbleArrowDrawable
import app.resource.DimensionUtils
import app.resource.LogUtil2
import app.resource.TextUtil
import mitatia.GifResolutions
import java.io.File
import me.elrania.app.expression.ExpressionManager
import me.elrania.app.expression.R
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.util.GifHelper
import me.elrania.app.expression.util.image.ImageLoaderFactory
import me.dt.libbase.base.view.recyclerview.decoration.SpaceItemDecoration
import me.core.app.im.util.ToastUtil

/**
 * Acts as the presenter's GifSearchCallback, so every list, error and favorite result comes back
 * through the overrides below.
 */
class GifSearchLayout(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs),
    GifSearchCallback {

    /**
     * Assigned in initRecyclerView during init, so it is ready before any callback can reach it.
     */
    private lateinit var adapter: GifSearchAdapter
    /**
     * Receives true or false from the presenter's add-favorite result, through the two hint
     * overrides.
     */
    var onFavoriteGifCallback: ((Boolean) -> Unit)? = null
    private var searchRunnable: SearchRunnable? = null
    /**
     * True while the strip shows trendingCache for a blank query; refreshGifList then keeps the
     * adapter as it is, so a late search response cannot replace the cached list.
     */
    private var useCacheData = false
    private var favoritePopupWindow: PopupWindow? = null
    var onGifClickListener: ((GifEntity) -> Unit)? = null
    private var longPressTipsWindow: PopupWindow? = null
    private var dismissTipsRunnable: Runnable? = null

    private var searchMode = false

    val isSearchMode: Boolean
        get() {
            return searchMode
        }

    /**
     * Assigned in init to a GifSearchPresenter that calls back into this view.
     */
    override lateinit var presenter: GifSearchPresenter2

    /**
     * Holds the last trimmed keyword handled, so repeated afterTextChanged calls with the same
     * text neither search again nor reset the list.
     */
    private var query: String = ""

    /**
     * The layout is inflated into this view so the RecyclerView can be found by id. The view stays
     * GONE until refreshGifList delivers data.
     */
    init {
        LayoutInflater.from(context).inflate(
            R.layout.expression_gif_search_preview,
            this,
            true
        )
        presenter = GifSearchPresenter(this)
        initRecyclerView()
        visibility = View.GONE
    }

    constructor(context: Context) : this(context, null)

    /**
     * Declared after the init block, so it is initialized only after init has run; code called
     * from init must not use it.
     */
    private val trendingCache = ArrayList<GifEntity>()

    /**
     * Turning search mode off hides the strip and drops cached and shown data. Turning it on only
     * sets the flag, and the strip stays hidden until results arrive.
     */
    fun setSearchMode(enable: Boolean) {
        if (!enable) {
            visibility = View.GONE
            clearData()
        }
        this.searchMode = enable
    }

    private fun clearData() {
        trendingCache.clear()
        useCacheData = false
        adapter.clear()
    }

    private fun initRecyclerView() {
        adapter = GifSearchAdapter(context)
        adapter.itemClickListener = { position: Int, data: GifEntity ->
            sendGif(data)
        }
        // The favorite popup is offered only for GIFs not already stored as favorites.
        adapter.itemLongClickListener = { position: Int, data: GifEntity, itemView: View ->
            if (!FavoriteGifManager.isFavorite(data.id)) {
                showFavoritePopupWindow(itemView, data)
            }
        }
        findViewById<RecyclerView>(R.id.expression_rv_gif_search_preview)!!
            .adapter = adapter
        findViewById<RecyclerView>(R.id.expression_rv_gif_search_preview)!!.layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL, false
            )
        val itemSpace = DimensionUtils.getDimensionPixelSize2(
            context,
            R.dimen.expression_item_gif_search_preview_space
        )
        val spaceItemDecoration = SpaceItemDecoration(itemSpace, 0)
        findViewById<RecyclerView>(R.id.expression_rv_gif_search_preview)!!
            .addItemDecoration(spaceItemDecoration)
        findViewById<RecyclerView>(R.id.expression_rv_gif_search_preview)!!
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // The popup was placed at the item's screen position when it opened, so it is
                // closed once the user starts dragging the list.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        if (favoritePopupWindow != null && favoritePopupWindow!!.isShowing) {
                            favoritePopupWindow?.dismiss()
                        }
                    }
                }
            })
    }

    /**
     * Loads the preview-resolution file, copies it into the cache under the low-resolution URL,
     * records the copy as the chat resolution's localPath, and only then notifies the click
     * listener. If the copy fails, the failure is logged and the listener is not called.
     */
    private fun sendGif(entity: GifEntity) {
        val previewResolution =
            GifResolutions.getResolutionForPreview(entity)
        val imageLoader = ImageLoaderFactory.imageLoader
        imageLoader.loadImageWithCallback(
            ExpressionManager.applicationContext,
            previewResolution?.url,
        ) { file: File? ->
            GifHelper.saveToCache(
                ExpressionManager.applicationContext,
                file?.absolutePath,
                entity.lowResolution?.url
            ).let {
                val isSuccess = it.first
                val path = it.second
                if (isSuccess) {
                    LogUtil2.logWithTag(
                        this,
                        TAG,
                        "copy success, copy from ${file?.absolutePath}" +
                            " to path: $path"
                    )
                    // Set before the listener runs, so the receiver sees the cached local path.
                    GifResolutions.getResolutionForChat(entity)?.localPath = path
                    onGifClickListener?.invoke(entity)
                    GifEventTracker.trackGifSend(entity.id, "chat_list")
                } else {
                    LogUtil2.logWithTag(
                        this,
                        TAG,
                        "file doesn't exist, save failed"
                    )
                }
            }
        }
    }

    override fun onLoadGifFailed(message: String?, exception: java.lang.Exception?) {
        ToastUtil.showShort(context, message)
        LogUtil2.logWithTag(this, TAG, "onLoadGifFailed")
    }

    /**
     * Results are ignored outside search mode. For example, a search response for "cat" that
     * arrives after the query was cleared while trending is cached is not shown, because
     * useCacheData is true. Empty data with no cache in use hides the strip.
     */
    override fun refreshGifList(data: List<GifEntity>, isTrending: Boolean) {
        LogUtil2.logWithTag(
            this,
            TAG, "refreshGifList"
        )
        if (!searchMode) {
            LogUtil2.logWithTag(
                this,
                TAG, "get gif list but not searchMode"
            )
            return
        }
        // Trending data refreshes the cache even while the cached list is on screen, so the next
        // blank query shows the newest list.
        if (isTrending) {
            trendingCache.clear()
            trendingCache.addAll(data)
            LogUtil2.logWithTag(
                this,
                TAG, "cache trending data"
            )
        }
        if (!useCacheData) {
            adapter.updateGifList(data)
            LogUtil2.logWithTag(
                this,
                TAG, "setData"
            )
        } else {
            LogUtil2.logWithTag(
                this,
                TAG, "current use cache trending list, no need to refresh"
            )
        }
        visibility = View.VISIBLE
        if (data.isEmpty() && !useCacheData) {
            visibility = View.GONE
        }
    }

    override fun showAddFavoriteFailedHint() {
        onFavoriteGifCallback?.invoke(false)
    }

    override fun showAddFavoriteSuccessHint() {
        onFavoriteGifCallback?.invoke(true)
    }

    /**
     * Tapping the bubble asks the presenter to store the GIF. The outcome comes back through
     * showAddFavoriteSuccessHint or showAddFavoriteFailedHint.
     */
    private fun showFavoritePopupWindow(view: View, data: GifEntity) {
        favoritePopupWindow = showPopupWindow(
            view, R.string.expression_favorite
        ) {
            presenter.addFavorite(data)
            GifEventTracker.trackFavoriteFromSearch(data.id)
        }
    }

    inner class SearchTextWatcher : TextWatcher {

        // Debounces typing: only the last keyword entered within 500 ms is searched.
        fun postSearch(keyword: String) {
            if (searchRunnable != null) {
                removeCallbacks(searchRunnable)
            }
            searchRunnable = SearchRunnable(keyword)
            postDelayed(searchRunnable, 500)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

        /**
         * Example: for "  cat ", the keyword "cat" is searched 500 ms later unless more typing
         * follows. A blank keyword with a non-empty cache shows the cache at once, with no search.
         * A blank keyword with no cache posts an empty search, which loads trending.
         */
        override fun afterTextChanged(s: Editable?) {
            LogUtil2.logWithTag(
                this,
                TAG,
                "afterTextChanged $s"
            )
            val keyword: String? = s.toString().trim()
            if (keyword == query) {
                LogUtil2.logWithTag(
                    this,
                    TAG, "filter same keyword"
                )
                return
            }
            query = keyword ?: ""
            if (TextUtil.isBlank(query)) {
                if (trendingCache.isNotEmpty()) {
                    adapter.updateGifList(trendingCache)
                    useCacheData = true
                    visibility = View.VISIBLE
                    LogUtil2.logWithTag(
                        this,
                        TAG, "use cached trending data"
                    )
                    return
                }
            }
            // Cleared before posting so the upcoming results are written to the adapter.
            useCacheData = false
            postSearch(query)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Cancels the pending search and the tip auto-dismiss, so neither runs after the view has
        // left the window, and closes the popups it shows.
        searchRunnable?.let { removeCallbacks(searchRunnable) }
        dismissTipsRunnable?.let { removeCallbacks(dismissTipsRunnable) }
        favoritePopupWindow?.dismiss()
        dismissLongPressFavoriteTips()
    }

    /**
     * Holds the keyword it was created with. An empty keyword loads trending GIFs instead of
     * searching.
     */
    inner class SearchRunnable(val query: String) : Runnable {
        override fun run() {
            LogUtil2.logWithTag(
                this,
                TAG, "do Search $query"
            )
            if (TextUtil.isNotEmpty(query)) {
                presenter.onSearchQuery(query)
            } else {
                presenter.loadGifs()
            }
        }
    }

    /**
     * Stores the flag read by hasLongPressTipsShown, so the long-press tip appears at most once
     * after it has been shown.
     */
    private fun setTipsShown() {
        context.getSharedPreferences(SP_GIF, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_TIPS_SHOWED, true).apply()
    }

    /**
     * Waits 100 ms before looking up the first item.
     */
    private fun checkAndShowTips() {
        if (!hasLongPressTipsShown()) {
            postDelayed({
                showLongPressFavoriteTips()
            }, 100)
        } else {
            LogUtil2.logWithTag(
                this,
                TAG,
                "hasLongPressTipsShown"
            )
        }
    }

    /**
     * If position 0 has no laid-out view, nothing is shown and the flag is not stored, so a later
     * call can try again. When the tip is shown, it closes itself after 3000 ms.
     */
    private fun showLongPressFavoriteTips() {
        val recyclerView = findViewById<RecyclerView>(R.id.expression_rv_gif_search_preview)
        val firstItemView = recyclerView!!.layoutManager?.findViewByPosition(0)
        if (firstItemView != null) {
            dismissTipsRunnable = Runnable {
                dismissLongPressFavoriteTips()
            }
            postDelayed(dismissTipsRunnable, 3000)
            longPressTipsWindow = showPopupWindow(
                firstItemView, R.string.expression_long_press_favorite_tips
            )
            setTipsShown()
        } else {
            LogUtil2.logWithTag(
                this,
                TAG,
                "firstItemView == null"
            )
        }
    }

    private fun dismissLongPressFavoriteTips() {
        if (longPressTipsWindow?.isShowing == true) {
            longPressTipsWindow?.dismiss()
        }
    }

    /**
     * The favorite popup was positioned from the anchor's screen location, so any layout pass
     * closes it rather than leaving it out of place.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (favoritePopupWindow?.isShowing == true) {
            favoritePopupWindow?.dismiss()
        }
    }

    /**
     * The content is measured with UNSPECIFIED specs so its size is known before showing. Example:
     * an anchor at screen x=100 and 200 px wide, with content 120 px wide, gives x = 100 + 100 −
     * 60 = 140. An anchor top of 800, content height 60 and padding 10 give y = 730.
     */
    private fun showPopupWindow(
        view: View,
        @StringRes hintRes: Int,
        listener: View.OnClickListener? = null
    ): PopupWindow {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.expression_tips, null)
        val location = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val bubbleDrawable = BubbleArrowDrawable(contentView)
        val tips: TextView = contentView.findViewById(R.id.expression_tv_tips_hint)!!
        tips.setText(hintRes)
        contentView.background = bubbleDrawable
        contentView.measure(
            MeasureSpec.UNSPECIFIED,
            MeasureSpec.UNSPECIFIED
        )

        val popupWindow = PopupWindow(contentView)
        popupWindow.width = WindowManager.LayoutParams.WRAP_CONTENT
        popupWindow.height = WindowManager.LayoutParams.WRAP_CONTENT

        popupWindow.setBackgroundDrawable(BitmapDrawable())
        popupWindow.isOutsideTouchable = true

        // Center the popup horizontally above the anchor view.
        val x: Int =
            location[0] + view.width / 2 - contentView.measuredWidth / 2
        val bottom = DimensionUtils
            .getDimensionPixelSize2(context, R.dimen.expression_favorite_popup_bottom_padding)
        val y: Int = location[1] - contentView.measuredHeight - bottom
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x, y)
        // With a listener, a tap runs it and then closes the bubble. Without one, as for the
        // long-press tip, the bubble has no click handling.
        if (listener != null) {
            contentView.setOnClickListener {
                listener.onClick(it)
                popupWindow.dismiss()
            }
        }
        return popupWindow
    }

    /**
     * Defaults to false, so the tip counts as unseen until setTipsShown runs.
     */
    private fun hasLongPressTipsShown(): Boolean {
        return context.getSharedPreferences(SP_GIF, Context.MODE_PRIVATE).getBoolean(
            KEY_TIPS_SHOWED,
            false
        )
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
    }

    /**
     * The result arrives through refreshGifList as trending data, which is dropped unless search
     * mode is on.
     */
    fun getTrendingGif() {
        presenter.loadGifs()
    }

    companion object {
        private const val TAG = "GifSearchLayout"
        /**
         * Preference file and key that record whether the long-press tip has been shown.
         */
        private const val SP_GIF = "elrania_gif"

        private const val KEY_TIPS_SHOWED = "long_press_tips_showed"
    }
}
