package me.core.app.im.entity;

import java.util.ArrayList;

/**
 * The native offers clicked for one ad type, kept as JSON until their app is installed.
 */
public class SuperNativeOfferClick {
    public ArrayList<SuperNativeOfferClickItem> superNativeOfferClickItems = new ArrayList<>();

    public ArrayList<SuperNativeOfferClickItem> getSuperNativeOfferClickItems() { return superNativeOfferClickItems; }
}
