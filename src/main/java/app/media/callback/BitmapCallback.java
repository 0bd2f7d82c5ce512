/*
 * Callbacks for a freshly loaded bitmap and for one cached under a key.
 */
package app.media.callback;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);
	void onBitmapCached(String key, Bitmap bitmap);
}
