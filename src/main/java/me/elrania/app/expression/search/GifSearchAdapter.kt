/*
 * Adapter that shows GIF previews in a RecyclerView at one fixed height, widening each cell to
 * keep the preview's aspect ratio. The list is replaced as a whole by updateGifList or emptied by
 * clear, each followed by a full refresh. Binding sizes the image, loads the preview URL through
 * the shared image loader with a placeholder, and sends clicks and long clicks to the optional
 * callbacks.
 */
package me.elrania.app.expression.search

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resource.DimensionUtils
import app.resource.ViewSizeUtils
import mitatia.GifResolutions
import me.elrania.app.expression.R
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.util.image.ImageLoaderFactory

class GifSearchAdapter(private val context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val gifList: ArrayList<GifEntity> = ArrayList()
    /**
     * Pixel height of every preview cell, read once; calculateItemWidth scales widths against it.
     */
    private val previewHeight: Int = DimensionUtils.getDimensionPixelSize2(context, R.dimen.expression_item_gif_search_preview_height)

    var itemClickListener: ((Int, GifEntity) -> Unit)? = null
    var itemLongClickListener: ((Int, GifEntity, ImageView) -> Unit)? = null

    override fun getItemCount(): Int {
        return gifList.size
    }

    fun clear() {
        gifList.clear()
        notifyDataSetChanged()
    }
    fun updateGifList(list: List<GifEntity>) {
        gifList.clear()
        gifList.addAll(list)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Other holder types and out-of-range positions are left unbound.
        if (viewHolder !is SearchViewHolder || position < 0 || position >= gifList.size) {
            return
        }
        val gif = gifList[position]
        val itemWidth = calculateItemWidth(gif)
        ViewSizeUtils.setViewSize(viewHolder.imageView, itemWidth, previewHeight)
        val imageLoader =
            ImageLoaderFactory.imageLoader
        imageLoader.loadImage(
            context,
            GifResolutions.getResolutionForPreview(gif)?.url,
            viewHolder.imageView,
            R.drawable.shape_gif_placeholder
        )

        // Callbacks get the position and entity captured at this bind; callbacks left null make
        // taps do nothing.
        viewHolder.imageView.setOnClickListener {
            itemClickListener?.invoke(position, gif)
        }
        viewHolder.imageView.setOnLongClickListener {
            itemLongClickListener?.invoke(position, gif, viewHolder.imageView)
            // Returning true consumes the long press, so no click follows it.
            true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val root = LayoutInflater.from(parent.context).inflate(
           R.layout.expression_recycler_item_gif_preview,
            parent,
            false
        )
        return SearchViewHolder(root)
    }

    class SearchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.expression_iv_item_gif_preview)!!
        val textView:TextView = itemView.findViewById(R.id.expression_tv_item_gif_preview)!!
    }

    /**
     * Scales the preview width to previewHeight with integer division, e.g. a 300×150 preview at a
     * previewHeight of 200 gives 200*300/150 = 400. A missing resolution or zero height returns 0
     * instead of dividing by zero.
     */
    fun calculateItemWidth(gif: GifEntity): Int {
        val previewResolution = GifResolutions.getResolutionForPreview(gif)

        val previewImageHeight = previewResolution?.height ?: 0
        val previewImageWidth: Int? = previewResolution?.width
        return if (previewImageHeight == 0) {
            0
        } else { previewHeight * previewImageWidth!! / previewImageHeight }
    }
}
