/*
 * Mutable holder for one UrlLinkPreviewItem, which stays null until setItem is called.
 */
package me.core.app.im.event;

import app.linkpreview.UrlLinkPreviewItem;

public class UrlLinkPreviewEvent {
	private UrlLinkPreviewItem item;

	public UrlLinkPreviewItem getItem() {
		return item;
	}

	public void setItem(UrlLinkPreviewItem item) {
		this.item = item;
	}
}
