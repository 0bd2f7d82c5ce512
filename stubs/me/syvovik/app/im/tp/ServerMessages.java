// Stand-in for the app's server behind libtzim, its part for messages: groups, the group service, the SMS gateway and SMS sending: each answer built from the request and what ServerStandIn keeps.
package me.syvovik.app.im.tp;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import me.core.app.im.datatype.DTAddGroupCmd;
import me.core.app.im.datatype.DTDelGroupCmd;
import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.datatype.DTGetGroupServiceCmd;
import me.core.app.im.datatype.DTGetSMSGatewayExCmd;
import me.core.app.im.datatype.DTQuitGroupCmd;
import me.core.app.im.datatype.DTUpdateGroupNameCmd;
import me.core.app.im.datatype.DTUpdateGroupUsersCmd;
import me.core.app.im.group.HybridGroup;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTGetGroupServiceResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayExResponse;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.GroupServiceItem;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.SmsTargetPhoneNumber;
import me.syvovik.app.im.datatype.message.DTGetGroupBaseInfoAckMessage;
import me.syvovik.app.im.datatype.message.DTGetOwnedParticipatedGroupListAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupAckMessage;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTGroupCreateRequestMessage;
import me.syvovik.app.im.datatype.message.DTGroupIMMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSmsDeliverResultMessage;
import me.syvovik.app.im.datatype.message.DtSmsToPstnMessage;

final class ServerMessages implements ServerStandIn.Part {
	static final int ERR_NO_GROUP = 60100;
	static final int ERR_NOT_OWNER = 60101;
	static final int ERR_NO_MEMBERS = 60102;
	static final int ERR_NOT_OWN_NUMBER = 60110;
	static final int ERR_NO_GROUP_SERVICE = 60120;
	/** A text whose targets' rates the sender's balance doesn't cover: the app reads an SMS result of 1 as "not enough balance". */
	static final int ERR_LOW_BALANCE = 1;
	/** The group service's answer to a group it doesn't hold (or the caller isn't in): the app reads it as dismissed. */
	static final int GROUP_NOT_FOUND = 11;
	/** The group service's agent of a type (7 text groups, 8 in-app broadcasts, 9 text broadcasts) is this plus the type. */
	static final long AGENT_BASE = 90000000;
	/** The two gateways every destination is routed through, primary and backup. */
	static final long PRIMARY_GATEWAY = 1, BACKUP_GATEWAY = 2;

	@Override
	public DTRestCallBase answer(Context context, JSONObject db, JSONObject account, int type, Object cmd) throws JSONException {
		switch (type) {
		case 261:
			return addGroup(db, account, (DTAddGroupCmd) cmd);
		case 263:
			return deleteGroup(db, account, (DTDelGroupCmd) cmd);
		case 268:
			return renameGroup(db, account, (DTUpdateGroupNameCmd) cmd);
		case 269:
			return updateMembers(db, account, (DTUpdateGroupUsersCmd) cmd);
		case 270:
			return downloadGroup(db, account, (DTDownloadGroupCmd) cmd);
		case 292:
			return quitGroup(db, account, (DTQuitGroupCmd) cmd);
		case 560:
			return smsGateway(db, account, (DTGetSMSGatewayExCmd) cmd);
		case 558:
			return groupService(account, (DTGetGroupServiceCmd) cmd);
		default:
			return null;
		}
	}

	@Override
	public Consumer<TpClientForJNI.NativeCallback> callback(int type, DTRestCallBase resp) {
		switch (type) {
		case 261:
			return cb -> cb.onAddGroupResponse((DTAddGroupResponse) resp);
		case 263:
			return cb -> cb.onDeleteGroupResponse((DTDelGroupResponse) resp);
		case 268:
			return cb -> cb.onUpdateGroupNameResponse((DTUpdateGroupNameResponse) resp);
		case 269:
			return cb -> cb.onUpdateGroupUsersResponse((DTUpdateGroupUsersResponse) resp);
		case 270:
			return cb -> cb.onDownloadGroupResponse((DTDownloadGroupResponse) resp);
		case 292:
			return cb -> cb.onQuitGroupResponse((DTQuitGroupResponse) resp);
		default:
			return null;
		}
	}

