/*
 * Builds the short status line shown under a chat or contact title. It handles a single friend's
 * presence, a conversation's member count or owner, and a phone chat's number. Each conversation
 * method first returns an invalid-conversation string when getValid() is 1. Next, while the app is
 * not logged in, it returns the connecting or disconnected text from getConnectingStatus. Only
 * after both does it build the normal status. Presence comes from the friend record held by
 * ContactDataManager. A user with no friend record gets the blocked text if BlockListManager lists
 * them.
 */
package me.core.app.im.util;

import java.util.ArrayList;

import app.conversation.Conversation;
import app.conversation.GroupConversation;
import app.group.GroupServiceManager;
import grouptype.GroupTypeUtil;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.BlockListManager;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.log.TZLog;

public class ToolsForPresence {    
    
	/**
	 * Returns "" for presence codes 6 and −1, for a missing friend who is not blocked, and for
	 * code 0 when the flag is false; unknown codes give null.
	 */
	public static String GetPresenceByUserId(Long userId, boolean ingoreInvalidstatus) {
		String strStatus = "";
		DTFriend friend = ContactDataManager.getInstance().getFriendById(userId);
		if (friend != null) {
			// 0: 无效, 1: 离线, 2: 在线
			switch (friend.presenceStatus) {
			case 6:
			case -1:
				break;
			case 0:
				TZLog.e("Presence", "GetPresenceByUserId userId " + friend.userId + " elraniaId = " + friend.dingonteId + " name = " + friend.displayName);
				// Code 0 is always logged, but the flag decides whether any text is shown; when
				// true it always picks the disabled string.
				if (ingoreInvalidstatus) {
					strStatus = GetInValidStr(ingoreInvalidstatus);
				}
				break;
			case 2:
				strStatus = DTApplication.getInstance().getString(R.string.presence_online);
				break;
			case 1:
				// Offline text is the offline label followed by the last login time, formatted by
				// ToolsForTime.
				String time = ToolsForTime.GetSystemTimeForShort(friend.loginTime);
				String strFormater = "%s %s";
				strStatus = String.format(strFormater, DTApplication.getInstance().getString(R.string.presence_offline), time);
				break;
			default:
				strStatus = null;
				break;
			}
		} else {
			if (BlockListManager.getInstance().getBlockUser(userId) != null){
				strStatus = DTApplication.getInstance().getString(R.string.status_block);
			}
		}

		return strStatus;
	}

	/**
	 * True selects the disabled string and false the deactivated one; callers pass isGroup(), so
	 * groups get the first and one-to-one chats the second.
	 */
	public static String GetInValidStr(boolean ingoreInvalidstatus) {
		if (ingoreInvalidstatus) {
			return DTApplication.getInstance().getString(R.string.presence_disabled);
		}

		return DTApplication.getInstance().getString(R.string.presence_deactivated);
	}

	public static String GetStatusForElraniaChat(Conversation conversation) {
		if (conversation == null) {
			return null;
		}

		if (conversation.getValid() == 1) {
			return  GetInValidStr((conversation.isGroup()));
		} else {
			String strRet = getConnectingStatus();
			if (!strRet.isEmpty()) {
				return strRet;
			}

			if (conversation.isGroup()) {
				int nUserCount = 0;

				// Group type 2 shows a member count with a label, type 6 shows a persons string
				// from the stored group, and any other type shows the owner.
				int groupType = GroupTypeUtil.getGroupType(Long.valueOf(conversation.getConversationUserId()));
				if (groupType == 2) {//群组.
					String personsLabel = DTApplication.getInstance().getString(R.string.messages_chat_group_status_person);

					nUserCount = conversation.getUserCount();
					// A stored count of zero falls back to the size of the member list, and stays
					// zero if that list is null.
					if (nUserCount == 0) {
						ArrayList members = conversation.getMembers();
						if (members != null) {
							nUserCount = members.size();
						}
					}

					return String.format("%s %s", String.valueOf(nUserCount), personsLabel);
				} else if (groupType == 6) {
					GroupModel groupModel = ContactDataManager.getInstance().findGroupById(Long.valueOf(conversation.getConversationId()));
					if (groupModel != null) {
						return DTApplication.getInstance().getString(
								R.string.new_group_chat_status_persons,  String.valueOf(groupModel.getTotalUserCount()));
					} else {
						// Without a stored group model, the count is members plus one, which is 1
						// when the member list is null.
						if (conversation.getMembers() != null) {
							return DTApplication.getInstance().getString(
									R.string.new_group_chat_status_persons,  String.valueOf(1 + conversation.getMembers().size()));
						} else {
							return DTApplication.getInstance().getString(
									R.string.new_group_chat_status_persons,  String.valueOf(1));
						}
					}
				} else {
					String ownerId = conversation.getGroupOwnerId();
					// The current user as owner shows the "me" string; otherwise the title is
					// built by ToolsForMessage with mode 3.
					if (AccountManager2.getInstance().getUserIdValue().equals(ownerId)) {//我是群主
						return DTApplication.getInstance().getString(R.string.me);
					} else {
						String name = ToolsForMessage.GetTitleNameForMessageAndChat(conversation, 3);
						return name;
					}
				}

			} else {
				// One-to-one chats show the peer's presence with the flag false, so an
				// invalid-status friend shows an empty string.
				return GetPresenceByUserId(Long.parseLong(conversation.getConversationUserId()), false);
			}
		}
	}

