/*
 * Empty marker class: an instance carries no data, only its type.
 */
package me.core.app.im.appwall.entity;

public class AdmobInterstitialRefreshEvent {
}