	/** A new group of the named members, owned by the caller; at least one member is needed. */
	private static DTAddGroupResponse addGroup(JSONObject db, JSONObject account, DTAddGroupCmd cmd) throws JSONException {
		DTAddGroupResponse resp = new DTAddGroupResponse();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		if (cmd.subUsers == null || cmd.subUsers.isEmpty()) {
			return ServerStandIn.fail(resp, ERR_NO_MEMBERS, "no members");
		}
		long number = db.optLong("lastGroupNumber", 7000000) + 1;
		db.put("lastGroupNumber", number);
		long groupId = number * 10 + cmd.groupType % 10; // the id's last digit is the group's type
		JSONObject group = new JSONObject().put("name", cmd.groupName).put("type", cmd.groupType)
				.put("owner", account.getLong("userId")).put("version", 1).put("members", new JSONArray());
		addMembers(group, cmd.subUsers);
		ServerStandIn.child(db, "groups").put(String.valueOf(groupId), group);
		resp.result = 1;
		resp.groupID = groupId;
		resp.elraniaID = String.valueOf(groupId + 10000000);
		resp.groupVersion = 1;
		resp.userCount = group.getJSONArray("members").length();
		return resp;
	}

	/** The owner's delete removes the group; a member's is refused (a member leaves with 292). */
	private static DTDelGroupResponse deleteGroup(JSONObject db, JSONObject account, DTDelGroupCmd cmd) throws JSONException {
		DTDelGroupResponse resp = new DTDelGroupResponse();
		resp.groupID = cmd.groupID;
		JSONObject group = group(db, account, cmd.groupID, resp);
		if (group == null) {
			return resp;
		}
		if (group.getLong("owner") != account.getLong("userId")) {
			return ServerStandIn.fail(resp, ERR_NOT_OWNER, "not the group's owner");
		}
		ServerStandIn.child(db, "groups").remove(String.valueOf(cmd.groupID));
		resp.result = 1;
		return resp;
	}

	private static DTUpdateGroupNameResponse renameGroup(JSONObject db, JSONObject account, DTUpdateGroupNameCmd cmd) throws JSONException {
		DTUpdateGroupNameResponse resp = new DTUpdateGroupNameResponse();
		resp.groupID = cmd.groupID;
		JSONObject group = group(db, account, cmd.groupID, resp);
		if (group != null) {
			group.put("name", cmd.groupName).put("version", group.getInt("version") + 1);
			resp.result = 1;
		}
		return resp;
	}

	/** Adds and removes members; the answer carries the new version and member count. */
	private static DTUpdateGroupUsersResponse updateMembers(JSONObject db, JSONObject account, DTUpdateGroupUsersCmd cmd) throws JSONException {
		DTUpdateGroupUsersResponse resp = new DTUpdateGroupUsersResponse();
		resp.groupID = cmd.groupID;
		JSONObject group = group(db, account, cmd.groupID, resp);
		if (group == null) {
			return resp;
		}
		if (cmd.AddedChildUserIDs != null) {
			addMembers(group, cmd.AddedChildUserIDs);
		}
		JSONArray members = group.getJSONArray("members");
		for (int i = members.length() - 1; i >= 0; i--) {
			if (cmd.DelChildUserIDs != null && cmd.DelChildUserIDs.contains(members.getLong(i))) {
				members.remove(i);
			}
		}
		group.put("version", group.getInt("version") + 1);
		resp.result = 1;
		resp.groupVersion = group.getInt("version");
		resp.userCount = members.length();
		return resp;
	}

	private static DTDownloadGroupResponse downloadGroup(JSONObject db, JSONObject account, DTDownloadGroupCmd cmd) throws JSONException {
		DTDownloadGroupResponse resp = new DTDownloadGroupResponse();
		resp.groupID = cmd.groupID;
		JSONObject group = group(db, account, cmd.groupID, resp);
		if (group != null) {
			resp.result = 1;
			resp.groupOwnerId = group.getLong("owner");
			resp.verCode = group.getInt("version");
			resp.childUsers = new ArrayList<>();
			JSONArray members = group.getJSONArray("members");
			for (int i = 0; i < members.length(); i++) {
				resp.childUsers.add(members.getLong(i));
			}
		}
		return resp;
	}

	private static DTQuitGroupResponse quitGroup(JSONObject db, JSONObject account, DTQuitGroupCmd cmd) throws JSONException {
		DTQuitGroupResponse resp = new DTQuitGroupResponse();
		resp.groupId = cmd.groupId;
		JSONObject group = group(db, account, cmd.groupId, resp);
		if (group != null) {
			removeMember(group, account.getLong("userId"));
			resp.result = 1;
		}
		return resp;
	}

