/*
 * A plain data holder for one native ad's text, image URLs and the provider object behind it.
 * Every field is public and mutable.
 */
package me.core.app.im.adinterface;

public class NativeAdInfo {
    /**
     * title and summary start as the literal placeholders "title" and "summary". Every other field
     * stays null until it is filled, and toString prints such fields as "null".
     */
    public String title = "title";
    public String summary = "summary";
    public String publisher;
    public String logoUrl_20x20;
    public String logoUrl_40x40;
    public String imageUrl_627x627;
    public String imageUrl_1200x627;
    public String imageUrl_82x82;
    public String callToAction;
    /**
     * This is typed as Object, so callers must cast it. toString leaves it out.
     */
    public Object flurryAdNative;

    @Override
    public String toString() {
        String text = "";
        text = "title=" + title + ", " + "summary=" + summary + ", " + "publisher=" + publisher + ", " + "logoUrl_20x20="
                + logoUrl_20x20 + ", " + "logoUrl_40x40=" + logoUrl_40x40 + ", " + "imageUrl_627x627=" + imageUrl_627x627 + ", "
                + "imageUrl_1200x627=" + imageUrl_1200x627 + ", " + "imageUrl_82x82=" + imageUrl_82x82 + ", " + "callToAction=" + callToAction;
        return text;
    }

}
