/*
 * Callback with two outcomes: error() on failure, or onComplete with a map of ProductDetails keyed
 * by string.
 */
package me.core.app.im.phonenumber.buy.model;

import com.android.billingclient.api.ProductDetails;

import java.util.Map;

public interface GooglePlayPayInitListener {
    void error();

    void onComplete(Map<String, ProductDetails> map);
}
