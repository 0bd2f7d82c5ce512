/*
 * Mutable holder for one PendingPreviewItem; getItem returns null until setItem stores a value.
 */
package me.core.app.im.event;

import app.linkpreview.PendingPreviewItem;

public class UrlLinkPreviewPendingEvent {
	private PendingPreviewItem item;

	public PendingPreviewItem getItem() {
		return item;
	}

	public void setItem(PendingPreviewItem item) {
		this.item = item;
	}
}
