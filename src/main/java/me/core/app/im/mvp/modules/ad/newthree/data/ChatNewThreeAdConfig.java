package me.core.app.im.mvp.modules.ad.newthree.data;

/**
 * The "chatNewAd3Config" part of the ad config; no setting of it is read yet.
 */
public class ChatNewThreeAdConfig {
}
