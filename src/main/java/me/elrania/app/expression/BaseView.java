package me.elrania.app.expression;

/**
 * A screen of the expression module that its presenter drives.
 */
public interface BaseView {
}
