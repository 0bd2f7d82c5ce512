/*
 * Pairs a ShowcaseAdView with an optional tag string; the view comes from the constructor, and
 * either field can be replaced later through its setter.
 */
package me.core.app.im.event;

import me.core.app.im.ad.ShowcaseAdView;

public class ShowAdEvent {
    private ShowcaseAdView adView;
    /**
     * Not set by the constructor, so it stays null unless setTag is called.
     */
    private String tag;
    public ShowAdEvent(ShowcaseAdView view){
        adView = view;
    }

    public ShowcaseAdView getAdView(){
        return adView;
    }
    public String getTag() {
		return tag;
	}

	public void setAdView(ShowcaseAdView view) {
		adView = view;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
    
    
}
