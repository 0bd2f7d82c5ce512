package me.syvovik.app.im.datatype;

import java.util.ArrayList;

/**
 * A tip shown over the offer wall or chat, with up to two action buttons.
 */
public class OfferTip {
	public int tipType;
	public String title;
	public int contentType;
	public String tipContent;
	public String level;
	public int width;
	public int height;
	public ArrayList<TipAction> actionList;
	public String tipId;
	public boolean isShowInCheckIn;
	public int lifeTime;
	public int adType;
	public String offerName;
	public boolean isShowInSuperOfferwall;
	public boolean isShowInChat;

	public static class TipAction {
		public String btnName;
		public int actionType;
	}
}
