/*
 * Splits the EmojiData ids into pages, each one a RecyclerView grid driven by its own
 * EmojiAdapter. Every page holds columns * rows cells: all but the last are filled with emojis,
 * and the last is reserved for delete. The grid shape is chosen once, from the orientation at
 * construction.
 */
package me.elrania.app.expression.emoji

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import emoji.EmojiClickListener
import emoji.EmojiData
import me.elrania.app.expression.ExpressionManager
import me.elrania.app.expression.R
import kotlin.math.ceil

class EmojiPagerAdapter(private val context: Context) : PagerAdapter() {

    // columns of the page
    private var columns: Int
    // rows of the page
    private var rows: Int

    var listener: EmojiClickListener? = null

    init {
        val configuration = ExpressionManager.applicationContext.resources.configuration
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            columns = 8
            rows = 4
        } else {
            columns = 14
            rows = 2
        }
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Pages created by instantiateItem are RecyclerViews; any other object is ignored.
        val view = obj as? RecyclerView ?: return
        container.removeView(view)
    }

    override fun getCount(): Int {
        // cal the total page number
        val ids = EmojiData.ids
        // One cell per page is the delete cell, so each page holds columns * rows - 1 emojis; 100
        // ids in portrait give ceil(100 / 31) = 4 pages.
        val num = ceil(1.0 * ids.size / (columns * rows - 1)).toInt()
        return num
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val recyclerView = createPage(position)
        container.addView(recyclerView)
        return recyclerView
    }

    fun createPage(page: Int): RecyclerView {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, columns)
        recyclerView.isMotionEventSplittingEnabled = false

        val emojiIds = IntArray(columns * rows)
        val lastIndex = emojiIds.size - 1
        // Fills every slot except the last; slots past the end of the ids on the final page get
        // -1, which EmojiAdapter renders as invisible.
        for (i in 0 until emojiIds.lastIndex) {
            val index = lastIndex * page + i
            val ids = EmojiData.ids
            if (index < ids.size) {
                emojiIds[i] = ids[index]
            } else {
                emojiIds[i] = -1
            }

        }
        // the last item of every page is delete item
        emojiIds[lastIndex] = R.drawable.icon_chat_cancels

        // The page number lets the adapter turn a cell position back into a global emoji index.
        val adapter = EmojiAdapter(emojiIds, columns, rows, page)
        adapter.listener = listener
        recyclerView.adapter = adapter
        return recyclerView
    }
}
