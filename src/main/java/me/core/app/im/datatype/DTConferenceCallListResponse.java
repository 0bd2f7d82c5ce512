package me.core.app.im.datatype;

import me.syvovik.app.im.datatype.DTRestCallBase;

/**
 * localCache holds the raw JSON text of each conference in the list.
 */
public class DTConferenceCallListResponse extends DTRestCallBase {
	public String[] localCache;
}