    /**
     * 未登录时返回正在连接或已断开的提示，已登录时返回空串。
     */
    public static String getConnectingStatus() {
        String strRet = "";
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            if (AppConnectionManager.getInstance().isConnecting()){
                strRet = DTApplication.getInstance().getString(R.string.dialog_disconnected_connecting);
            } else {
                strRet = DTApplication.getInstance().getString(R.string.dialog_disconnected_disconnected);
            }
        }
        return strRet;
    }
    /**
     * Unlike GetPresenceByUserId, this turns an offline friend's last login time into a relative
     * "minutes, hours, days or months ago" phrase and returns null when nothing applies.
     */
    public static String getContactProfileOnlineStatus(Long userId) {
        String strStatus = null;

        DTFriend friend = ContactDataManager.getInstance().getFriendById(userId);
        if (friend != null) {
            switch (friend.presenceStatus) {
                case 1:
                    //是否为1小时之内
                    {
                        long curTime = System.currentTimeMillis();
                        long delTime = curTime - friend.loginTime;
                        // A login time at or after the current clock gives null.
                        if (delTime <= 0) {
                            strStatus = null;
                            break;
                        }
                        else if (delTime < 1 * 60 * 60 * 1000) {
                            // Units are cut down by integer division: 90 minutes is 5,400,000 ms,
                            // which skips this branch and shows 1 hour in the next.
                            strStatus = DTApplication.getInstance().getString(R.string.online_a_few_minutes_ago, String.valueOf((int) (delTime / (1000 * 60))));
                            break;
                        } else if (delTime < 24 * 60 * 60 * 1000){
                            strStatus = DTApplication.getInstance().getString(R.string.online_a_few_hours_ago, String.valueOf((int) (delTime / (1000 * 60 * 60))));
                            break;
                        } else if (delTime / 1000 < 30 * 24 * 60 * 60){
                            strStatus = DTApplication.getInstance().getString(R.string.online_a_few_days_ago, String.valueOf((int) (delTime / (1000 * 60 * 60 * 24))));
                            break;
                        } else {
                            strStatus = DTApplication.getInstance().getString(R.string.online_a_few_month_ago);
                        }
                    }
                    break;
                case 2:
                    // This case falls through to default, which only breaks, so the online string
                    // is kept.
                    strStatus = DTApplication.getInstance().getString(R.string.presence_online);
                default:
                    break;
            }
        } else {
            if (BlockListManager.getInstance().getBlockUser(userId) != null) {
                strStatus = DTApplication.getInstance().getString(R.string.status_block);
            }
        }
        return strStatus;
    }

	/**
	 * For a group, the count comes from getUserCount() and falls back to the member list size when
	 * the count is zero or negative.
	 */
	public static String getStatusForPSTNChat(Conversation conversation) {
		if (conversation == null) {
			return null;
		}

		if (conversation.getValid() == 1) {
			return  GetInValidStr((conversation.isGroup()));
		}

		String strConectingStatus = getConnectingStatus();
		if(!strConectingStatus.isEmpty()) {
			return strConectingStatus;
		} else {
			if (conversation.isGroup()) {
				int userCount = conversation.getUserCount();
				if (userCount <= 0) {
					ArrayList members = conversation.getMembers();
					if (members != null) {
						userCount = members.size();
					}
				}

				String personsLabel = DTApplication.getInstance().getString(R.string.new_group_chat_status_persons, Integer.valueOf(userCount));
				return personsLabel;
			} else {
				// The non-group path casts to GroupConversation and reads the first phone number,
				// so the conversation must be of that type and hold at least one number.
				String number = (String) ((GroupConversation)conversation).getPhoneNumbers().get(0);
				// The formatted number is shown only when that number belongs to a known contact;
				// otherwise the status is empty.
				if (ContactDataManager.getInstance().findContactByNumber(number) != null) {
					return DtUtil.getFormatedPhoneNumber(number);
				}
	
				return "";
			}
		}
	}

	/**
	 * Counts a phone group's members, preferring GroupServiceManager's group, then
	 * ContactDataManager's, then members plus one.
	 */
	public static String getStatusForPSTNGroupChat(Conversation conversation) {
		if (conversation == null) {
			return null;
		}

		if (conversation.getValid() == 1) {
			return  GetInValidStr((conversation.isGroup()));
		}

		String strConectingStatus = getConnectingStatus();
		if(strConectingStatus.isEmpty()) {
			GroupModel g = GroupServiceManager.getInstance().getGroup(Long.valueOf(conversation.getConversationId()));
			if(g == null) {
				g = ContactDataManager.getInstance().findGroupById(Long.valueOf(conversation.getConversationId()));
			}

			int nPersons;

			if (g != null) {
				nPersons = g.getTotalUserCount();
			} else {
				nPersons = 1 + conversation.getMembers().size();
			}

			// Conversation types 6 and 7 drop one from the total: with no group model and 3
			// members this gives 4 − 1 = 3.
			if (conversation.getType() == 7 || conversation.getType() == 6) {
				nPersons -= 1;
			}

			// A count of zero or less returns the connecting status string, which is "" on this
			// path since the user is logged in.
			if (nPersons > 0) {
				String personsLabel = DTApplication.getInstance().getString(R.string.new_group_chat_status_persons, Integer.valueOf(nPersons));
				return personsLabel;
			}
		}

		return strConectingStatus;
	}
}
