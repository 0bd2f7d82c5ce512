package me.elrania.app.expression.widget.expressionmenu

/** What a button of the expression menu opens. */
enum class MenuItemType { NORMAL, EMOJI, GIF, FAVORITE }
