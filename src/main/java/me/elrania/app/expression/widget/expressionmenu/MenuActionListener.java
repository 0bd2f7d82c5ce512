package me.elrania.app.expression.widget.expressionmenu;

/** Taps on the expression menu: a tab selected, the menu closed, or the settings entry. */
public interface MenuActionListener {
    void onEmojiSelected();

    void onGifSelected();

    void onFavoriteSelected();

    default void onNormalSelected() {
    }

    default void onMenuDismissed() {
    }

    default void onSettingClicked() {
    }
}
