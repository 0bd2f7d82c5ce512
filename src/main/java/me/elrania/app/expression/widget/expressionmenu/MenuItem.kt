/*
 * Describes one menu icon; isDrawableRes picks drawableResId or url as its source.
 */
package me.elrania.app.expression.widget.expressionmenu

data class MenuItem(
    val isDrawableRes: Boolean,
    val drawableResId: Int? = null,
    val url: String? = null,
    val type: MenuItemType,
)
