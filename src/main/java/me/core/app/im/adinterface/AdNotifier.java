/*
 * Callbacks an ad wrapper raises as an ad opens, plays, caches and closes. Most carry an int type,
 * and adViewDidOpen also reports a provider type.
 */
package me.core.app.im.adinterface;

/**
 * Listener that gives the notification to the user
 */
public interface AdNotifier {
    void adViewWillOpen();

    void adViewWillClose();

    void onStartVideo(int type);

    void onStartVideoFailed(int type);

    void onPlayingVideo(int type);

    void onVideoComplete(int type);

    void onAdCached(int type);

    void adViewDidOpen(int type, int videoProviderType);

    void adViewDidClose(int type);
}
