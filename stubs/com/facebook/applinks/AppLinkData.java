// Stand-in for Facebook's AppLinkData (com.facebook.applinks, not served): there is never a deferred app link.
package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

public class AppLinkData {
	public interface CompletionHandler {
		void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
	}

	/** Answers null (no deferred link) off the calling thread, as the SDK does. */
	public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
		new Thread(() -> handler.onDeferredAppLinkDataFetched(null)).start();
	}

	public Uri getTargetUri() {
		return null;
	}
}