	private static void removeMember(JSONObject group, long userId) throws JSONException {
		JSONArray members = group.getJSONArray("members");
		for (int i = members.length() - 1; i >= 0; i--) {
			if (members.getLong(i) == userId) {
				members.remove(i);
			}
		}
		group.put("version", group.getInt("version") + 1);
	}

	/** The group the caller belongs to, or null with the error set on resp. */
	private static JSONObject group(JSONObject db, JSONObject account, long groupId, DTRestCallBase resp) throws JSONException {
		if (account == null) {
			ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
			return null;
		}
		JSONObject group = ServerStandIn.child(db, "groups").optJSONObject(String.valueOf(groupId));
		if (group == null || !isMember(group, account.getLong("userId"))) {
			ServerStandIn.fail(resp, ERR_NO_GROUP, "no such group");
			return null;
		}
		return group;
	}

	private static void addMembers(JSONObject group, ArrayList<DTGroupContact> users) throws JSONException {
		for (DTGroupContact user : users) {
			if (!isMember(group, user.userID)) {
				group.getJSONArray("members").put(user.userID);
			}
		}
	}

	static boolean isMember(JSONObject group, long userId) throws JSONException {
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getLong(i) == userId) {
				return true;
			}
		}
		return false;
	}

	/** Routes for each target, sent from a number the account owns (or toll-free, from the device's country), at the rate a call to its country costs; a private number someone holds is marked as one. */
	private static DTGetSMSGatewayExResponse smsGateway(JSONObject db, JSONObject account, DTGetSMSGatewayExCmd cmd) throws JSONException {
		DTGetSMSGatewayExResponse resp = new DTGetSMSGatewayExResponse();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		boolean tollFree = cmd.fromISOCC != null && !cmd.fromISOCC.isEmpty();
		if (!tollFree && !ownsNumber(account, cmd.privatePhoneNumber)) {
			return ServerStandIn.fail(resp, ERR_NOT_OWN_NUMBER, "not your number");
		}
		resp.result = 1;
		resp.fromISOCC = cmd.fromISOCC;
		resp.privatePhoneNumber = cmd.privatePhoneNumber;
		resp.gatewayList = new ArrayList<>();
		if (cmd.targetPhoneNumberList != null) {
			for (SmsTargetPhoneNumber target : cmd.targetPhoneNumberList) {
				SMSGatewayItem item = new SMSGatewayItem();
				item.phoneNumber = target.targetPhoneNumber;
				item.privatePhoneNumber = cmd.privatePhoneNumber;
				item.primaryGatewayId = PRIMARY_GATEWAY;
				item.backupGatewayId = BACKUP_GATEWAY;
				item.primaryGatewayPids = String.valueOf(PRIMARY_GATEWAY);
				item.backupGatewayPids = String.valueOf(BACKUP_GATEWAY);
				item.isPrivateNumber = heldNumber(db, tollFree, target.targetPhoneNumber);
				item.smsRate = (float) ServerCalls.rate(target.targetCountryCode);
				resp.gatewayList.add(item);
			}
		}
		return resp;
	}

	/** A target the gateway marks a private number: one someone holds, texted from a number of the sender's own. */
	private static boolean heldNumber(JSONObject db, boolean tollFree, String number) throws JSONException {
		return !tollFree && ServerStandIn.child(db, "numbers").has(number.replaceAll("[^\\d]", ""));
	}

	/** What a text to these numbers (gateway keys, country code "|" number, or whole numbers) costs: each its country's rate, a held private number's none, as smsGateway and the rate query give them. */
	static double textCost(JSONObject db, boolean tollFree, List<String> numbers) throws JSONException {
		double cost = 0;
		for (String number : numbers) {
			try {
				cost += heldNumber(db, tollFree, number) ? 0 : ServerCalls.rate(PhoneNumberUtil.getInstance().parse("+" + number.replaceAll("[^\\d]", ""), null).getCountryCode());
			} catch (NumberParseException e) {
				cost += ServerCalls.rate(0); // no country's number: the rate of none
			}
		}
		return cost;
	}

	static boolean ownsNumber(JSONObject account, String number) throws JSONException {
		JSONArray numbers = account.optJSONArray("numbers");
		String digits = number == null ? "" : number.replaceAll("[^\\d]", "");
		for (int i = 0; numbers != null && i < numbers.length(); i++) {
			if (!digits.isEmpty() && numbers.getJSONObject(i).getString("phoneNumber").replaceAll("[^\\d]", "").equals(digits)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * An SMS sent through a gateway is kept in the sender's sent texts, the rate the gateway gave each target (its country's, a
	 * held private number's none) is taken from his balance, and its delivery result comes back (one his balance doesn't cover is
	 * refused, ERR_LOW_BALANCE: nothing sent or taken); null for other messages.
	 */
	static DTMessage sms(Context context, DTMessage message, long senderId) {
		if (!(message instanceof DtSmsToPstnMessage)) {
			return null;
		}
		DtSmsToPstnMessage sms = (DtSmsToPstnMessage) message;
		try {
			JSONObject db = ServerStandIn.load(context);
			JSONObject account = ServerStandIn.child(db, "users").optJSONObject(String.valueOf(senderId));
			boolean tollFree = sms.getPrivatePhoneNumber() == null;
			double cost = textCost(db, tollFree, sms.getTargetPhoneNumberList());
			int result = account == null || !(tollFree || ownsNumber(account, sms.getPrivatePhoneNumber())) ? ERR_NOT_OWN_NUMBER
					: account.getDouble("balance") < cost ? ERR_LOW_BALANCE : 0;
			if (result == 0) {
				JSONObject sent = ServerStandIn.child(db, "sms");
				if (!sent.has(String.valueOf(senderId))) {
					sent.put(String.valueOf(senderId), new JSONArray());
				}
				sent.getJSONArray(String.valueOf(senderId)).put(new JSONObject().put("from", sms.getPrivatePhoneNumber())
						.put("to", new JSONArray(sms.getTargetPhoneNumberList())).put("text", sms.getSmsContent()));
				account.put("balance", account.getDouble("balance") - cost);
				ServerStandIn.save(context, db);
			}
			DtSmsDeliverResultMessage ack = new DtSmsDeliverResultMessage();
			ack.setMsgType(562);
			ack.setMsgId(String.valueOf(TpClientForJNI.nativeAllocMessageId(0)));
			ack.setSenderId(sms.getConversationUserId());
			ack.setConversationUserId(String.valueOf(senderId));
			ack.setMsgTimestamp(System.currentTimeMillis());
			ack.setResult(result);
			ack.setReturnMsgId(Long.parseLong(sms.getMsgId()));
			return ack;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The agent that takes the group requests of the type asked for. */
	private static DTGetGroupServiceResponse groupService(JSONObject account, DTGetGroupServiceCmd cmd) {
		DTGetGroupServiceResponse resp = new DTGetGroupServiceResponse();
		if (account == null) {
			return ServerStandIn.fail(resp, ServerStandIn.ERR_NOT_ACTIVATED, "not activated");
		}
		if (cmd.groupServiceType < 7 || cmd.groupServiceType > 9) {
			return ServerStandIn.fail(resp, ERR_NO_GROUP_SERVICE, "no such group service");
		}
		GroupServiceItem agent = new GroupServiceItem();
		agent.groupServiceType = cmd.groupServiceType;
		agent.agentId = AGENT_BASE + cmd.groupServiceType;
		resp.groupServiceList = new ArrayList<>();
		resp.groupServiceList.add(agent);
		resp.result = 1;
		return resp;
	}

	/**
	 * The group service's ack (its type the request's + 1, in that type's class, a refusal too) to a request sent to its agent or to one of its groups (kept under
	 * serviceGroups, an id's last digit its type): create (8193), the caller's owned and joined groups of a type (8209), a group's
	 * info with its members (8205), the owner's changes (rename 8201, flag 8215, a member off 8199 or added 8197, saved to the
	 * friend list 8213, dismiss 8195: the group ends; each a new version), a leave (8203: the owner's ends the group), a text into a group (8392), which goes from the owner's number to each member's
	 * number as the gateway sends one (kept under sms), each number's rate taken from the sender's balance as sms takes it (one the
	 * balance doesn't cover refused, ERR_LOW_BALANCE: nothing sent or taken), and a number's activation (8221); null for other messages.
	 */
	static DTMessage group(Context context, DTGroupBaseMessage request, long senderId) {
		synchronized (ServerStandIn.class) {
			try {
				JSONObject db = ServerStandIn.load(context);
				JSONObject account = ServerStandIn.child(db, "users").optJSONObject(String.valueOf(senderId));
				JSONObject groups = ServerStandIn.child(db, "serviceGroups");
				long groupId = request.getGroupId();
				JSONObject group = groups.optJSONObject(String.valueOf(groupId));
				JSONObject ack = new JSONObject().put("result", 0).put("requestMessageId", Long.parseLong(request.getMsgId()));
				Class<? extends DTGroupAckMessage> type = request.getMsgType() == 8205 ? DTGetGroupBaseInfoAckMessage.class : DTGroupAckMessage.class;
				if (request.getMsgType() == 8193) {
					DTGroupCreateRequestMessage create = (DTGroupCreateRequestMessage) request;
					if (account == null) {
						ack.put("result", ServerStandIn.ERR_NOT_ACTIVATED);
					} else if (create.memberList == null || create.memberList.isEmpty()) {
						ack.put("result", ERR_NO_MEMBERS);
					} else if (!ownsNumber(account, create.ownerPrivatePhoneNumber)) {
						ack.put("result", ERR_NOT_OWN_NUMBER);
					} else {
						long number = db.optLong("lastGroupNumber", 7000000) + 1;
						db.put("lastGroupNumber", number);
						groupId = number * 10 + create.getGroupType() % 10;
						group = new JSONObject().put("name", create.groupName).put("type", create.getGroupType()).put("owner", senderId)
								.put("ownerName", create.ownerName).put("ownerNumber", create.ownerPrivatePhoneNumber).put("version", 1)
								.put("flag", create.getGroupFlag()).put("members", new JSONArray(ServerStandIn.gson.toJson(create.memberList)));
						groups.put(String.valueOf(groupId), group);
					}
				} else if (request.getMsgType() == 8209) {
					type = DTGetOwnedParticipatedGroupListAckMessage.class;
					JSONArray owned = new JSONArray(), joined = new JSONArray();
					for (Iterator<String> it = groups.keys(); it.hasNext();) {
						String id = it.next();
						JSONObject g = groups.getJSONObject(id);
						if (g.getInt("type") == request.getGroupType() && (g.getLong("owner") == senderId || inServiceGroup(g, senderId))) {
							(g.getLong("owner") == senderId ? owned : joined).put(Long.parseLong(id));
						}
					}
					ack.put("ownedGroupList", owned).put("participatedGroupList", joined);
				} else if (request.getMsgType() == 8221) {
					// A number of the caller's became an app user's: taken as told.
				} else if (!Arrays.asList(8205, 8392, 8201, 8215, 8199, 8197, 8203, 8213, 8195).contains(request.getMsgType())) {
					return null;
				} else if (group == null || (group.getLong("owner") != senderId && !inServiceGroup(group, senderId))) {
					ack.put("result", GROUP_NOT_FOUND);
					group = null;
				} else if (request.getMsgType() == 8205) {
					ack.put("groupName", group.optString("name")).put("ownerName", group.optString("ownerName"))
							.put("ownerPrivateNumber", group.optString("ownerNumber")).put("flag", group.getLong("flag"))
							.put("memberList", group.getJSONArray("members"));
				} else if (request.getMsgType() == 8203) {
					leaveServiceGroup(groups, groupId, senderId);
				} else if (request.getMsgType() != 8392 && group.getLong("owner") != senderId) {
					ack.put("result", ERR_NOT_OWNER);
				} else if (request.getMsgType() == 8195) {
					group.put("version", group.getInt("version") + 1);
					groups.remove(String.valueOf(groupId));
				} else if (request.getMsgType() != 8392) {
					change(group, new JSONObject(ServerStandIn.messageJson.toJson(request)));
				} else if (!ownsNumber(ServerStandIn.child(db, "users").getJSONObject(group.getString("owner")), group.getString("ownerNumber"))) {
					ack.put("result", ERR_NOT_OWN_NUMBER);
				} else {
					DTMessage text = ((DTGroupIMMessage) request).getMsgObj();
					JSONArray members = group.getJSONArray("members");
					List<String> numbers = new ArrayList<>();
					for (int i = 0; i < members.length(); i++) {
						JSONObject member = members.getJSONObject(i);
						if (member.optInt("rawType") == 2 && !member.optString("rawId").equals(request.getSrcRawId())) {
							numbers.add(member.getString("rawId"));
						}
					}
					double cost = textCost(db, false, numbers);
					if (account.getDouble("balance") < cost) {
						ack.put("result", ERR_LOW_BALANCE);
					} else {
						account.put("balance", account.getDouble("balance") - cost);
						JSONObject sent = ServerStandIn.child(db, "sms");
						for (String number : numbers) {
							if (!sent.has(String.valueOf(senderId))) {
								sent.put(String.valueOf(senderId), new JSONArray());
							}
							sent.getJSONArray(String.valueOf(senderId)).put(new JSONObject().put("from", group.optString("ownerNumber"))
									.put("to", new JSONArray().put(number))
									.put("text", text instanceof DtSmsToPstnMessage ? ((DtSmsToPstnMessage) text).getSmsContent() : text.getContent()));
						}
					}
				}
				ServerStandIn.save(context, db);
				DTGroupAckMessage answer = ServerStandIn.messageJson.fromJson(ack.toString(), type);
				answer.setMsgType(request.getAckMsgType());
				answer.setMsgId(String.valueOf(TpClientForJNI.nativeAllocMessageId(0)));
				answer.setSenderId(String.valueOf(AGENT_BASE + request.getGroupType()));
				answer.setConversationUserId(String.valueOf(senderId));
				answer.setMsgTimestamp(System.currentTimeMillis());
				answer.setGroupChat(true);
				answer.setGroupId(groupId);
				answer.setGroupType(request.getGroupType());
				if (group != null) {
					answer.setGroupVersionCode(group.getLong("version"));
					answer.setGroupOwnderId(group.getLong("owner"));
					answer.setGroupFlag(group.getLong("flag"));
				}
				return answer;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The owner's change to a group-service group: its name (8201; 8213 also saves it to the friend list), flag bits (8215), a member off (8199) or added (8197); its version goes up. */
	private static void change(JSONObject group, JSONObject request) throws JSONException {
		int type = request.getInt("msgType");
		JSONArray members = group.getJSONArray("members"), added = request.optJSONArray("memberList");
		if (type == 8201 || type == 8213) {
			group.put("name", request.getString("groupName"));
		}
		if (type == 8213) {
			group.put("flag", group.getLong("flag") | HybridGroup.GROUP_FLAG_MASK_SAVE_IN_FRIENDLIST
					| (request.getInt("allowMemberToAdd") == 1 ? HybridGroup.GROUP_FLAG_MASK_ALLOW_MEMBER_ADD_FRIEND : 0));
		} else if (type == 8215) {
			group.put("flag", group.getLong("flag") & ~request.getLong("mask") | request.getLong("flag") & request.getLong("mask"));
		}
		if (type == 8199 && indexOf(members, request.getString("kickoffMemberRawId")) >= 0) {
			members.remove(indexOf(members, request.getString("kickoffMemberRawId")));
		}
		for (int i = 0; added != null && i < added.length(); i++) {
			if (indexOf(members, added.getJSONObject(i).getString("rawId")) < 0) {
				members.put(added.getJSONObject(i));
			}
		}
		group.put("version", group.getInt("version") + 1);
	}

	/** The caller leaves a group-service group (8203): a member is taken off and so gets none of its texts; the owner's leave ends the group. */
	private static void leaveServiceGroup(JSONObject groups, long groupId, long userId) throws JSONException {
		JSONObject group = groups.optJSONObject(String.valueOf(groupId));
		JSONArray members = group.getJSONArray("members");
		for (int i = members.length() - 1; i >= 0; i--) {
			if (members.getJSONObject(i).optLong("userId") == userId) {
				members.remove(i);
			}
		}
		group.put("version", group.getInt("version") + 1);
		if (group.getLong("owner") == userId) {
			groups.remove(String.valueOf(groupId));
		}
	}

	private static int indexOf(JSONArray members, String rawId) throws JSONException {
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).getString("rawId").equals(rawId)) {
				return i;
			}
		}
		return -1;
	}

	private static boolean inServiceGroup(JSONObject group, long userId) throws JSONException {
		JSONArray members = group.getJSONArray("members");
		for (int i = 0; i < members.length(); i++) {
			if (members.getJSONObject(i).optLong("userId") == userId) {
				return true;
			}
		}
		return false;
	}
}
