/*
 * Maps the string keys used in the stored support JSON to the support classes they stand for, and
 * back again. Parsing reads the forward map directly, while getKeyForClass finds the key for a
 * class by scanning every entry, so both directions share one table.
 */
package me.core.app.im.support.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.core.app.im.support.CallSupport;
import me.core.app.im.support.CheckinSupport;
import me.core.app.im.support.InviteeSupport;
import me.core.app.im.support.InviterSupport;
import me.core.app.im.support.LotterySupport;
import me.core.app.im.support.MessageSupport;
import me.core.app.im.support.PortOutSupport;
import me.core.app.im.support.PrivatePhoneSupport;
import me.core.app.im.support.PurchaseCreditsSupport;
import me.core.app.im.support.ReceiveAutoAddFriendRSupport;
import me.core.app.im.support.ShareSupport;

public abstract class SupportKeyClassPair
{
	/**
	 * An anonymous HashMap subclass fills itself in its instance initializer. Keys are
	 * case-sensitive, so "call" and "Call" are different keys, and each key maps to exactly one
	 * class.
	 */
	public static final Map classByKey = new HashMap<String, Class>()
	{
		{
			put("PurchaseCredits", PurchaseCreditsSupport.class);
			put("PortOut", PortOutSupport.class);
			put("share", ShareSupport.class);
			put("invitee", InviteeSupport.class);
			put("inviter", InviterSupport.class);
			put("receiveAutoAddFriend", ReceiveAutoAddFriendRSupport.class);
			put("Checkin", CheckinSupport.class);
			put("DTPrivatePhoneNumber", PrivatePhoneSupport.class);
			put("Lottery", LotterySupport.class);
			put("call", CallSupport.class);
			put("message", MessageSupport.class);
		}
	};
	
	public static String getKeyForClass(Class keyClass)
	{
		Set<String> keys = classByKey.keySet();
		for(String tmpKey : keys)
		{
			// The comparison is by identity, so a subclass of a mapped class gets no key. With no
			// match the method returns null, and generateSupportInfo then leaves that class out of
			// its output.
			if(classByKey.get(tmpKey) == keyClass)
				return tmpKey;
		}
		
		return null;
	}	
}
