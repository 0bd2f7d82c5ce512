/*
 * Keeps the expression menu's selected tab as one process-wide value, starting at EMOJI; the
 * select calls overwrite it and the is checks compare against it. It also derives panel heights
 * from the screen size.
 */
package me.elrania.app.expression.util

import android.content.Context
import app.resource.DimensionUtils
import me.elrania.app.expression.R
import me.elrania.app.expression.widget.expressionmenu.MenuItemType
import me.core.app.im.util.ScreenUtils

object ExpressionMenuState {
    var currentType: MenuItemType = MenuItemType.EMOJI

    fun selectGif() {
        currentType = MenuItemType.GIF
    }

    fun selectEmoji() {
        currentType = MenuItemType.EMOJI
    }

    fun isGif(): Boolean {
        return currentType == MenuItemType.GIF
    }

    fun isFavorite(): Boolean {
        return currentType == MenuItemType.FAVORITE
    }

    fun isEmoji(): Boolean {
        return currentType == MenuItemType.EMOJI
    }

    fun selectFavorite() {
        currentType = MenuItemType.FAVORITE
    }

    /**
     * Example: a 2000 px screen gives a 660 px maximum; taking away a 150 px menu and a 30 px
     * indicator leaves 480 px.
     */
    fun getPanelHeight(context: Context): Int {
        return getMaxPanelHeight(context) -
                DimensionUtils.getDimensionPixelSize2(context, R.dimen.expression_chat_menu_height) -
                DimensionUtils.getDimensionPixelSize2(context, R.dimen.expression_emoji_indicator_height)
    }

    fun getMaxPanelHeight(context: Context): Int {
        // The cast truncates toward zero, so a 1999 px screen gives 659.
        return (ScreenUtils.getScreenHeight(context) * 0.33f).toInt()
    }
}
