/*
 * Shows saved GIFs as square previews a quarter of the screen wide and supports a multi-select
 * mode. In selection mode each cell shows a select box. A click toggles that box, adds or drops
 * the cell's position in selectedPositions, and passes the new count to selectionListener.
 * getSelectedGifs maps the recorded positions back to entities, and leaving selection mode or
 * replacing the list clears the selection and rebinds every cell.
 */
package me.elrania.app.expression.gifmanager

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import mitatia.GifResolutions
import me.elrania.app.expression.R
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.util.image.ImageLoaderFactory
import me.core.app.im.util.ScreenUtils
import app.resource.ViewSizeUtils

class GifManageAdapter(private val context: Context) : RecyclerView.Adapter<GifManageAdapter.ManagerViewHolder>() {
    companion object {

    }

    class ManagerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val preview: ImageView = itemView.findViewById(R.id.expression_manager_iv_item_gif_preview)!!
        val selectBox: ImageView = itemView.findViewById(R.id.expression_iv_item_selectbox)!!

    }

    // gifs
    private var gifList: List<GifEntity> = ArrayList()
    // states
    private var selectionMode = false
    // size
    private val itemSize: Int

    // select
    private val selectedPositions = ArrayList<Int>()

    /**
     * Called with the number of selected positions after every toggle.
     */
    var selectionListener: ((Int) -> Unit)? = null

    /**
     * Four cells fit per row, so a 1080 px wide screen gives 270 px square cells.
     */
    init {
        val width = ScreenUtils.getScreenWidth(context) / 4
        itemSize = width
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ManagerViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.expression_recycler_item_gif_manager, parent, false)
        return ManagerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return gifList.size
    }

    override fun onBindViewHolder(holder: ManagerViewHolder, position: Int) {
        if (position < 0 && position >= gifList.size) {
            return
        }
        val gif = gifList[position]
        val imageLoader = ImageLoaderFactory.imageLoader
        // Loads the local file of the GIF's chat resolution into the preview, with a placeholder
        // drawable.
        imageLoader.loadPlaceholderImage(
            context,
            GifResolutions.getResolutionForChat(gif)?.localPath,
            holder.preview,
            R.drawable.shape_gif_placeholder
        )
        ViewSizeUtils.setViewSize(
            holder.itemView,
            itemSize,
            itemSize
        )
        if (selectionMode) {
            holder.selectBox.visibility = View.VISIBLE
            // Selection state is restored from selectedPositions, because a recycled holder still
            // carries the previous cell's box state.
            holder.selectBox.isActivated = selectedPositions.contains(position)
            holder.itemView.setOnClickListener {
                holder.selectBox.isActivated = !holder.selectBox.isActivated
                if (holder.selectBox.isActivated) {
                    selectedPositions.add(position)
                } else {
                    selectedPositions.remove(position)
                }
                selectionListener?.invoke(selectedPositions.size)
            }
        } else {
            holder.selectBox.visibility = View.GONE
        }
    }

    fun enterSelectionMode() {
        selectionMode = true
        // A full rebind is needed because every visible cell has to show or hide its select box.
        notifyDataSetChanged()
    }

    fun exitSelectionMode() {
        selectionMode = false
        // Clearing before the rebind makes every box start unselected the next time selection mode
        // is entered.
        clearSelection()
        notifyDataSetChanged()
    }

    fun getSelectedGifs(): List<GifEntity> {
        val selectedGifs = ArrayList<GifEntity>()
        // GIFs are returned in the order they were selected, not in list order.
        for (each in selectedPositions) {
            selectedGifs.add(gifList[each])
        }
        return selectedGifs
    }

    fun setGifList(gifList: List<GifEntity>) {
        // Selected positions are cleared, since they would not index into the new list.
        clearSelection()
        this.gifList = gifList
        notifyDataSetChanged()
    }

    fun clearSelection() {
        selectedPositions.clear()
    }
}
