package me.core.app.im.research;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.core.app.im.activity.DTActivity;

/** Shows the survey page given in the "url" extra. */
public class ResearchActivity extends DTActivity {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		String url = getIntent().getStringExtra("url");
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
