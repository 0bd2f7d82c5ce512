package me.core.app.im.invite;

import java.util.HashMap;
import java.util.Map;

import me.elrania.app.im.core.R;

/** The share apps by the names the invite config lists them under. */
public class InviteShareConfig {
	public static final Map<String, InviteShareItem> shareItemMap = new HashMap<>();

	static {
		shareItemMap.put("whatsapp", new InviteShareItem("whatsapp", 10, "com.whatsapp", R.string.invite_via_whatsapp, R.drawable.icon_invite_whatsapp));
		shareItemMap.put("wechat", new InviteShareItem("wechat", 7, "com.tencent.mm", R.string.invite_via_wechat, R.drawable.icon_invite_wechat));
		shareItemMap.put("qq", new InviteShareItem("qq", 9, "com.tencent.mobileqq", R.string.invite_via_qq, R.drawable.icon_invite_qq));
	}
}
