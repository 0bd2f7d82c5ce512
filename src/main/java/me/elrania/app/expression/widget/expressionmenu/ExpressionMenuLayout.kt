/*
 * Builds the expression panel's menu bar: a horizontal list of three fixed icons (emoji, GIF,
 * favorite) plus a setting area. The constructor inflates the layout, fills MenuAdapter and routes
 * setting-area clicks to the listener. A tap reaches the when block in initRecyclerView, which
 * shows the setting area only for favorite and then tells MenuActionListener which item was
 * chosen. The setXItemSelected methods move the highlight from code without calling the listener.
 */
package me.elrania.app.expression.widget.expressionmenu

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.elrania.app.expression.R

class ExpressionMenuLayout:FrameLayout{
    private var adapter: MenuAdapter? = null

    /**
     * Stays null until setOnItemClickListener is called; every call through it is null-safe, so
     * taps before then still move the highlight but notify no one.
     */
    private var listener:MenuActionListener? = null

    constructor(context: Context):this(context,null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Attaching the inflated views to this layout is what lets the findViewById calls here and
        // in the other methods find them.
        LayoutInflater.from(context).inflate(R.layout.expression_menu_layout, this, true)
        initRecyclerView()
        findViewById<FrameLayout>(R.id.expression_fl_setting_area)!!.setOnClickListener{
            listener?.onSettingClicked()
        }
    }

    fun setOnItemClickListener(listener:MenuActionListener){
        this.listener = listener
    }

    private fun createMenus():List<MenuItem> {
        // This order fixes positions 0, 1 and 2, which the setXItemSelected methods rely on;
        // reordering would highlight the wrong icon.
        return listOf(
            MenuItem(true, R.drawable.expression_icon_emoji,null,MenuItemType.EMOJI),
            MenuItem(true, R.drawable.expression_icon_gif,null,MenuItemType.GIF),
            MenuItem(true, R.drawable.expression_icon_heart,null,MenuItemType.FAVORITE)
        )
    }

    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        adapter = MenuAdapter()

        val menuList = createMenus()
        adapter?.setMenus(menuList)

        // Runs only when the tapped position differs from the current selection, after the adapter
        // has already moved the highlight.
        adapter?.itemClickListener = { menu ->
            when(menu.type) {
                MenuItemType.EMOJI -> {
                    hideSettingMenu()
                    findViewById<FrameLayout>(R.id.expression_fl_setting_area)!!.visibility = View.GONE
                    listener?.onEmojiSelected()
                }
                MenuItemType.GIF -> {
                    hideSettingMenu()
                    findViewById<FrameLayout>(R.id.expression_fl_setting_area)!!.visibility = View.GONE
                    listener?.onGifSelected()
                }
                MenuItemType.FAVORITE -> {
                    showSettingMenu()
                    listener?.onFavoriteSelected()
                }
                MenuItemType.NORMAL -> {
                    hideSettingMenu()
                    listener?.onNormalSelected()
                }
            }
        }

        val menuRecyclerView = findViewById<RecyclerView>(R.id.expression_rv_menu)
        menuRecyclerView!!.layoutManager = layoutManager
        menuRecyclerView!!.adapter = adapter
    }

    /**
     * Highlights favorite (position 2) and rebinds; unlike a tap, it neither calls the listener
     * nor shows the setting area.
     */
    fun setFavoriteItemSelected() {
        adapter?.setSelectedPosition(2)
        adapter?.notifyDataSetChanged()
    }

    fun setEmojiItemSelected() {
        adapter?.setSelectedPosition(0)
        adapter?.notifyDataSetChanged()
    }

    fun setGifItemSelected() {
        adapter?.setSelectedPosition(1)
        adapter?.notifyDataSetChanged()
    }

    fun showSettingMenu() {
        findViewById<FrameLayout>(R.id.expression_fl_setting_area)!!.visibility = View.VISIBLE
        findViewById<ImageView>(R.id.expression_iv_setting)!!.visibility = View.VISIBLE
    }

    private fun hideSettingMenu() {
        findViewById<FrameLayout>(R.id.expression_fl_setting_area)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.expression_iv_setting)!!.visibility = View.GONE
    }
}
