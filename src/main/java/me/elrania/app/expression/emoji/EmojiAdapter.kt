/*
 * Supplies the cells of one emoji page as a grid, sizing each cell so that columns by rows cells
 * fill the screen width and the panel height. The input array holds one drawable id per cell, with
 * -1 marking an empty cell and the last cell acting as delete. A click on the last cell calls
 * onDeleteClick. A click on any other shown cell maps the page and position back to an EmojiData
 * index, builds a span that draws that emoji's bitmap over its text, and passes it to
 * onEmojiClick.
 */
package me.elrania.app.expression.emoji

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import emoji.EmojiClickListener
import emoji.EmojiData
import emoji.EmojiFormatter
import emoji.EmojiSpan
import me.elrania.app.expression.ExpressionManager
import me.elrania.app.expression.R
import me.elrania.app.expression.util.ExpressionMenuState
import me.core.app.im.util.ScreenUtils
import me.dt.util.ui.widget.DrawableCreator
import app.resource.DimensionUtils
import app.resource.ViewSizeUtils

/**
 * the adapter of emoji pages
 */
class EmojiAdapter(
    private val emojiIdResArray: IntArray,
    columns: Int,
    rows: Int,
    private val pageIndex: Int
) : RecyclerView.Adapter<EmojiAdapter.EmojiViewHolder>() {

    private val context = ExpressionManager.applicationContext
    private val itemWidth: Int
    private val itemHeight: Int
    var listener: EmojiClickListener? = null
    /**
     * Emoji drawable side in pixels is 1.3 times the normal chat text size, so an inserted emoji
     * is a little larger than the text around it.
     */
    private val emojiSize =
        (DimensionUtils.getDimensionPixelSize2(context, R.dimen.Chat_TextView_Normal) * 1.3).toInt()

    /**
     * Cell size is fixed at construction; for example, a 1080 px wide screen with 8 columns gives
     * 135 px wide cells.
     */
    init {
        val screenWidth = ScreenUtils.getScreenWidth(context)
        itemWidth = screenWidth / columns
        val panelHeight = ExpressionMenuState.getPanelHeight(context)
        itemHeight = panelHeight / rows
    }

    override fun getItemCount(): Int {
        return emojiIdResArray.size
    }

    class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView? = itemView.findViewById(R.id.expression_item_iv_emoji)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {

        if (position >= emojiIdResArray.size) {
            return
        }

        ViewSizeUtils.setViewSize(holder.itemView, itemWidth, itemHeight)

        if (emojiIdResArray[position] != -1) {
            holder.icon?.setImageResource(emojiIdResArray[position])
            val builder = DrawableCreator.SelectorBuilder("#00000000", "#51858E99")
            builder.setShape(GradientDrawable.RECTANGLE).setCornerRadii(floatArrayOf(10f, 10f, 10f, 10f))
            holder.itemView.background = builder.build()

            holder.itemView.setOnClickListener {
                if (position == itemCount - 1) {
                    listener?.onDeleteClick()
                } else {
                    // Each page shows itemCount - 1 emojis, so the global index skips the delete
                    // cells of earlier pages; with 32 cells, page 2 position 5 gives 2 * 31 + 5 =
                    // 67.
                    val index = pageIndex * (itemCount - 1) + position
                    // A click that maps past the end of EmojiData does nothing.
                    if (index < EmojiData.ids.size) {
                        val resId = EmojiData.ids[index]
                        val bitmap = EmojiFormatter.getBitmap(resId, context)
                        val bitmapDrawable = BitmapDrawable(bitmap)
                        bitmapDrawable.setBounds(0, 0, emojiSize, emojiSize)
                        val emojiSpan = EmojiSpan(bitmapDrawable, DynamicDrawableSpan.ALIGN_BASELINE)
                        val spannableString = SpannableString(EmojiData.texts[index])
                        spannableString.setSpan(emojiSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        listener?.onEmojiClick(spannableString)
                    }

                }

            }
        } else {
            // Padding slots that the pager filled with -1 stay in the grid as invisible cells, so
            // the delete cell keeps its place at the end.
            holder.icon?.visibility = View.INVISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.expression_recycler_item_emoji, parent, false)
        return EmojiViewHolder(view)
    }
}
