package me.core.app.im.adapter;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.syvovik.app.im.datatype.message.DTMessage;

/**
 * Web client of a pushed card in the chat list: a tapped link goes to the adapter's link handling
 * instead of loading inside the card.
 */
public class BossPushWebViewClient extends WebViewClient {
	public final MessageChatListAdapter adapter;
	public final DTMessage message;

	public BossPushWebViewClient(MessageChatListAdapter adapter, DTMessage message) {
		this.adapter = adapter;
		this.message = message;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		adapter.handleInnerLinkClick(message, url);
		return true;
	}
}
