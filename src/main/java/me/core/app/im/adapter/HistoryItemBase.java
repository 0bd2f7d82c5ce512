/*
 * Empty abstract base type that declares no fields or methods.
 */
package me.core.app.im.adapter;

public abstract class HistoryItemBase {
}
