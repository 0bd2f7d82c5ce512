/*
 * Shows the menu bar's icons, keeping its own copy of the menu list and one selected position.
 * Each bind draws the icon either from a drawable resource or from a URL through the shared image
 * loader, and marks the selected row activated. A tap on another row moves the selection, rebinds
 * every row and then calls itemClickListener; a tap on the selected row only logs.
 */
package me.elrania.app.expression.widget.expressionmenu

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.resource.LogUtil2
import me.elrania.app.expression.R
import me.elrania.app.expression.util.image.ImageLoaderFactory

class MenuAdapter : RecyclerView.Adapter<MenuAdapter.MenuViewHolder>() {

    private val menuList = mutableListOf<MenuItem>()

    /**
     * Starts at 0, so the first menu item is shown activated before any tap.
     */
    private var selectedPosition = 0

    var itemClickListener: ((MenuItem) -> Unit)? = null

    fun setMenus(list: List<MenuItem>) {
        menuList.clear()
        menuList.addAll(list)
        notifyDataSetChanged()
    }

    class MenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView? = itemView.findViewById(R.id.expression_iv_item_menu)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.expression_recycler_item_menu, parent, false)
        return MenuViewHolder(view)
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        val item = menuList[position]
        if (item.isDrawableRes) item.drawableResId?.let { holder.iconView?.setImageResource(it) }
        else holder.iconView?.let { iconView ->
            ImageLoaderFactory.imageLoader.loadCircleImage(
                holder.itemView.context,
                item.url,
                iconView,
                R.drawable.shape_gif_placeholder
            )
        }
        holder.itemView.isActivated = position == selectedPosition
        holder.itemView.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                notifyDataSetChanged()
                itemClickListener?.invoke(item)
            } else {
                LogUtil2.logMessage(this@MenuAdapter, "click same")
            }
        }
    }

    override fun getItemCount() = menuList.size

    /**
     * Does not rebind by itself and does not check the range; callers call notifyDataSetChanged
     * afterwards, as ExpressionMenuLayout does.
     */
    fun setSelectedPosition(pos:Int) {
        this.selectedPosition = pos
    }
}
