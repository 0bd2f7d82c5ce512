/*
 * Supplies empty cached and expired handlers, so subclasses implement only the remaining
 * callbacks.
 */
package ads2;

public abstract class NativeAdListenerAdapter implements NativeAdListener2 {
	@Override
	public void onAdCached(int adType) {
	}
	@Override
	public void onAdExpired(int adType) {
	}
}
