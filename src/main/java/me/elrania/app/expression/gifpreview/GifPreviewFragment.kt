package me.elrania.app.expression.gifpreview

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.gif.FavoriteGifManager
import me.elrania.app.expression.ExpressionBaseFragment
import me.elrania.app.expression.R
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.util.GifListChangedEvent
import me.elrania.app.expression.util.GifPreviewItemDecoration
import me.elrania.app.expression.util.image.ImageLoaderFactory
import mitatia.GifResolutions
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The favorite GIFs previewed in a grid, newest first; a tap hands the GIF to the listener. The
 * grid follows the favorite list through GifListChangedEvent.
 */
class GifPreviewFragment : ExpressionBaseFragment() {

    interface GifSelectListener {
        fun onGifSelected(gifEntity: GifEntity)
    }

    private var listener: GifSelectListener? = null
    private val adapter = PreviewAdapter()

    fun setFavoriteListener(listener: GifSelectListener?) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val space = resources.getDimensionPixelSize(R.dimen.expression_item_gif_search_preview_space)
        EventBus.getDefault().register(this)
        return RecyclerView(inflater.context).apply {
            layoutManager = GridLayoutManager(context, SPAN_COUNT)
            addItemDecoration(GifPreviewItemDecoration(space, space))
            adapter = this@GifPreviewFragment.adapter
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /** The favorites load in the background at start, so a panel shown again shows what came since. */
    override fun onHiddenChanged(hidden: Boolean) {
        if (!hidden) adapter.notifyDataSetChanged()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFavoriteListChanged(event: GifListChangedEvent) {
        adapter.notifyDataSetChanged()
    }

    private inner class PreviewAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = FavoriteGifManager.favoriteGifList.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.expression_recycler_item_gif_preview, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val gif = FavoriteGifManager.favoriteGifList[position]
            val imageView = holder.itemView.findViewById<ImageView>(R.id.expression_iv_item_gif_preview)!!
            ImageLoaderFactory.imageLoader.loadPlaceholderImage(context, GifResolutions.getResolutionForChat(gif)?.localPath,
                imageView, R.drawable.shape_gif_placeholder)
            imageView.setOnClickListener { listener?.onGifSelected(gif) }
        }
    }

    companion object {
        private const val SPAN_COUNT = 4

        fun newInstance() = GifPreviewFragment()
    }
}
