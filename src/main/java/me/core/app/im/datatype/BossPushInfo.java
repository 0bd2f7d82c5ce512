package me.core.app.im.datatype;

import java.util.ArrayList;

/**
 * A server push message parsed by BossPushManager.parseJson; which fields are set depends on
 * schemaType.
 */
public class BossPushInfo {
	public String msgTitle;
	public String msgMeta;
	public String pushContent;
	public int schemaType;
	public int action;
	public int adType;
	public String display;
	public String bonusProductList;
	public long expire;
	public String shortDescription;
	public int shortDescWidth;
	public int shortDescheight;
	public String longDescription;
	public int longDescWidth;
	public int longDescheight;
	public String detailedDescriptionURL;
	public long couponId;
	public int type;
	public int discount;
	public int priority;
	public long lifeTime;
	public String schema;
	public ArrayList<CreditsBonusInfo> creditsBonus;
	public String actionName;
	public int showStyle;
	public int showType;
	public String title;
	public String pushImgUrl;
	public String pushMsgText;
	public int popDescWidth;
	public int popDescheight;
	public String eventArgData;
	public String summary;
	public int channel;
	public String url;

	public static class CreditsBonusInfo {
		public String productId;
		public int bonus;
	}
}
