/*
 * Keeps the push-to-talk state for the app: the list of talk sessions, the one current session,
 * the last received invite and a cache of the group models those sessions use. Talk control
 * messages passed to dispatchMessage are routed by type and drive invites, replies, leaves, kicks
 * and state queries. The create, enter, join and exit methods send the matching messages and swap
 * currentSession. Group changes come back as EventBus events, whose handlers match them against
 * the joiningSession, joinedHistorySession, pendingGroupSession, inviteSession and quittingSession
 * fields set earlier, so a group join or quit spans several callbacks. Database work goes through
 * TalkDbUtil in tasks posted to MainLooperThread, with results handed back through
 * executeInMainthread, while the VoiceMessageListener callbacks keep the speaker list and the
 * missed-voice queue current.
 */
package app.talk;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.PasswordLoginActivity;
import me.core.app.im.activity.TalkMainActivity;
import me.core.app.im.call.CallManager;
import me.core.app.im.dialog.TalkInviteMsgDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.GroupMemberAddedEvent;
import me.core.app.im.event.QuitGroupEvent;
import me.core.app.im.event.TalkGroupDownloadedEvent;
import me.core.app.im.event.TalkGroupMemberChangedEvent;
import me.core.app.im.event.TalkIgnoreInviteEvent;
import me.core.app.im.event.TalkKickedOutEvent;
import me.core.app.im.event.TalkKickoutMemberEvent;
import me.core.app.im.event.TalkMemberStateChangedEvent;
import me.core.app.im.event.TalkMissVoiceMessageLoadedEvent;
import me.core.app.im.event.TalkReceivedInvitationEvent;
import me.core.app.im.event.TalkRefreshMemberUIEvent;
import me.core.app.im.event.TalkResetMissVoiceEvent;
import me.core.app.im.event.TalkSessionLoadCompletedEvent;
import me.core.app.im.event.TalkSessionStateChangedEvent;
import me.core.app.im.event.TalkStopTalkingByOfflineEvent;
import me.core.app.im.event.TalkUserJoinedEvent;
import me.core.app.im.event.UserPresenceChangedEvent;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.GroupMgr;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.manager.VoiceMessageListener;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.talk.TalkSoundType;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTAudioPlayerManager;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForNotification;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGroupContact;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

import app.callhistory.db.ContactDbManager;
import app.callhistory.db.MainLooperThread;
import app.conversation.ConversationMgr;
import app.stats.GaTracker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements VoiceMessageListener so ChatMgr can deliver push-to-talk recording and playback
 * callbacks here; only the recording stop, time, volume, data-prepared, remain-time, start and
 * stop callbacks act. All state is held in public fields with no locking: the event handlers are
 * declared with ThreadMode.MAIN, and database results are applied through executeInMainthread
 * before they touch these fields.
 */
public class TalkManager implements VoiceMessageListener {
	private static final String TAG = "DTTalkMgr";

	/**
	 * Cap used by saveSession: once the stored table already holds 100 or more sessions, the
	 * oldest row is deleted before a new session is inserted.
	 */
	private static final int MAX_TALK_COUNT = 100;

	/**
	 * Missed voice message now being played from missVoiceMessages, or null. The player callbacks
	 * compare its message id and sender id to tell missed-voice playback apart from live talk
	 * audio.
	 */
	public DtVoiceMessage currentMissVoice;
	/**
	 * The talk the user is in, or null. Most handlers compare incoming ids against its session id
	 * and, for group talks, also against its command group id.
	 */
	public TalkSession currentSession;
	/**
	 * Known sessions with the newest at index 0; null until loadTalkSessions finishes or an invite
	 * creates the list. Raw list holding TalkSession objects.
	 */
	public LinkedList sessions;
	/**
	 * Invite last received and not yet ignored or dismissed; each new invite replaces it, and
	 * accepting leaves it set.
	 */
	public TalkContactInfo pendingInvite;
	public TalkListener listener;
	/**
	 * Group models keyed by group id as a string; a group talk puts both its talk group and its
	 * command group here.
	 */
	public HashMap groupMap;
	public TalkInviteMsgDialog inviteDialog;
	/**
	 * Group session whose quit is in progress; set by exitTalk and cleared by handleQuitGroupEvent
	 * after the command group quit succeeds.
	 */
	public TalkSession quittingSession;
	/**
	 * Group session being joined by adding the user to its talk group; finished by the
	 * member-added or group-downloaded event, or cleared when the waiting dialog times out.
	 */
	public TalkSession joiningSession;
	/**
	 * Group session from an invite whose command group is being downloaded, so its members can be
	 * filled in when the download arrives.
	 */
	public TalkSession inviteSession;
	/**
	 * Session being rejoined from history: the user is first added to its command group, then to
	 * its talk group.
	 */
	public TalkSession joinedHistorySession;
	/**
	 * Own group session waiting for its talk group download; createGroupTalk also sends its id as
	 * the joining session id and clears it.
	 */
	public TalkSession pendingGroupSession;
	/**
	 * Quiet period bounds as hour:minute strings, read lazily from shared preferences.
	 */
	public String dontRemindStartTime;
	public String dontRemindEndTime;
	/**
	 * Current-talk voice message playing while the app is in the background; voices arriving
	 * meanwhile wait in queuedVoiceMessages.
	 */
	public DtVoiceMessage backgroundVoiceMessage;
	public LinkedList queuedVoiceMessages;
	/**
	 * Ringtone choices for the voice received, beep and invite sounds, created by
	 * initNotificationItems or getNotificationItemByType.
	 */
	public CustomNotificationItem voiceReceivedItem;
	public CustomNotificationItem beepItem;
	public CustomNotificationItem inviteItem;
	/**
	 * Message whose notification is cancelled when a live voice of the current talk stops playing.
	 */
	public DTMessage pendingNotificationMessage;
	/**
	 * Unplayed voice messages of the current session, played one by one from index 0.
	 */
	public ArrayList missVoiceMessages;
	/**
	 * Last value computed by getTalkStatus: 0, 1 or 2.
	 */
	public int sessionStateType = 0;
	/**
	 * Counter for ask-state requests; each request takes the next value, so the first one sends 1.
	 */
	public int askStateCookie = 0;
	/**
	 * Whether talk reminders are allowed at all; when false, isInDontRemindTime returns true at
	 * any hour.
	 */
	public boolean backgroundMode = true;
	/**
	 * Whether the quiet period between dontRemindStartTime and dontRemindEndTime applies; when
	 * false, reminders are never suppressed by time.
	 */
	public boolean backgroundNightMode = true;
	public boolean talkActive = false;
	/**
	 * User ids whose live voice is playing in the current talk; onVoicePlayerStarted adds an id
	 * only when absent, so each id appears once.
	 */
	public ArrayList speakingUserIds = new ArrayList();
	public boolean missVoicePlaying = false;
	/**
	 * True while this user is transmitting after startTalking; a finished missed voice is not
	 * followed by the next one while it is set.
	 */
	public boolean pttTalking = false;
	/**
	 * Sender and message id of an invite recorded from outside this class; when an invite with
	 * both ids arrives, its dialog is shown again, and while both are set loadTalkSessions resumes
	 * no talk.
	 */
	public String pendingInviteSenderId = null;
	public String pendingInviteMsgId = null;

	/**
	 * Registers with ChatMgr and EventBus before reading the saved modes, so the first getInstance
	 * call wires every callback at once.
	 */
	public TalkManager() {
		ChatMgr.getInstance().addListener(this);
		
		EventBus.getDefault().register(this);
		
		backgroundMode = SharedPreferencesUtil.getTalkBackgoundMode();
		backgroundNightMode = SharedPreferencesUtil.getTalkBackgroundNightMode();
	}

	/**
	 * Holder class: the instance is created the first time getInstance reads it, and Java class
	 * initialisation makes that creation happen once.
	 */
	public abstract static class InstanceHolder {
		public static TalkManager instance = new TalkManager();
	}

	public static TalkManager getInstance() {
		return InstanceHolder.instance;
	}
	
	/**
	 * A single UI listener; a new one replaces the old, and null turns off the forwards of
	 * recording and playback updates.
	 */
	public void setTalkListener(TalkListener listener) {
		this.listener = listener;
	}

	public boolean isBackgroundMode() {
		return backgroundMode;
	}
	
	/**
	 * Updates the field and persists it so the next construction reads the same value.
	 */
	public void setTalkBackgroundMode(boolean backgroundMode) {
		this.backgroundMode = backgroundMode;

		SharedPreferencesUtil.setTalkBackgroundMode(backgroundMode);
	}
	
	public boolean isBackgroundNightMode() {
		return backgroundNightMode;
	}
	
	public void setTalkBackgroundNightMode(boolean backgroundNightMode) {
		this.backgroundNightMode = backgroundNightMode;
		
		SharedPreferencesUtil.setTalkBackgroundNightMode(backgroundNightMode);
	}
	
	/**
	 * Loads from preferences only while the field is null; an empty string is kept here, unlike
	 * initTalkState and isInDontRemindTime, which reload on empty too.
	 */
	public String getDontRemindStartTime() {
		if (dontRemindStartTime == null) {
			dontRemindStartTime = SharedPreferencesUtil.getTalkDontRemindStartTime();
		}
		
		return dontRemindStartTime;
	}
	
	public void setTalkDontRemindStartTime(String dontRemindStartTime) {
		this.dontRemindStartTime = dontRemindStartTime;
		
		SharedPreferencesUtil.setTalkDontRemindStartTime(dontRemindStartTime);
	}
	
	public String getDontRemindEndTime() {
		if (dontRemindEndTime == null) {
			dontRemindEndTime = SharedPreferencesUtil.getTalkDontRemindEndTime();
		}
		
		return dontRemindEndTime;
	}
	
	public void setTalkDontRemindEndTime(String dontRemindEndTime) {
		this.dontRemindEndTime = dontRemindEndTime;
		
		SharedPreferencesUtil.setTalkDontRemindEndTime(dontRemindEndTime);
	}
	
	public void setPendingInviteMsgId(String pendingInviteMsgId) {
		this.pendingInviteMsgId = pendingInviteMsgId;
	}
	
	public void setPendingInviteSenderId(String pendingInviteSenderId) {
		this.pendingInviteSenderId = pendingInviteSenderId;
	}
	
	/**
	 * Returns the live list, not a copy, and null before loading.
	 */
	public LinkedList getSessions() {
		return sessions;
	}
	
	/**
	 * Derives the state and caches it in sessionStateType: 2 while in a talk, 1 when only stored
	 * sessions exist, 0 otherwise. Example: no current session and two stored sessions gives 1.
	 */
	public int getTalkStatus() {
		if (currentSession != null) {
			sessionStateType = 2;
		}
		else {
			if (sessions != null && !sessions.isEmpty()) {
				sessionStateType = 1;
			}
			else {
				sessionStateType = 0;
			}
		}
		
		return sessionStateType;
	}
	
	public TalkSession getCurrentSession() {
		return currentSession;
	}
	
	public boolean isInTalk() {
		return currentSession != null;
	}
	
	/**
	 * Compares only the session id, unlike isCurrentTalkSession, which also matches the command
	 * group id.
	 */
	public boolean isCurrentSession(String sessionId) {
		return currentSession != null && currentSession.getSessionId().equals(sessionId);
	}
	
	/**
	 * Can be called repeatedly: sessions load only while the list is null, the quiet times reload
	 * only when missing or empty, and each notification item is made once.
	 */
	public void initTalkState() {
		if (sessions == null) {
			loadTalkSessions();
		}
		
		if (dontRemindStartTime == null || dontRemindStartTime.isEmpty()) {
			dontRemindStartTime = SharedPreferencesUtil.getTalkDontRemindStartTime();
		}
		
		if (dontRemindEndTime == null || dontRemindEndTime.isEmpty()) {
			dontRemindEndTime = SharedPreferencesUtil.getTalkDontRemindEndTime();
		}

		initNotificationItems();
	}
	
	/**
	 * Indexes 4, 5 and 6 are the voice received, beep and invitation slots; the same numbers
	 * select items in getNotificationItemByType and saveNotificationRingtone.
	 */
	public final void initNotificationItems() {
		if (voiceReceivedItem == null) {
			voiceReceivedItem = createNotificationItem(4, "voice_received");
		}

		if (beepItem == null) {
			beepItem = createNotificationItem(5, "beep");
		}

		if (inviteItem == null) {
			inviteItem = createNotificationItem(6, "invitation");
		}
	}
	
	/**
	 * A stored position of -1, which saveRingtoneSetting writes for a custom ringtone, falls back
	 * to the NotificationSettings item for the index; any other position picks that system
	 * ringtone.
	 */
	public final AudioResourceForNotification getNotificationAudioResource(int notificationIndex, String from) {
		int position = SharedPreferencesUtil.getTalkRingtonePosition(from);
		
		if (position == -1) {
			return NotificationSettings.getInstance().getItemByIndex(notificationIndex).audioResourceForNotification;
		}
		
		return MoreNotificationRingtoneMgr.getSystemRingtone(position);
	}
	
	public final CustomNotificationItem createNotificationItem(int notificationIndex, String from) {
		CustomNotificationItem notificationItem = new CustomNotificationItem();
		notificationItem.audioResourceForNotification = getNotificationAudioResource(notificationIndex, from);
		
		return notificationItem;
	}
	
	/**
	 * The sender id is parsed as a long, so a non-numeric sender throws NumberFormatException
	 * before the message is stored.
	 */
	public void setPendingNotificationMessage(DTMessage msg) {
		String callerName = ToolsForMessage.GetNameForUserId(Long.parseLong(msg.getSenderId()));
		DTApplication.getInstance().getString(R.string.talk_talking_notification, ToolsForTime.getTimeAsStringHM(System.currentTimeMillis()), callerName);
		pendingNotificationMessage = msg;
	}

	/**
	 * Routes talk control messages by type: 297 beep, 298 invite, 299 invite response, 300 leave,
	 * 301 kick out, 302 kick from another device, 303 ask state, 304 quit without alert; any other
	 * type is dropped.
	 */
	public void dispatchMessage(DTMessage msg) {
		switch (msg.getMsgType()) {
			case 297:
				handleBeepMessage(msg);
				break;
				
			case 298:
				handleInviteMessage(msg);
				break;
				
			case 299:
				handleInviteResponseMessage(msg);
				break;
				
			case 300:
				handleOtherLeaveMessage(msg);
				break;
				
			case 301:
				handleKickOutMessage(msg);
				break;
				
			case 302:
				handleKickByOtherDevice(msg);
				break;
				
			case 303:
				handleAskStateMessage(msg);
				break;
				
			case 304:
				handleQuitAndNotAlertMessage(msg);
				break;
				
			default:
				break;
		}
	}
	
	/**
	 * Builds the invite JSON with the session id, command group id, optional joining session id
	 * and session name, and sends it as type 298 to memberId. A JSONException is only printed, and
	 * nothing is sent.
	 */
	public void sendInviteMessage(TalkSession session, String memberId, String joiningSessionId, boolean isGroup) {
		GaTracker.getInstance().sendRoutedEvent("Talk", "send_invite_message", null, 0L);
		
		try {
			String json = TalkJsonBuilder.buildTalkMessageJson(session.getSessionId(), session.getCmdGroupId(), joiningSessionId, session.getName());
			DTMessage msg = createTalkMessage(memberId, isGroup, 298, json);
			TZLog.i(TAG, "sendInviteMessage, msg: " + msg);
			TpClient.getInstance().sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns a received invite into a stored session in state 4 and decides how to alert the user.
	 * Invites from this user and empty content are dropped first. An invite for the current talk
	 * is answered at once; otherwise offline invites are discarded and online ones ring and show a
	 * dialog or local push, depending on whether the same invite was already pending and whether
	 * the app is in the background.
	 */
	public final void handleInviteMessage(DTMessage msg) {
		if (msg == null) {
			return;
		}
		
		TZLog.i(TAG, "onReceiveTalkInviteMessage msg: " + msg);
		if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkInviteMessage receive self invite msg");
			return;
		}

		String subject = msg.getContent();
		if (subject == null || subject.isEmpty()) {
			TZLog.e(TAG, "onReceiveTalkInviteMessage content is null");
			return;
		}

		GaTracker.getInstance().sendRoutedEvent("Talk", "receive_invie_message", null, 0L);
		
		try {
			// Keys: Talk is the session id, Attach the command group id, PrevTalk a talk this one
			// replaces, DtId the sender's elrania id and name the group name; optString turns a
			// missing key into an empty string.
			JSONObject json = new JSONObject(subject);
			TalkContactInfo talkInfo = new TalkContactInfo();
			talkInfo.setSessionId(json.optString("Talk"));
			talkInfo.setCmdGroupId(json.optString("Attach"));
			talkInfo.setPrevSessionId(json.optString("PrevTalk"));
			talkInfo.setElraniaId(json.optString("DtId"));
			talkInfo.setDisplayName(json.optString("name"));
			talkInfo.setSenderId(msg.getSenderId());
			// a one to one invite carries the same id as session and command group
			if (talkInfo.getSessionId().equals(talkInfo.getCmdGroupId())) {
				// For one-to-one talks both ids are replaced by the sender id, so the session is
				// keyed by the peer user, which later handlers rely on when they compare sender
				// ids.
				talkInfo.setGroup(false);
				talkInfo.setSessionId(msg.getSenderId());
				talkInfo.setCmdGroupId(msg.getSenderId());
			}
			else {
				talkInfo.setGroup(true);
			}
			
			// Records whether this invite repeats the pending one, before pendingInvite is
			// overwritten below.
			boolean isInvitePending = false;
			if (pendingInvite != null && pendingInvite.getSessionId().equals(talkInfo.getSessionId())) {
				isInvitePending = true;
			}

			pendingInvite = talkInfo;
			
			TalkSession session = findSessionById(talkInfo.getSessionId());
			// An unknown session is created at the head of the list; for groups the sender becomes
			// owner and the invite's name is used, for one-to-one the current user is owner and
			// the contact name is used.
			if (session == null) {
				String sessionName = "";
				if (talkInfo.isGroup()) {
					sessionName = talkInfo.getDisplayName();
				}
				else {
					sessionName = ToolsForMessage.GetNameForUserId(Long.valueOf(msg.getSenderId()));
				}

				String ownerId = DtAppInfo.getInstance().getUserIdValue();
				if (talkInfo.isGroup()) {
					ownerId = msg.getSenderId();
				}
				
				session = newSession(talkInfo.getSessionId(), talkInfo.isGroup(), ownerId, sessionName, System.currentTimeMillis(), talkInfo.getCmdGroupId(), 0);
				if (sessions == null) {
					sessions = new LinkedList();
				}
				
				sessions.add(0, session);
			}
			else {
				// A known session is refreshed and its stored voice messages are loaded into chat.
				session.setLastActiveTime(System.currentTimeMillis());
				loadSessionMessages(session.getSessionId());
			}
			
			if (talkInfo.isGroup()) {
				// A group invite naming a previous talk loads that talk's messages and then
				// removes it from memory and from the database.
				if (talkInfo.getPrevSessionId() != null && !talkInfo.getPrevSessionId().isEmpty()) {
					loadSessionMessages(talkInfo.getPrevSessionId());
					removeSession(talkInfo.getPrevSessionId());
				}
			}

			if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
				TZLog.i(TAG, "receive a invite message from self, msg id: " + msg.getMsgId());
				pendingInvite = null;
			} else {
				// Groups queue the command group download and remember the session in
				// inviteSession so handleTalkGroupDownloadedEvent fills its members; a one-to-one
				// session resets its single member to 0, or gets a new one in state 0.
				if (session.isGroup()) {
					ContactDataManager.getInstance().addPendingContactId(Long.parseLong(session.getCmdGroupId()));
					ContactManager.downloadNextGroup();
					inviteSession = session;
				}
				else {
					if (session.getMembers() != null && !session.getMembers().isEmpty()) {
						SessionMember member = (SessionMember)session.getMembers().get(0);
						member.setState(0);
						updateBuddyState(member, session.isGroup());
					}
					else {
						SessionMember member = newBuddy(session, msg.getSenderId(), session.getName(), 0, Long.parseLong(talkInfo.getElraniaId()));

						ArrayList data = new ArrayList();
						data.add(member);
						
						session.setMembers(data);
					}
				}
				
				// Already in this very talk: the sender is marked joined, status 0 is sent back,
				// and no alert or save to the conversation is made.
				if (currentSession != null) {
					if (currentSession.getSessionId().equals(talkInfo.getSessionId())) {
						TZLog.d(TAG, "receive current talk session's invite, session: " + currentSession.getSessionId());
						onUserJoinedTalk(msg.getSenderId());

						sendInviteResponseMessage(pendingInvite.getSessionId(), talkInfo.getCmdGroupId(), 0, 0, currentSession.isGroup());
						pendingInvite = null;
						return;
					}
					else {
						// Invites delivered offline clear pendingInvite and are neither shown nor
						// saved.
						if (msg.isOffline()) {
							pendingInvite = null;
						}
						else {
							// A repeated invite rings and posts a local push in background; in
							// foreground the dialog is shown only when isInvitePendingFor, given
							// the sender id, finds no open dialog for it.
							if (isInvitePending) {
								if (DTApplication.getInstance().isAppInBackground()) {
									playTalkSound(TalkSoundType.TALK_SOUND_INVITE);
									ToolsForNotification.generateLocalPushForTalkInvitation(msg);
								}
								else {
									if (!isInvitePendingFor(msg.getSenderId())) {
										showInviteDialog(msg);
									}
								}
							}
							else {
								playTalkSound(TalkSoundType.TALK_SOUND_INVITE);
								showInviteDialog(msg);
							}

							saveInviteMessage(msg);
						}
					}
				}
				else {
					if (msg.isOffline()) {
						pendingInvite = null;
					}
					else {
						// Same alerting as above, except that without a current talk only a new
						// invite is saved to the conversation; a repeated one is not.
						if (isInvitePending) {
							if (DTApplication.getInstance().isAppInBackground()) {
								playTalkSound(TalkSoundType.TALK_SOUND_INVITE);
								ToolsForNotification.generateLocalPushForTalkInvitation(msg);
							}
							else {
								if (!isInvitePendingFor(msg.getSenderId())) {
									showInviteDialog(msg);
								}
							}
						}
						else {
							playTalkSound(TalkSoundType.TALK_SOUND_INVITE);
							showInviteDialog(msg);
							saveInviteMessage(msg);
						}
					}
				}

				// An invite matching the recorded sender and message id is shown again; on the
				// password login screen the dialog is deferred until after login and the jump to
				// the main screen is turned off.
				if (pendingInviteSenderId != null && pendingInviteSenderId.equals(msg.getSenderId()) && pendingInviteMsgId != null && pendingInviteMsgId.equals(msg.getMsgId())) {
					pendingInvite = talkInfo;

					if (DTApplication.getInstance().getCurrentActivity() instanceof PasswordLoginActivity) {
						((PasswordLoginActivity) DTApplication.getInstance()
								.getCurrentActivity()).setDoAfterLogin(new Runnable() {
	
									@Override
									public void run() {
										showInviteDialog(msg);
									}
								});
						((PasswordLoginActivity) DTApplication.getInstance().getCurrentActivity()).setJump2Main(false);
					} else {
						showInviteDialog(msg);
					}
				}

				// Invites that reach this point raise the unread count and put the session in
				// state 4, the pending state that getSortedTalkSessions lists first.
				session.setUnreadCount(session.getUnreadCount() + 1);
				session.setState(4);
				
				EventBus.getDefault().post(new TalkReceivedInvitationEvent());
			}

			// Reached for every parsed invite except the one for the current talk, which returned
			// above after onUserJoinedTalk saved the session.
			saveSession(session);
		} 
		catch (JSONException e) {
			e.printStackTrace();
			
			TZLog.e(TAG, "onReceiveTalkInviteMessage parse json excetion, e: " + e.toString());
		}
	}
	
	/**
	 * Sends a type 299 reply. The code here uses status 0 for a reply from the current talk, 1 to
	 * accept and 3 to ignore; reason goes to the JSON builder, and handleAskStateMessage passes
	 * the received cookie in it.
	 */
	public void sendInviteResponseMessage(String sessionData, String memberId, int status, int reason, boolean isGroup) {
		try {
			String json = TalkJsonBuilder.buildTalkResultJson(sessionData, status, reason, isGroup);
			DTMessage msg = createTalkMessage(memberId, isGroup, 299, json);
			TZLog.i(TAG, "sendInviteResponseMessage, content: " + json);
			TpClient.getInstance().sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads Result, Talk, isGroup and cookie; a missing key throws JSONException and the message
	 * is dropped. For one-to-one replies the talk id is replaced by the sender id, matching how
	 * those sessions are keyed.
	 */
	public final void handleInviteResponseMessage(DTMessage msg) {
		if (msg == null) {
			return;
		}
		
		if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkInviteResponseMessage receive self invite response msg");
			return;
		}
		
		TZLog.i(TAG, "onReceiveTalkInviteResponseMessage msg: " + msg);
		try {
			JSONObject json = new JSONObject(msg.getContent());
			int status = json.getInt("Result");
			String joinedTalkId = json.getString("Talk");
			boolean fromGroup = json.getBoolean("isGroup");
			// Read only so that a reply without a cookie is rejected; the value is not used.
			json.getInt("cookie");
			if (!fromGroup) {
				joinedTalkId = msg.getSenderId();
			}
			
			// Statuses 0 and 1 both mark the sender joined when the reply is for the current talk;
			// status 2 is only logged.
			switch (status) {
				case 0:
					if (currentSession != null) {
						if (currentSession.getSessionId().equals(joinedTalkId)) {
							onUserJoinedTalk(msg.getSenderId());
						}
						else {
							TZLog.i(TAG, "onReceiveTalkInviteResponseMessage response talk is not current talk, response talk: "
									+ joinedTalkId + ", current talk: " + currentSession.getSessionId());
						}
					}
					
					break;
					
				case 1:
					if (currentSession != null && currentSession.getSessionId().equals(joinedTalkId)) {
						onUserJoinedTalk(msg.getSenderId());
					}
					
					break;
					
				case 2:
					TZLog.i(TAG, "onReceiveTalkInviteResponseMessage receive invite response failed, user: " + msg.getSenderId());
					break;
					
				// Status 3 marks a one-to-one peer as denied with a deny time unless that user
				// already joined; for group talks only the state change event is posted, with no
				// member change.
				case 3:
					if (currentSession != null && currentSession.getSessionId().equals(joinedTalkId)) {
						if (isUserJoinedInCurrentTalk(msg.getSenderId())) {
							TZLog.e(TAG, "the user " + msg.getSenderId() + " has joined the talk, ignore the ignore message");
						}
						else {
							if (!currentSession.isGroup()) {
								ArrayList members = currentSession.getMembers();
								if (members != null && !members.isEmpty()) {
									SessionMember member = (SessionMember)members.get(0);
									member.setState(3);
									member.setDenyTime(System.currentTimeMillis());
									updateBuddyState(member, currentSession.isGroup());
								}
								else {
									// No stored member: one is built from the session id, which
									// for one-to-one talks is the peer user id, taking the name
									// and elrania id from contacts when found.
									long userId = Long.parseLong(currentSession.getSessionId());
									String displayName = ToolsForMessage.GetNameForUserId(userId);
									ContactListItemModel contact = ContactDataManager.getInstance().getContactById(userId);
									long elraniaId = 0;
									if (contact != null) {
										elraniaId = contact.getElraniaId();
									}
									
									SessionMember member = newBuddy(currentSession, currentSession.getSessionId(), displayName, 3, elraniaId);
			
									member.setDenyTime(System.currentTimeMillis());
									updateBuddyState(member, currentSession.isGroup());
									
									ArrayList data = new ArrayList();
									data.add(member);
									
									updateBuddyState(member, currentSession.isGroup());
									currentSession.setMembers(data);
								}
							}
			
							EventBus.getDefault().post(new TalkMemberStateChangedEvent(currentSession.getSessionId(), msg.getSenderId()));
						}
					}
					
					break;
					
				default:
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Asks the members of a talk to confirm they are in it, as type 303. The counter is advanced
	 * before the try, so it moves on even when building the JSON fails.
	 */
	public final void sendAskStateMessage(String sessionData, String memberId, boolean isGroup) {
		int cookie = ++askStateCookie;
		try {
			String json = TalkJsonBuilder.buildTalkJson(sessionData, isGroup, cookie);
			DTMessage msg = createTalkMessage(memberId, isGroup, 303, json);
			TZLog.i(TAG, "sendAskStateMessage content: " + json);
			TpClient.getInstance().sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replies only when the asked talk is the current one: a status 0 response carrying the
	 * asker's cookie, then marks the asker joined. For one-to-one the talk id becomes the sender
	 * id.
	 */
	public final void handleAskStateMessage(DTMessage msg) {
		if (msg == null) {
			return;
		}
		
		if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkAskStateMessage receive self ask state msg");
			return;
		}
		
		TZLog.i(TAG, "onReceiveTalkAskStateMessage msg: " + msg);
		try {
			JSONObject json = new JSONObject(msg.getContent());
			String talkId = json.getString("Talk");
			int cookie = json.getInt("cookie");
			boolean isGroup = json.getBoolean("isGroup");
			if (!isGroup) {
				talkId = msg.getSenderId();
			}
			
			if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
				return;
			}
			
			if (currentSession != null && currentSession.getSessionId().equals(talkId)) {
				sendInviteResponseMessage(talkId, currentSession.getCmdGroupId(), 0, cookie, isGroup);
				
				onUserJoinedTalk(msg.getSenderId());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For one-to-one talks sets the session to 1 and the single member to joined with an enter
	 * time, building a member when the list is empty; group members are not changed here. The
	 * session is saved and TalkUserJoinedEvent posted in both cases.
	 */
	public final void onUserJoinedTalk(String userId) {
		if (currentSession == null) {
			return;
		}
		
		if (!currentSession.isGroup()) {
			currentSession.setState(1);
			
			ArrayList members = currentSession.getMembers();
			SessionMember member = null;
			if (members != null && !members.isEmpty()) {
				member = (SessionMember) members.get(0);
			}
			
			if (member == null) {
				long id = Long.parseLong(userId);
				String displayName = ToolsForMessage.GetNameForUserId(id);
				ContactListItemModel contact = ContactDataManager.getInstance().getContactById(id);
				long elraniaId = contact != null ? contact.getElraniaId() : 0L;
				member = newBuddy(currentSession, userId, displayName, 1, elraniaId);
			}
			
			member.setEnterTime(System.currentTimeMillis());
			member.setState(1);
			updateBuddyState(member, currentSession.isGroup());
		}
		
		saveSession(currentSession);
		EventBus.getDefault().post(new TalkUserJoinedEvent(userId));
	}
	
	/**
	 * Linear search by user id; returns null when the session, its members or a match is missing.
	 */
	public SessionMember findBuddy(TalkSession session, String userId) {
		if (session == null) {
			return null;
		}
		
		SessionMember buddy = null;
		ArrayList members = session.getMembers();
		if (members != null && !members.isEmpty()) {
			Iterator it = members.iterator();
			while (it.hasNext()) {
				buddy = (SessionMember)it.next();
	            if (buddy.getUserId().equals(userId)) {
	                return buddy;
	            }
			}
		}

		return null;
	}
	
	/**
	 * Sends type 300 with no content to the current command group; currentSession must be
	 * non-null.
	 */
	public void sendLeaveMessage() {
		DTMessage msg = createTalkMessage(currentSession.getCmdGroupId(), currentSession.isGroup(), 300, null);
		TpClient.getInstance().sendMessage(msg);
	}
	
	/**
	 * Accepts a leave only from the current talk's session id or command group id; in a one-to-one
	 * talk the session id is the peer, so the peer's own leave matches.
	 */
	public final void handleOtherLeaveMessage(DTMessage msg) {
		if (msg == null || currentSession == null) {
			return;
		}
		
		if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkOtherLeaveMessage receive self leave msg");
			return;
		}
		
		TZLog.i(TAG, "onReceiveTalkOtherLeaveMessage msg: " + msg);
		if (!msg.getSenderId().equals(currentSession.getSessionId()) && !msg.getSenderId().equals(currentSession.getCmdGroupId())) {
			TZLog.i(TAG, "onReceiveTalkOtherLeaveMessage the msg " + msg.getSenderId() + " is not in talk " + currentSession.getSessionId());
			return;
		}

		// Only the first member changes, and only from joined (1) to left (2); in a one-to-one
		// talk that member is the peer.
		if (msg.getMsgType() == 300) {
			ArrayList members = currentSession.getMembers();
			if (members != null && !members.isEmpty()) {
				SessionMember member = (SessionMember)members.get(0);
				if (member != null && member.getState() == 1) {
					member.setState(2);
					member.setLeaveTime(System.currentTimeMillis());
					updateBuddyState(member, currentSession.isGroup());
				}
			}
			
			EventBus.getDefault().post(new TalkMemberStateChangedEvent(currentSession.getSessionId(), msg.getSenderId()));
		}
		else {
			TZLog.e(TAG, "onReceiveTalkOtherLeaveMessage type error");
		}
	}
	
	/**
	 * Builds a member tied to the session id without adding it to any list or saving it; callers
	 * do both.
	 */
	public final SessionMember newBuddy(TalkSession session, String memberId, String memberName, int state, long elraniaId) {
		SessionMember member = new SessionMember();
		member.setSessionId(session.getSessionId());
		member.setState(state);
		member.setUserId(memberId);
		member.setUserName(memberName);
		member.setElraniaId(elraniaId);
		
		return member;
	}
	
	/**
	 * Type 304 is only logged.
	 */
	public final void handleQuitAndNotAlertMessage(DTMessage msg) {
		if (msg == null) {
			return;
		}
		
		TZLog.i(TAG, "onReceiveTalkQuitAndNotAlertMessage msg: " + msg);
	}
	
	/**
	 * sessionData is the kicked user's id: it goes into the JSON and is the one-to-one recipient.
	 * The push message type is set to 301 as well.
	 */
	public final void sendKickUserMessage(String sessionData) {
		GaTracker.getInstance().sendRoutedEvent("Talk", "kickout_member", null, 0L);
		
		try {
			String json = TalkJsonBuilder.buildKickedOutJson(currentSession.getSessionId(), sessionData, currentSession.isGroup());			
			DTMessage msg = createTalkMessage(sessionData, false, 301, json);
			TZLog.i(TAG, "sendKickUserMessage content: " + json);
			
			msg.setPushMsgType(msg.getMsgType());
			TpClient.getInstance().sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Ends the current talk only when the message names this user as kicked and its talk matches
	 * the current session or command group id; the talk ends in state 3 and a dialog is shown. The
	 * message is logged before the null check.
	 */
	public final void handleKickOutMessage(DTMessage msg) {
		TZLog.i(TAG, "onReceiveTalkKickOutMessage msg: " + msg);

		if (msg == null || currentSession == null) {
			return;
		}

		if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkKickOutMessage receive self kickout msg");
			return;
		}
		
		try {
			JSONObject json = new JSONObject(msg.getContent());
			boolean isGroup = json.getBoolean("isGroup");
			String kickedUserId = json.getString("userKicked");
			String sessionId = json.getString("talkSID");
			if (!isGroup) {
				sessionId = msg.getSenderId();
			}
			
			if ((!sessionId.equals(currentSession.getSessionId()) && !sessionId.equals(currentSession.getCmdGroupId()))
					|| !kickedUserId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				TZLog.i(TAG, "the msg " + msg.getSenderId() + " is not in talk " + currentSession.getSessionId() + ", or not self");
				return;
			}
			
			endCurrentTalk(true);
			EventBus.getDefault().post(new TalkKickedOutEvent());
			
			DTActivity activity = DTApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				DialogUtil.showTalkKickedOutDialog(activity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Addressed to this user's own id; on a device signed in to the same account,
	 * handleKickByOtherDevice ends its talk when the session id matches.
	 */
	public final void sendKickOtherDeviceMessage(String sessionId, boolean isGroup) {
		try {
			String json = TalkJsonBuilder.buildTalkEndJson(sessionId, isGroup);			
			DTMessage msg = createTalkMessage(DtAppInfo.getInstance().getUserIdValue(), false, 302, json);
			TZLog.d(TAG, "sendKickOtherDeviceMessage content: " + json);
			TpClient.getInstance().sendMessage(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unlike the other handlers, this one requires the sender to be this user, and it matches the
	 * talk by session id only, not by command group id. The talk ends in state 0.
	 */
	public final void handleKickByOtherDevice(DTMessage msg) {
		if (msg == null) {
			return;
		}
		
		if (!msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkKickByOtherDeviceMessage kick by other device account is not self");
			return;
		}
		
		TZLog.i(TAG, "onReceiveTalkKickByOtherDeviceMessage msg: " + msg);
		try {
			JSONObject json = new JSONObject(msg.getContent());
			json.getBoolean("isGroup");
			String talkId = json.getString("talkSID");
			String kickedUserId = json.getString("userKicked");
			
			if (!kickedUserId.equals(DtAppInfo.getInstance().getUserIdValue())) {
				TZLog.e(TAG, "kick user id: " + kickedUserId + ", is not self");
				return;
			}
			
			if (currentSession == null) {
				TZLog.e(TAG, "current device is not in talk");
				return;
			}
			
			if (!talkId.equals(currentSession.getSessionId())) {
				TZLog.e(TAG, "kick talk " + talkId + " is not current talk " + currentSession.getSessionId());
				return;
			}
			
			endCurrentTalk(false);
			
			DTActivity activity = DTApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				DialogUtil.showTalkKickoutByOtherDevice(activity);
			}
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * message is sent as the raw content of a type 297 message, without JSON.
	 */
	public void sendBeepMessage(String message, String targetID, boolean isGroup) {
		GaTracker.getInstance().sendRoutedEvent("Talk", "send_beep", null, 0L);
		
		DTMessage msg = createTalkMessage(targetID, isGroup, 297, message);
		TpClient.getInstance().sendMessage(msg);
	}
	
	/**
	 * Plays the beep and posts a local push for any beep not sent by this user, whether or not a
	 * talk is active.
	 */
	public final void handleBeepMessage(DTMessage msg) {
		if (msg == null) {
			return;
		}
		
		if (msg.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			TZLog.e(TAG, "onReceiveTalkBeepMessage receive self beep msg");
			return;
		}
		
		TZLog.d(TAG, "onReceiveTalkBeepMessage msg: " + msg);
		
		playTalkSound(TalkSoundType.TALK_SOUND_BEEP);
		ToolsForNotification.generateLocalPushForTalkBeep(msg);
	}
	
	/**
	 * Fills the shared fields: the target is both conversation id and conversation user id, the
	 * sender is this user, and the message id comes from TpClient's allocator.
	 */
	public final DTMessage createTalkMessage(String msgTo, boolean isGroup, int type, String content) {
		DTMessage msg = new DTMessage();
		msg.setMsgType(type);
		msg.setConversationId(msgTo);
		msg.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
		msg.setSenderId(DtAppInfo.getInstance().getUserIdValue());
		msg.setGroupChat(isGroup);
		msg.setConversationUserId(msgTo);
		msg.setContent(content);
		
		return msg;
	}

	/**
	 * Only one-to-one sessions get a peer id, equal to the session id. Create time is set to now,
	 * separately from activeTime.
	 */
	public final TalkSession newSession(String sessionData, boolean isGroup, String owner, String sessionName, long activeTime, String cmdGroupId, int talkState) {
		TalkSession session = new TalkSession();
		session.setSessionId(sessionData);
		session.setGroup(isGroup);
		session.setOwnerId(owner);
		session.setName(sessionName);
		session.setLastActiveTime(activeTime);
		session.setCreateTime(System.currentTimeMillis());
		session.setCmdGroupId(cmdGroupId);
		session.setState(talkState);
		if (!isGroup) {
			session.setPeerId(sessionData);
		}
		
		return session;
	}
	
	/**
	 * Updates the row when it exists; otherwise trims the oldest session at the cap and inserts.
	 * The task holds the session object itself, so changes made before it runs are saved too.
	 */
	public final void saveSession(final TalkSession session) {
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				if (TalkDbUtil.hasTalkSession(session.getSessionId())) {
					TalkDbUtil.updateTalkSession(session);
					return;
				}
				
				if (TalkDbUtil.getTalkSessionCount() >= MAX_TALK_COUNT) {
					TalkDbUtil.deleteOldestTalkSession();
				}
				
				TalkDbUtil.insertTalkSession(session);
			}
		});
	}
	
	public final void saveBuddies(final Collection buddies) {
		MainLooperThread.getInstance().post(new Runnable() {

			@Override
			public void run() {
				TalkDbUtil.saveTalkBuddies(buddies);
			}
		});
	}
	
	/**
	 * Applies the member's state record to the in-memory session at once, then saves the member
	 * and the record in a posted task. State 0 yields no record, so only the member row is saved.
	 */
	public final void updateBuddyState(final SessionMember buddy, final boolean isGroup) {
		 final SessionRecord record = buildBuddyState(buddy);
		 if (record != null) {
			 updateBuddyRecord(record, isGroup);
		 }
		
		 MainLooperThread.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					TalkDbUtil.saveTalkBuddy(buddy);
					if (record != null) {
						TalkDbUtil.saveBuddyRecord(record, !isGroup);
					}
				}
			});
	}
	
	/**
	 * Returns null for state 0. States 1 to 4 take their time from the enter, leave, deny or
	 * kick-out time; any other state gives a record with no time set. Example: a member in state 2
	 * gets its leave time.
	 */
	public final SessionRecord buildBuddyState(SessionMember buddy) {
		if (buddy.getState() == 0) {
			return null;
		}
		
		SessionRecord record = new SessionRecord();
		record.setState(buddy.getState());
		record.setUserId(buddy.getUserId());
		record.setSessionId(buddy.getSessionId());
		
		// the record time is the time the member reached its current state
		switch (buddy.getState()) {
			case 1:
				record.setTime(buddy.getEnterTime());
				break;
			case 2:
				record.setTime(buddy.getLeaveTime());
				break;
			case 3:
				record.setTime(buddy.getDenyTime());
				break;
			case 4:
				record.setTime(buddy.getKickoutTime());
				break;
			default:
				break;
		}
		
		return record;
	}
	
	/**
	 * Group sessions keep one record per user and state: a record with the same user and state is
	 * removed before the new one is added. One-to-one sessions keep only the newest record.
	 * Nothing happens when the session id is not in sessions.
	 */
	public final void updateBuddyRecord(final SessionRecord r, boolean isGroup) {
		TalkSession session = findSessionById(r.getSessionId());
		if (session != null) {
			if (isGroup) {
				ArrayList data = session.getRecords();
				if (data != null && !data.isEmpty()) {
					Iterator it = data.iterator();
					int pos = 0;
					while (it.hasNext()) {
						SessionRecord record = (SessionRecord) it.next();
						if (record.getUserId().equals(r.getUserId())
								&& record.getState() == r.getState()) {
							break;
						}

						pos++;
					}

					// pos equals the size when no record matched, so nothing is removed.
					if (pos < data.size()) {
						data.remove(pos);
					}
				}
				
				session.addRecord(r);
			}
			else {
				ArrayList data = session.getRecords();
				if (data == null) {
					data = new ArrayList();
				}
				
				data.clear();
				data.add(r);
				session.setRecords(data);
			}
		}
	}
	
	/**
	 * Returns the session's own list when non-empty, else a fresh empty list, never null.
	 */
	public ArrayList getCurrentTalkStates() {
		if (currentSession != null && currentSession.getRecords() != null && !currentSession.getRecords().isEmpty()) {
			return currentSession.getRecords();
		}
		
		return new ArrayList();
	}
	
	/**
	 * Skips the current session, puts pending invites (state 4) first, sorted by
	 * InviteTimeComparator, and the rest after them, sorted by CreateTimeComparator. Returns null
	 * when there are no sessions, and an empty list when the only session is the current one.
	 */
	public ArrayList getSortedTalkSessions() {
		if (sessions != null && !sessions.isEmpty()) {
			ArrayList newSessions = new ArrayList();
			ArrayList askList = new ArrayList();
			Iterator it = sessions.iterator();
			while (it.hasNext()) {
				TalkSession session = (TalkSession) it.next();
				if (currentSession != null && currentSession.getSessionId().equals(session.getSessionId())) {
					continue;
				}

				if (session.getState() == 4) {
					askList.add(session);
				}
				else {
					newSessions.add(session);
				}
			}
			
			Collections.sort(newSessions, new CreateTimeComparator());
			
			if (!askList.isEmpty()) {
                Collections.sort(askList, new InviteTimeComparator());
                newSessions.addAll(0, askList);
			}
			
			return newSessions;
		}
		
		return null;
	}

	/**
	 * Same filter as getSortedTalkSessions but keeps only state 4 sessions, unsorted, in list
	 * order.
	 */
	public ArrayList getPendingSessions() {
		if (sessions != null && !sessions.isEmpty()) {
			ArrayList askList = new ArrayList();
			Iterator it = sessions.iterator();
			while (it.hasNext()) {
				TalkSession session = (TalkSession) it.next();
				if (currentSession != null && currentSession.getSessionId().equals(session.getSessionId())) {
					continue;
				}

				if (session.getState() == 4) {
					askList.add(session);
				}
			}

			return askList;
		}

		return null;
	}
	
	/**
	 * Starts a new one-to-one talk keyed by the contact's user id: saves it in state 2, leaves any
	 * current talk, invites the peer and records one member in state 0. sessions must be loaded,
	 * since the session is added without a null check.
	 */
	public void createOneToOneTalk(ContactListItemModel contact) {
		if (contact == null) {
			return;
		}
		
		GaTracker.getInstance().sendRoutedEvent("Talk", "create_talk", null, 0L);

		String sessionId = String.valueOf(contact.getUserId());
		String senderId = DtAppInfo.getInstance().getUserIdValue();
		String senderName = contact.getContactNameForUI();
		
		TalkSession session = newSession(sessionId, false, senderId, senderName, System.currentTimeMillis(), sessionId, 2);
		saveSession(session);
		
		// exitTalk runs after the new session is saved but before currentSession changes, so the
		// leave or quit targets the old talk.
		if (currentSession != null) {
			exitTalk(true);
		}
		
		currentSession = session;
		
		sendInviteMessage(session, session.getCmdGroupId(), null, false);
		
		ArrayList data = new ArrayList();
		SessionMember member = newBuddy(session, sessionId, senderName, 0, contact.getElraniaId());
		data.add(member);
		currentSession.setMembers(data);
		updateBuddyState(member, currentSession.isGroup());

		sessions.add(0, session);
	}
	
	/**
	 * The talk uses groupData as its talk group and cmdGroup for control messages; the invite goes
	 * to the command group. A name equal to the default group label is stored as empty, and
	 * getSessionName shows the default label for it again.
	 */
	public void createGroupTalk(GroupModel groupData, GroupModel cmdGroup) {
		if (groupData == null || cmdGroup == null) {
			return;
		}
		
		GaTracker.getInstance().sendRoutedEvent("Talk", "create_group_talk", null, 0L);
		
		TZLog.i(TAG, "create group talk, group id: " + groupData.getGroupId() + ", cmd group id: " + cmdGroup.getGroupId());
		
		String sessionId = String.valueOf(groupData.getGroupId());
		String cmdGroupId = String.valueOf(cmdGroup.getGroupId());
		String defaultSessionName = DTApplication.getInstance().getString(R.string.talk_group_walkie_talkie);
        String sessionName = groupData.getGroupName();
        if (sessionName.equals(defaultSessionName)) {
            sessionName = "";
        }

        String senderId = DtAppInfo.getInstance().getUserIdValue();
		long timestamp = System.currentTimeMillis();
		
		TalkSession session = newSession(sessionId, true, senderId, sessionName, timestamp, cmdGroupId, 2);
		saveSession(session);
		
		if (currentSession != null) {
			exitTalk(true);
		}
		
		currentSession = session;
		
		// When an own group session was waiting, its id is sent as the joining session id and the
		// wait is cleared.
		String joinningSessionId = null;
		TalkSession pendingSession = pendingGroupSession;
		if (pendingSession != null) {
			joinningSessionId = pendingSession.getSessionId();
			pendingGroupSession = null;
		}
		
		sendInviteMessage(session, session.getCmdGroupId(), joinningSessionId, true);
		
		ArrayList data = new ArrayList();
        // Every command group user becomes a member in state 0, preferring the contact name from
        // ContactDataManager.
        ArrayList subUsers = cmdGroup.getSubUserList();
        Iterator subUserIter = subUsers.iterator();
        while (subUserIter.hasNext()) {
            ContactListItemModel subUser = (ContactListItemModel) subUserIter.next();
            String userId = String.valueOf(subUser.getUserId());
            String userName = subUser.getContactNameForUI();
            ContactListItemModel contact = ContactDataManager.getInstance().getContactById(subUser.getUserId());
			if (contact != null) {
                userName = contact.getContactNameForUI();
 			}

			SessionMember member = newBuddy(session, userId, userName, 0, subUser.getElraniaId());
			data.add(member);
		}
		
		currentSession.setMembers(data);
		saveBuddies(data);

		// Both groups are cached so later events for either id find them.
		if (groupMap == null) {
			groupMap = new HashMap();
		}
		
		groupMap.put(session.getSessionId(), groupData);
		groupMap.put(session.getCmdGroupId(), cmdGroup);
		
		sessions.add(0, session);
	}
	
	/**
	 * Makes the session current: group talks go to state 1, one-to-one to 2. An accept (status 1)
	 * and an ask-state query go out, so members answer with status 0 and get marked joined. The
	 * session then moves to the head, its messages load, the talk screen refreshes or opens, and
	 * other devices of this account are told to leave.
	 */
	public final void enterTalkSession(TalkSession session) {
		currentSession = session;
		session.setCreateTime(System.currentTimeMillis());
		currentSession.setLastActiveTime(System.currentTimeMillis());
		if (currentSession.isGroup()) {
			currentSession.setState(1);
		}
		else {
			currentSession.setState(2);
		}
		
		sendInviteResponseMessage(currentSession.getSessionId(), currentSession.getCmdGroupId(), 1, 0, currentSession.isGroup());
		sendAskStateMessage(currentSession.getSessionId(), currentSession.getCmdGroupId(), currentSession.isGroup());
		currentSession.setUnreadCount(0);
		saveSession(currentSession);
		
		// Precondition: sessions is non-empty, since get(0) throws otherwise; the session is moved
		// to the head unless it is already there.
		if (sessions.get(0) != session) {
			sessions.remove(session);
			sessions.add(0, session);
		}
		
		loadSessionMessages(session.getSessionId());
		
		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity instanceof TalkMainActivity) {
			EventBus.getDefault().post(new TalkSessionStateChangedEvent());
		} else if (activity != null) {
			activity.startActivity(new Intent(activity, TalkMainActivity.class));
		}

		sendKickOtherDeviceMessage(session.getSessionId(), session.isGroup());
	}
	
	/**
	 * Group: a kicked-out session (state 3) shows a dialog, an own group is re-entered through a
	 * download, others ask the user in a join dialog. One-to-one: leaves any current talk and
	 * re-invites the peer.
	 */
	public void joinHistoryTalk(TalkSession session) {
		TZLog.i(TAG, "joinHistoryTalk session: " + session.getSessionId() + ", isGroup: " + session.isGroup());
		if (session.isGroup()) {
			if (session.getState() == 3) {
				DialogUtil.showTalkCannotJoinByKickedOutDialog(DTApplication.getInstance().getCurrentActivity(), Long.parseLong(session.getOwnerId()));
			} else {
				if (session.getOwnerId().equals(DtAppInfo.getInstance().getUserIdValue())) {
					enterOwnGroup(session);
				} else {
					if (DTApplication.getInstance().getCurrentActivity() != null) {
						DialogUtil.showTalkJoinGroupDialog(DTApplication.getInstance().getCurrentActivity(), session);
					}
				}
			}
		}
		else {
			if (currentSession != null) {
				exitTalk(true);
			}

			enterHistory1To1Talk(session);
		}
	}
	
	/**
	 * Removes the first in-memory match, then deletes the session, its members and its messages
	 * from the database, even when no match was in memory.
	 */
	public void removeSession(String sessionId) {
		if (sessions != null && !sessions.isEmpty()) {
			Iterator it = sessions.iterator();
			int pos = 0;
			while (it.hasNext()) {
				TalkSession session = (TalkSession) it.next();
				if (sessionId.equals(session.getSessionId())) {
					break;
				}
				
				pos++;
			}
			
			if (pos < sessions.size()) {
				sessions.remove(pos);
			}
		}

		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				TalkDbUtil.deleteTalkSession(sessionId);
				TalkDbUtil.deleteTalkBuddy(sessionId);
				TalkDbUtil.deleteSessionMessages(sessionId);
			}
		});
	}
	
	/**
	 * Reloads the group from the database and caches it; for the current talk's command group it
	 * adds a state 0 member per new user and sends each added user an invite.
	 */
	public void updateGroupByMemberAdded(final String groupId, final ArrayList members) {
		TZLog.d(TAG, "updateTalkGroupByMemberAdded groupId: " + groupId + ", add member count: " + members.size());

		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				final GroupModel talkGroup = TalkDbUtil.getGroupById(groupId);
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					
					@Override
					public void run() {
						groupMap.put(String.valueOf(talkGroup.getGroupId()), talkGroup);

						if (currentSession != null) {
							if (currentSession.getCmdGroupId().equals(String.valueOf(talkGroup.getGroupId()))) {
								ArrayList subUsers = talkGroup.getSubUserList();
								ArrayList buddies = currentSession.getMembers();
								if (buddies == null) {
									buddies = new ArrayList();
								}
								
								// Only a grown group gets new members; diffMembers then returns
								// the contacts missing from buddies.
								if (subUsers.size() > buddies.size()) {
									Collection diffs = diffMembers(subUsers, buddies);
									Iterator it = diffs.iterator();
									while (it.hasNext()) {
										ContactListItemModel user = (ContactListItemModel) it.next();
										String userName = user.getContactNameForUI();
										String userId = String.valueOf(user.getUserId());
										ContactListItemModel contact = ContactDataManager.getInstance().getContactById(user.getUserId());
										if (contact != null) {
											userName = contact.getContactNameForUI();
										}
										
										SessionMember member = newBuddy(currentSession, userId, userName, 0, user.getElraniaId());
										buddies.add(member);
									}
								}
								
								Iterator memberIt = members.iterator();
								while (memberIt.hasNext()) {
									DTGroupContact group = (DTGroupContact) memberIt.next();
									// Each added user gets a one-to-one message, but it carries
									// the current group session's ids.
									sendInviteMessage(currentSession, String.valueOf(group.userID), null, false);
								}

								currentSession.setMembers(buddies);
								saveBuddies(buddies);
								
								EventBus.getDefault().post(new TalkRefreshMemberUIEvent());
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Queues the talk group download and waits; handleTalkGroupDownloadedEvent sees
	 * pendingGroupSession and calls handleSendGroupInviteResult. The waiting dialog's timeout
	 * clears the wait and shows a failure; in background no dialog and no timeout are set.
	 */
	public void enterOwnGroup(TalkSession session) {
		pendingGroupSession = session;
		
		ContactDataManager.getInstance().addPendingContactId(Long.parseLong(session.getSessionId()));
		ContactManager.downloadNextGroup();

		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity != null && !DTApplication.getInstance().isAppInBackground()) {
			activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
				
				@Override
				public void onTimeout() {
					pendingGroupSession = null;
					DTActivity activity = DTApplication.getInstance().getCurrentActivity();
					if (activity != null) {
						DialogUtil.showTalkJoinFailedDialog(activity);
					}
				}
			});
		}
	}
	
	/**
	 * Resumes a stored one-to-one talk in state 2 and re-invites the peer with the command group
	 * id as the joining id. Unlike enterTalkSession no screen is started; only
	 * TalkSessionStateChangedEvent is posted.
	 */
	public void enterHistory1To1Talk(TalkSession session) {
		GaTracker.getInstance().sendRoutedEvent("Talk", "join_history_1to1_talk", null, 0L);
		
		TZLog.i(TAG, "enterTalk session: " + session.getSessionId() + ", isGroup: " + session.isGroup());
		currentSession = session;
		session.setState(2);
		session.setCreateTime(System.currentTimeMillis());
		session.setLastActiveTime(System.currentTimeMillis());
		session.setUnreadCount(0);
		saveSession(session);
		
		if (sessions.get(0) != session) {
			sessions.remove(session);
			sessions.add(0, session);
		}
		
		sendInviteMessage(session, session.getCmdGroupId(), session.getCmdGroupId(), session.isGroup());
		loadSessionMessages(session.getSessionId());

		EventBus.getDefault().post(new TalkSessionStateChangedEvent());
		
		sendKickOtherDeviceMessage(session.getSessionId(), session.isGroup());
	}
	
	/**
	 * Requires pendingInvite to be non-null. Opens the chat with the inviter instead of joining,
	 * stops the invite ringtone and drops the invite without replying.
	 */
	public void dismissPendingInvite() {
		if (pendingInvite.isGroup()) {
			ChatMgr.getInstance().startGroupChatFromTalk(pendingInvite.getSessionId(), DTApplication.getInstance().getCurrentActivity());
		}
		else {
			ChatMgr.getInstance().startChat(pendingInvite.getSessionId(), DTApplication.getInstance().getCurrentActivity());
		}

		DTAudioPlayerManager.getInstance().stop(getInstance().getInviteRingtone());
		
		pendingInvite = null;
	}
	
	/**
	 * Does nothing without a pending invite or when its session is not in the list. Group invites
	 * join through group membership first; one-to-one invites enter directly. pendingInvite stays
	 * set, and the recorded notification ids are cleared.
	 */
	public void acceptTalkInvite() {
		if (pendingInvite != null) {
			TZLog.d(TAG, "acceptTalkInvite talk session id: " + pendingInvite.getSessionId());
			TalkSession session = findSessionById(pendingInvite.getSessionId());
			if (session != null) {
				GaTracker.getInstance().sendRoutedEvent("Talk", "accept_invite", null, 0L);
				
				DTAudioPlayerManager.getInstance().stop(getInviteRingtone());
				
				if (currentSession != null) {
					exitTalk(true);
				}
				
				if (session.isGroup()) {
					joinTalkGroup(session);
				}
				else {
					enterTalkSession(session);
				}
				
				pendingInviteSenderId = null;
				pendingInviteMsgId = null;
			}
		}
	}
	
	/**
	 * A group invite is declined by quitting its command group, a one-to-one invite by a status 3
	 * reply. The session becomes state 5 with no unread count, and its messages are still loaded
	 * into chat.
	 */
	public void ignoreInvite() {
		if (pendingInvite == null) {
			return;
		}

		GaTracker.getInstance().sendRoutedEvent("Talk", "ignore_invite", null, 0L);
		
		TZLog.d(TAG, "ignoreTalkInvite talk session id: " + pendingInvite.getSessionId());

		DTAudioPlayerManager.getInstance().stop(getInviteRingtone());

		TalkSession session = findSessionById(pendingInvite.getSessionId());
		if (session != null) {
			if (session.isGroup()) {
				GroupMgr.getInstance().quitGroup2(Long.parseLong(session.getCmdGroupId()));
			}
			else {
				sendInviteResponseMessage(pendingInvite.getSessionId(), pendingInvite.getCmdGroupId(), 3, 0, pendingInvite.isGroup());
			}
			
			session.setState(5);
			session.setUnreadCount(0);
			saveSession(session);
			
			loadSessionMessages(session.getSessionId());
		}
		
		pendingInvite = null;

		EventBus.getDefault().post(new TalkIgnoreInviteEvent());
	}
	
	/**
	 * One-to-one: sends a leave and ends the talk at once. Group: stops push-to-talk for it, quits
	 * the talk group and returns; the talk ends later, when handleQuitGroupEvent sees the command
	 * group quit.
	 */
	public void exitTalk(boolean isSwitching) {
		if (currentSession == null) {
			return;
		}
		
		GaTracker.getInstance().sendRoutedEvent("Talk", "exit_talk", null, 0L);
		
		TZLog.i(TAG, "exit talk: " + currentSession.getSessionId() + ", isGroup: " + currentSession.isGroup());
		
		if (currentSession.isGroup()) {
			releasePttForSession(currentSession.getSessionId());
			GroupMgr.getInstance().quitGroup2(Long.parseLong(currentSession.getSessionId()));
			
			// Callers that start another talk right after pass true, and then no waiting dialog is
			// shown.
			if (!isSwitching) {
				DTActivity activity = DTApplication.getInstance().getCurrentActivity();
				if (activity != null && !DTApplication.getInstance().isAppInBackground()) {
					activity.showWaitingDialog(R.string.wait);
				}
			}
			
			quittingSession = currentSession;
			return;
		}

		sendLeaveMessage();
		endCurrentTalk(false);
	}
	
	/**
	 * Precondition: currentSession is non-null. It ends in state 3 when kicked out, else 0; the
	 * one-to-one peer resets to 0, or both groups are dropped locally for group talks; stored
	 * messages and speakers are cleared, a pending invite for the same talk is dropped, and then
	 * currentSession is cleared and the change posted.
	 */
	public final void endCurrentTalk(boolean kickedOut) {
		releasePttForSession(currentSession.getSessionId());
		currentSession.setState(kickedOut ? 3 : 0);
		saveSession(currentSession);
		
		if (!currentSession.isGroup()) {
			ArrayList members = currentSession.getMembers();
			if (members != null && !members.isEmpty()) {
				SessionMember member = (SessionMember) members.get(0);
				member.setState(0);
				updateBuddyState(member, currentSession.isGroup());
			}
		}
		else {
			leaveTalkGroup(Long.parseLong(currentSession.getSessionId()));
			leaveTalkGroup(Long.parseLong(currentSession.getCmdGroupId()));
		}
		
		clearSessionMessages(currentSession.getSessionId());
		speakingUserIds.clear();
		TZLog.d(TAG, "talk " + currentSession.getSessionId() + " has exited");
		
		if (pendingInvite != null && pendingInvite.getSessionId().equals(currentSession.getSessionId())) {
			pendingInvite = null;
		}
		
		currentSession = null;
		talkActive = false;
		EventBus.getDefault().post(new TalkSessionStateChangedEvent());
	}
	
	/**
	 * Reuses a stored session for the user when one exists, otherwise creates a new talk.
	 */
	public void enterOneToOneTalk(ContactListItemModel userData) {
		if (userData == null) {
			TZLog.e(TAG, "enterOneToOneTalk user model is null");
			return;
		}

		TalkSession session = TalkManager.getInstance().findSessionById(String.valueOf(userData.getUserId()));
		if (session != null) {
			TalkManager.getInstance().joinHistoryTalk(session);
		} else {
			createOneToOneTalk(userData);
		}
	}
	
	/**
	 * Falls back to the default group label when the session is unknown or its name is null or
	 * empty.
	 */
	public String getSessionName(String sessionId) {		
		String sessionName = DTApplication.getInstance().getString(R.string.talk_group_walkie_talkie);
		TalkSession session = findSessionById(sessionId);
		if (session != null) {
			String name = session.getName();
            if (name != null && !name.isEmpty()) {
            	sessionName = name;
			}
		}
		
		return sessionName;
	}
	
	/**
	 * Calls playVoiceMessage only while the missed voice is playing, the same call pauseMissVoice
	 * makes.
	 */
	public void stopMissVoicePlayer() {
		if (currentMissVoice != null && PushToTalkManager.getInstance().isMessagePlaying(currentMissVoice.getMsgId(), currentMissVoice.getSenderId())) {
			PushToTalkManager.getInstance().playVoiceMessage(currentMissVoice);
		}
	}
	
	/**
	 * Reminders off means always quiet; night mode off means never quiet; otherwise the current
	 * time is checked against the start and end times.
	 */
	public final boolean isInDontRemindTime() {
		if (!backgroundMode) {
			return true;
		}
		
		if (!backgroundNightMode) {
			return false;
		}
		
		if (dontRemindStartTime == null || dontRemindStartTime.isEmpty()) {
			dontRemindStartTime = SharedPreferencesUtil.getTalkDontRemindStartTime();
		}
		
		if (dontRemindEndTime == null || dontRemindEndTime.isEmpty()) {
			dontRemindEndTime = SharedPreferencesUtil.getTalkDontRemindEndTime();
		}

		// Times must be in hour:minute form; anything else throws while splitting or parsing.
		String[] startInfo = dontRemindStartTime.split(":");		
		int startHour = Integer.parseInt(startInfo[0]);
		int startMinute = Integer.parseInt(startInfo[1]);
		
		String[] endInfo = dontRemindEndTime.split(":");
		int endHour = Integer.parseInt(endInfo[0]);
		int endMinute = Integer.parseInt(endInfo[1]);

		long currentTime = System.currentTimeMillis();

		// beginTime is today at the start. endTime is today at the end when the end hour is later,
		// tomorrow when it is earlier, and with equal hours today only when the end minute is
		// later; otherwise it stays 0 and the range check fails. Example 22:00 to 07:00: end is
		// tomorrow 07:00, so 23:30 is quiet, 06:00 is quiet through the early-hours check, 12:00
		// is not.
		long beginTime = getTimeInMillis(0, startHour, startMinute);
		long endTime = 0;
		if (startHour < endHour) {
			endTime = getTimeInMillis(0, endHour, endMinute);
		}
		else if (startHour > endHour) {
			endTime = getTimeInMillis(1, endHour, endMinute);
		}
		else {
			if (startMinute < endMinute) {
				endTime = getTimeInMillis(0, endHour, endMinute);
			}
		}

		// a period across midnight also covers the early hours of today
		if (startHour > endHour && currentTime < getTimeInMillis(0, endHour, endMinute)) {
			return true;
		}

		// Both ends are exclusive, so exactly the start or end instant is not quiet.
		if (currentTime > beginTime && currentTime < endTime) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Today at hour:min moved by dayHelper days; Calendar's lenient default rolls past month end,
	 * so the 31st plus one becomes the 1st of the next month. Seconds and milliseconds keep the
	 * current clock values.
	 */
	public final long getTimeInMillis(int dayHelper, int hour, int min) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, min);
		
		int curDay = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, curDay + dayHelper);
		
		return c.getTimeInMillis();
	}
	
	/**
	 * Clears pttTalking and stops transmitting, only when a transmission is running.
	 */
	public void stopStartedTalk() {
		if (PushToTalkManager.getInstance().isTalking()) {
			pttTalking = false;
			PushToTalkManager.getInstance().stopTalk();
		}
	}

	/**
	 * Stops this user's transmission only when it targets this session id, then stops all players
	 * when popups are enabled, or only this session's players otherwise.
	 */
	public final void releasePttForSession(String sessionId) {
		if (PushToTalkManager.getInstance().isTalking()) {
			if (sessionId.equals(String.valueOf(PushToTalkManager.getInstance().getCurrentUserIdLong()))) {
				PushToTalkManager.getInstance().stopTalk();
			}
		}

		if (NotificationSettings.getInstance().isPopupEnabled()) {
			PushToTalkManager.getInstance().stopAllPlayers();
		}
		else {
			PushToTalkManager.getInstance().stopUserPlayers(sessionId);
		}
	}
	
	/**
	 * Reads stored voice messages and adds each to chat on the main thread; nothing is posted when
	 * there are none.
	 */
	public final void loadSessionMessages(final String sessionId) {
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList messages = TalkDbUtil.getVoiceMessagesByConversation(sessionId);
				if (messages != null && !messages.isEmpty()) {
					DTApplication.getInstance().executeInMainthread(new Runnable() {

						@Override
						public void run() {
							Iterator it = messages.iterator();
							while (it.hasNext()) {
								DTMessage message = (DTMessage) it.next();
								ChatMgr.getInstance().addMessageToChat(message, false);
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Deletes the session's stored messages; in-memory chat is not changed.
	 */
	public final void clearSessionMessages(final String sessionId) {
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				TalkDbUtil.deleteSessionMessages(sessionId);
			}
		});
	}
	
	/**
	 * One-to-one: marks the peer kicked (state 4) locally and sends the kick. Group: sends the
	 * kick and removes the user from the command group; handleTalkKickoutMemberEvent finishes the
	 * change and closes the waiting dialog.
	 */
	public void kickOutMember(String userId) {
		if (currentSession != null) {
			if (!currentSession.isGroup()) {
				ArrayList members = currentSession.getMembers();
				if (members != null && !members.isEmpty()) {
					SessionMember member = (SessionMember)members.get(0);
					if (member != null) {
						member.setKickoutTime(System.currentTimeMillis());
						member.setState(4);
						updateBuddyState(member, currentSession.isGroup());
					}
				}

				sendKickUserMessage(userId);
			}
			else {
				sendKickUserMessage(userId);
				ArrayList kickedUserIds = new ArrayList();
				kickedUserIds.add(Long.valueOf(Long.parseLong(userId)));
				TZLog.i(TAG, "kick out member: " + userId + ", int talk cmd group: " + currentSession.getCmdGroupId());
				GroupMgr.getInstance().deleteGroupUsers(Long.parseLong(currentSession.getCmdGroupId()), kickedUserIds);

				DTActivity activity = DTApplication.getInstance().getCurrentActivity();
				if (activity != null) {
					activity.showWaitingDialog(R.string.wait);
				}
			}
		}
	}
	
	/**
	 * Returns the larger side minus the ids in the other: extra contacts when contacts is larger,
	 * extra SessionMembers when buddies is larger, empty when sizes are equal. Ids are compared as
	 * strings. Example: contacts 1, 2, 3 and buddies 1, 3 give contact 2.
	 */
	public final Collection diffMembers(ArrayList contacts, ArrayList buddies) {
		HashMap diffs = new HashMap();
		if (contacts.size() > buddies.size()) {
			Iterator it = contacts.iterator();
			while (it.hasNext()) {
				ContactListItemModel contact = (ContactListItemModel) it.next();
				diffs.put(String.valueOf(contact.getUserId()), contact);
			}
			
			it = buddies.iterator();
			while (it.hasNext()) {
				SessionMember buddy = (SessionMember) it.next();
				if (diffs.containsKey(buddy.getUserId())) {
					diffs.remove(buddy.getUserId());
				}
			}
		}
		else if (contacts.size() < buddies.size()) {
			Iterator it = buddies.iterator();
			while (it.hasNext()) {
				SessionMember buddy = (SessionMember) it.next();
				diffs.put(String.valueOf(buddy.getUserId()), buddy);
			}
			
			it = contacts.iterator();
			while (it.hasNext()) {
				ContactListItemModel contact = (ContactListItemModel) it.next();
				String userId = String.valueOf(contact.getUserId());
				if (diffs.containsKey(userId)) {
					diffs.remove(userId);
				}
			}
		}
		
		return diffs.values();
	}
	
	/**
	 * Refuses while an app call or a phone call is active. Otherwise stops other sounds and, if
	 * PushToTalkManager allows it for the current session, plays the start sound and starts
	 * transmitting at volume 500. Requires a current session with a numeric id.
	 */
	public void startTalking() {
		GaTracker.getInstance().sendRoutedEvent("Talk", "start_talking", null, 0L);
		
		if (CallManager.getInstance().getCurrentCall() != null || CallManager.isTelephonyCallActive()) {
			DialogUtil.ShowDialogInCallForVoiceOrVideo(DTApplication.getInstance().getCurrentActivity(), 0);
			
			return;
		}
		
		DTAudioPlayerManager.getInstance().stopAll();

		TalkSession session = getInstance().getCurrentSession();
		boolean canStart = PushToTalkManager.getInstance().canStartTalk(Long.valueOf(session.getSessionId()), session.isGroup());
		if (canStart) {
			ConversationMgr.getInstance().getConversationFromDb(session.getSessionId());
			pttTalking = true;
			getInstance().playTalkSound(TalkSoundType.TALK_SOUND_BEGIN_TALK);
			PushToTalkManager.getInstance().startTalk(Long.valueOf(session.getSessionId()), session.isGroup());
			PushToTalkManager.getInstance().setTalkVolume(500);
		}
	}
	
	/**
	 * Adds this user to the talk group; handleGroupMemberAddedEvent or
	 * handleTalkGroupDownloadedEvent then enters the session held in joiningSession.
	 */
	public final void joinTalkGroup(TalkSession session) {
		ArrayList newMembers = new ArrayList();

		DTGroupContact contact = new DTGroupContact();
		contact.contactId = 0L;
		contact.elraniaID = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
		contact.displayName = MyProfileManager.getProfile().getFullName();
		contact.userID = DtAppInfo.getInstance().getUserIdLong();
		newMembers.add(contact);
		GroupMgr.getInstance().addGroupUsers(Long.parseLong(session.getSessionId()), newMembers);
	
		joiningSession = session;
		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity != null && !DTApplication.getInstance().isAppInBackground()) {
			activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
				
				@Override
				public void onTimeout() {
					joiningSession = null;
					DTActivity activity = DTApplication.getInstance().getCurrentActivity();
					if (activity != null) {
						DialogUtil.showTalkJoinFailedDialog(activity);
					}
				}
			});
		}
	}
	
	/**
	 * First step of a rejoin: adds the user to the command group; when that add comes back,
	 * joinTalkGroup adds them to the talk group. Unlike joinTalkGroup, the waiting dialog is shown
	 * even in background.
	 */
	public void joinHistoryGroupTalk(TalkSession session) {
		GaTracker.getInstance().sendRoutedEvent("Talk", "join_history_group_talk", null, 0L);
		
		ArrayList newMembers = new ArrayList();

		DTGroupContact contact = new DTGroupContact();
		contact.contactId = 0L;
		contact.elraniaID = Long.parseLong(DtAppInfo.getInstance().getElraniaId());
		contact.displayName = MyProfileManager.getProfile().getFullName();
		contact.userID = DtAppInfo.getInstance().getUserIdLong();
		newMembers.add(contact);
		GroupMgr.getInstance().addGroupUsers(Long.parseLong(session.getCmdGroupId()), newMembers);
		
		joinedHistorySession = session;

		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			activity.showWaitingDialog(R.string.wait, new DTActivity.TimeoutCallback() {
				
				@Override
				public void onTimeout() {
					joinedHistorySession = null;
					DTActivity activity = DTApplication.getInstance().getCurrentActivity();
					if (activity != null) {
						DialogUtil.showTalkJoinFailedDialog(activity);
					}
				}
			});
		}
	}

	/**
	 * Plays one current-talk voice at a time while in background; while another is playing, new
	 * ones queue, and onVoicePlayerStoped plays the next.
	 */
	public void onPlayRemindRecord(DtVoiceMessage voiceMessage) {
		if (isVoiceFromCurrentTalk(voiceMessage) && DTApplication.getInstance().isAppInBackground()) {
			if (backgroundVoiceMessage != null && PushToTalkManager.getInstance().isMessagePlaying(backgroundVoiceMessage.getMsgId(), backgroundVoiceMessage.getSenderId())) {
				if (queuedVoiceMessages == null) {
					queuedVoiceMessages = new LinkedList();
				}
				
				queuedVoiceMessages.add(voiceMessage);
				return;
			}
			
			backgroundVoiceMessage = voiceMessage;
			PushToTalkManager.getInstance().playVoiceMessage(voiceMessage);
			PushToTalkManager.getInstance().joinReceiverSession(voiceMessage);

			setPendingNotificationMessage(voiceMessage);
		}
	}
	
	/**
	 * With the invite dialog open for this sender the voice is added to it; otherwise an offline
	 * voice from the current talk that is not playing is saved as missed.
	 */
	public void handleVoiceMessageEnd(DtVoiceMessage voiceMessage, boolean isOffline) {
		if (isInvitePendingFor(voiceMessage.getSenderId())) {
			inviteDialog.addInvitation(voiceMessage);
			return;
		}
		
		if (isUserInCurrentTalk(voiceMessage.getSenderId())) {
			TZLog.d(TAG, "onVoiceMessageEnd is end voice message offline: " + isOffline);
			
			if (isOffline && !PushToTalkManager.getInstance().isMessagePlaying(voiceMessage.getMsgId(), voiceMessage.getSenderId())) {
				saveMissVoiceMessage(voiceMessage);
			}
		}
	}
	
	public DtVoiceMessage getCurrentMissVoiceMessage() {
		return currentMissVoice;
	}
	
	/**
	 * Plays the head of the list; onVoicePlayerStoped removes it and calls back here, so the list
	 * drains one message at a time. A null or empty list resets the playback state.
	 */
	public void playNextMissVoiceMessage() {
		if (missVoiceMessages == null || missVoiceMessages.isEmpty()) {
			TZLog.e(TAG, "playMissVoiceMessage miss voice is empty");
			currentMissVoice = null;
			missVoicePlaying = false;
			return;
		}
		
		currentMissVoice = (DtVoiceMessage) missVoiceMessages.get(0);
		TZLog.i(TAG, "playMissVoiceMessage play miss voice message msgId: " + currentMissVoice.getMsgId() + ", senderId: " + currentMissVoice.getSenderId());
		
		missVoicePlaying = true;
		ToolsForMessage.playVoiceMessage(DTApplication.getInstance(), currentMissVoice);
	}
	
	/**
	 * Clears the playing flag but keeps currentMissVoice, so playback can continue from it later.
	 */
	public void pauseMissVoice() {
		if (currentMissVoice == null) {
			TZLog.e(TAG, "pauseMissVoiceMessage there is no voice message playing");
			return;
		}
		
		missVoicePlaying = false;
		if (PushToTalkManager.getInstance().isMessagePlaying(currentMissVoice.getMsgId(), currentMissVoice.getSenderId())) {
			PushToTalkManager.getInstance().playVoiceMessage(currentMissVoice);
		}
	}
	
	/**
	 * Requires a current session. Stops a playing missed voice, marks unread ones read, empties
	 * the list and deletes the session's stored missed voices.
	 */
	public void clearMissVoiceMessages() {
		if (missVoiceMessages == null || missVoiceMessages.isEmpty()) {
			TZLog.e(TAG, "clearMissVoiceMessages there is no miss voice messages");
			return;
		}

		missVoicePlaying = false;
		if (currentMissVoice != null && PushToTalkManager.getInstance().isMessagePlaying(currentMissVoice.getMsgId(), currentMissVoice.getSenderId())) {
			stopMissVoicePlayback();
			
			PushToTalkManager.getInstance().stopAllPlayers();
		}
		
		DTMessage temp;
		for (int i = 0; i < missVoiceMessages.size(); i++) {
			temp = (DTMessage) missVoiceMessages.get(i);
			if (temp.getIsRead() == 0) {
				ChatMgr.getInstance().markMessageRead(temp);
			}
		}
		
		missVoiceMessages.clear();
		final String sessionId = currentSession.getSessionId();
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				TalkDbUtil.deleteMissVoiceMessagesBySession(sessionId);
			}
		});
	}
	
	/**
	 * Removes the message from memory and its stored row by message id and sender id.
	 */
	public void removePlayedMissVoice(DtVoiceMessage message) {
		if (message == null || missVoiceMessages == null || missVoiceMessages.isEmpty()) {
			TZLog.e(TAG, "removePlayedMissVoiceMessage msg is null");
			return;
		}

		missVoiceMessages.remove(message);
    	
    	final String msgId = message.getMsgId();
		final String senderId = message.getSenderId();
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				TalkDbUtil.deleteMissVoiceMessage(msgId, senderId);
			}
		});
	}
	
	public ArrayList getMissVoiceMessages() {
		return missVoiceMessages;
	}
	
	public boolean isMissVoicePlaying() {
		return missVoicePlaying;
	}
	
	/**
	 * Stored by conversation id, message id and sender id; the list in memory is not changed.
	 */
	public final void saveMissVoiceMessage(DtVoiceMessage message) {
		final String sessionId = message.getConversationId();
		final String msgId = message.getMsgId();
		final String senderId = message.getSenderId();

		TZLog.i(TAG, "saveMissVoiceMessge sessionId: " + sessionId + ", msgId: " + msgId + ", senderId: " + senderId);
		
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				TalkDbUtil.saveMissVoiceMessage(sessionId, msgId, senderId);
			}
		});
	}
	
	/**
	 * Reads recent sessions with their members and records, plus the group map, then on the main
	 * thread refills sessions and replaces groupMap. TalkSessionLoadCompletedEvent is posted even
	 * when nothing loaded.
	 */
	public void loadTalkSessions() {
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList data = TalkDbUtil.getRecentTalkSessions();
				final HashMap talkGroup = TalkDbUtil.getGroupMap();
				if (data != null && !data.isEmpty()) {
					Iterator it = data.iterator();
					while (it.hasNext()) {
						TalkSession session = (TalkSession) it.next();
						session.setMembers(TalkDbUtil.getTalkBuddies(session.getSessionId()));
						session.setRecords(TalkDbUtil.getTalkBuddyRecords(session.getSessionId()));
					}
				}
				
				DTApplication.getInstance().executeInMainthread(new Runnable() {
					
					@Override
					public void run() {
						if (sessions == null) {
							sessions = new LinkedList();
						}
						
						// The same list object is kept, so references returned by getSessions see
						// the reloaded content.
						sessions.clear();
						
						if (data != null && !data.isEmpty()) {
							sessions.addAll(data);
						}
						
						groupMap = talkGroup;
						
						if (sessions != null && !sessions.isEmpty()) {
							if (currentSession == null) {
								Iterator it = sessions.iterator();
								while (it.hasNext()) {
									TalkSession session = (TalkSession) it.next();
									if (session.getState() != 1 && session.getState() != 2) {
										continue;
									}
									
									TZLog.d(TAG, "talk " + session.getSessionId() + " state is " + session.getState());
									
									// Without a current talk, each session in state 1 or 2 is made
									// current in turn, so the last such session wins, and
									// one-to-one ones send an ask-state query; none resumes while
									// a notification invite is recorded.
									if (pendingInviteSenderId != null && pendingInviteMsgId != null) {
										continue;
									}
									
									// resume a talk that was still active when the app stopped
									currentSession = session;
									
									if (!session.isGroup()) {
										sendAskStateMessage(currentSession.getSessionId(), currentSession.getCmdGroupId(), currentSession.isGroup());
									}
								}
							}
						}
						
						EventBus.getDefault().post(new TalkSessionLoadCompletedEvent());
					}
				});
			}
		});
	}
	
	/**
	 * Loads missed voices for the current session with its last active time and replaces
	 * missVoiceMessages; an empty result keeps the old list and posts nothing.
	 */
	public void loadMissVoiceMessages() {
		if (currentSession == null) {
			return;
		}
		
		final String sessionId = currentSession.getSessionId();
		final long time = currentSession.getLastActiveTime();
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				final ArrayList unreadVoices = TalkDbUtil.getMissVoiceMessages(sessionId, time);
				if (unreadVoices != null && !unreadVoices.isEmpty()) {
					TZLog.d(TAG, "loadTalkMissVoiceMessage unread voice message size: " + unreadVoices.size());
					
					DTApplication.getInstance().executeInMainthread(new Runnable() {

						@Override
						public void run() {
							missVoiceMessages = unreadVoices;
							EventBus.getDefault().post(new TalkMissVoiceMessageLoadedEvent());
						}
					});
				}
				else {
					TZLog.d(TAG, "loadTalkMissVoiceMessage unread voice message is empty");
				}
			}
		});
	}

	public TalkContactInfo getPendingInvite() {
		return pendingInvite;
	}
	
	/**
	 * True only while the invite dialog shows and the pending invite has this session id.
	 */
	public boolean isInvitePendingFor(String sessionId) {
		if (inviteDialog != null && inviteDialog.isShowing()) {
			if (pendingInvite != null && pendingInvite.getSessionId().equals(sessionId)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * In background or without an activity it posts a local push instead; otherwise any open
	 * invite dialog is closed and a new one shown.
	 */
	public void showInviteDialog(DTMessage msg) {
		if (DTApplication.getInstance().isAppInBackground() || DTApplication.getInstance().getCurrentActivity() == null) {
			ToolsForNotification.generateLocalPushForTalkInvitation(msg);
			
			return;
		}
		
		if (inviteDialog != null && inviteDialog.isShowing()) {
			inviteDialog.dismiss();
		}
		
		inviteDialog = new TalkInviteMsgDialog(DTApplication.getInstance().getCurrentActivity(), R.style.dialog_new);
		inviteDialog.show();
	}
	
	public void updateInviteDialogVoice(DtVoiceMessage voiceMessage) {
		if (inviteDialog != null && inviteDialog.isShowing()) {
			inviteDialog.showRecordingUser(voiceMessage);
		}
	}
	
	/**
	 * An invite that came while in background was only notified: its dialog is shown now. One
	 * already accepted stays set while its talk is the current one, and shows none.
	 */
	public void onAppEnterForeground() {
		Activity activity = DTApplication.getInstance().getCurrentActivity();
		if (pendingInvite != null && !isCurrentSession(pendingInvite.getSessionId()) && activity != null && (inviteDialog == null || !inviteDialog.isShowing())) {
			inviteDialog = new TalkInviteMsgDialog(activity, R.style.dialog_new);
			inviteDialog.show();
		}
	}

	/**
	 * Only the dialog owned by this activity is closed.
	 */
	public void dismissInviteDialogForActivity(Activity activity) {
		if (inviteDialog != null && activity == inviteDialog.getActivity()) {
			inviteDialog.dismiss();
			inviteDialog = null;
		}
	}
	
	/**
	 * Returns false without notifying inside the quiet period or when reminders are off; otherwise
	 * shows the notification, starts connecting and an offline timer, and returns true.
	 */
	public boolean showTalkPushNotification(DTMessage msg, String senderName) {
		if (isInDontRemindTime()) {
			return false;
		}
		
		TZLog.i(TAG, "on receive talk push, come from: " + msg.getSenderId() + ", name is " + senderName);
		
        String notificationText = DTApplication.getInstance().getString(R.string.talk_talking_notification, ToolsForTime.getTimeAsStringHM(System.currentTimeMillis()), senderName);
        ToolsForNotification.generateNotification(DTApplication.getInstance(), notificationText, msg);
        
        DTApplication.startConnect();
        DTApplication.getInstance().createOfflineTimer();
        return true;
	}
	
	public void stopInviteRingtone() {
		DTAudioPlayerManager.getInstance().stop(getInviteRingtone());
	}

	/**
	 * A member add for joiningSession's talk group finishes that join; otherwise an add for
	 * joinedHistorySession's command group moves the rejoin on to the talk group.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleGroupMemberAddedEvent(GroupMemberAddedEvent event) {
		TZLog.i(TAG, "on talk group member added, id: " + event.getGroupId());
		if (joiningSession != null && joiningSession.getSessionId().equals(String.valueOf(event.getGroupId()))) {
			TZLog.d(TAG, "talk group: " + joiningSession.getSessionId() + " has joined");
			
			// If the talk group is not cached yet it is downloaded and
			// handleTalkGroupDownloadedEvent finishes the join; otherwise members found in it are
			// marked joined and the session entered.
			runWhenGroupReady(joiningSession.getSessionId(), new Runnable() {
				
				@Override
				public void run() {
					if (groupMap != null) {
						GroupModel talkGroup = (GroupModel) groupMap.get(joiningSession.getSessionId());
						if (talkGroup == null) {
							ContactDataManager.getInstance().addPendingContactId(Long.parseLong(joiningSession.getSessionId()));
							ContactManager.downloadNextGroup();
						}
						else {
							DTActivity activity = DTApplication.getInstance().getCurrentActivity();
							if (activity != null) {
								activity.dismissWaitingDialog();
							}
							
							markGroupMembersJoined(joiningSession, talkGroup);
							enterTalkSession(joiningSession);
							joiningSession = null;
						}
					}
					else {
						TZLog.e(TAG, "on talk group member added talkGroup is null");
					}
				}
			});
			
			// After joining a group that replaces an older talk, the older session is removed; if
			// this user owns it, both its groups are deleted on the server and dropped locally.
			if (pendingInvite != null) {
				if (pendingInvite.getPrevSessionId() != null && !pendingInvite.getPrevSessionId().isEmpty()) {
					TZLog.i(TAG, "has join new group: " + pendingInvite.getSessionId() + ", delete prevTalk and group: " + pendingInvite.getPrevSessionId());
					TalkSession oldSession = findSessionById(pendingInvite.getPrevSessionId());
					if (oldSession != null) {
						removeSession(oldSession.getSessionId());
						
						if (oldSession.isGroup() && oldSession.getOwnerId().equals(DtAppInfo.getInstance().getUserIdValue())) {
							GroupMgr.getInstance().deleteGroup2(Long.parseLong(oldSession.getCmdGroupId()));
							GroupMgr.getInstance().deleteGroup2(Long.parseLong(oldSession.getSessionId()));
							
							leaveTalkGroup(Long.parseLong(oldSession.getCmdGroupId()));
							leaveTalkGroup(Long.parseLong(oldSession.getSessionId()));
						}
					}
				}
			}
		}
		else {
			// Rejoin from history: once the user is in the command group, joinTalkGroup adds them
			// to the talk group, after a download when the command group is not cached.
			if (joinedHistorySession != null && joinedHistorySession.getCmdGroupId().equals(String.valueOf(event.getGroupId()))) {
				TZLog.i(TAG, "cmd group: " + joinedHistorySession.getCmdGroupId() + " has joined, now join talk group: " + joinedHistorySession.getSessionId());
				
				runWhenGroupReady(joinedHistorySession.getCmdGroupId(), new Runnable() {
					
					@Override
					public void run() {
						GroupModel cmdGroup = (GroupModel) groupMap.get(joinedHistorySession.getCmdGroupId());
						if (cmdGroup == null) {
							ContactDataManager.getInstance().addPendingContactId(Long.parseLong(joinedHistorySession.getCmdGroupId()));
							ContactManager.downloadNextGroup();
						}
						else {
							joinTalkGroup(joinedHistorySession);
							joinedHistorySession = null;
						}
					}
				});
			}
		}
	}
	
	/**
	 * Posts a GroupLoader built with this manager, the id and the action to MainLooperThread; the
	 * actions passed here request a download themselves when the group is still missing.
	 */
	public final void runWhenGroupReady(String sessionId, Runnable action) {
		MainLooperThread.getInstance().post(new GroupLoader(this, sessionId, action));
	}
	
	/**
	 * Removes the first sub user with this id from the cached group; nothing happens when the map,
	 * the group or the user is missing.
	 */
	public final void removeKickoutUserFromGroup(String groupId, long kickoutUserId) {
		if (groupMap == null) {
			TZLog.e(TAG, "removeKickoutUserFromGroup talk group map is null");
			return;
		}
		
		GroupModel cmdGroup = (GroupModel) groupMap.get(groupId);
		if (cmdGroup == null) {
			TZLog.e(TAG, "removeKickoutUserFromGroup can not find group " + groupId);
			return;
		}
		
		ArrayList subUsers = cmdGroup.getSubUserList();
		if (subUsers != null && !subUsers.isEmpty()) {
			Iterator it = subUsers.iterator();
			int pos = 0;
			while (it.hasNext()) {
				ContactListItemModel user = (ContactListItemModel) it.next();
				if (user.getUserId() == kickoutUserId) {
					TZLog.d(TAG, "removeKickoutUserFromGroup remove kickout member: " + kickoutUserId + " from group");
					break;
				}
				
				pos++;
			}

			if (pos < subUsers.size()) {
				subUsers.remove(pos);
			}
		}
	}
	
	/**
	 * Sets members found in the group to joined with an enter time and saves all members; already
	 * joined members keep their enter time. Unlike refreshJoinedMembers, no state records are
	 * written and no UI event is posted.
	 */
	public final void markGroupMembersJoined(TalkSession session, GroupModel talkGroup) {
        ArrayList subUsers = talkGroup.getSubUserList();
        if (subUsers == null || subUsers.isEmpty()) {
			return;
		}
        
        HashSet joinedSet = new HashSet();
        Iterator joinedIter = subUsers.iterator();
        while (joinedIter.hasNext()) {
			ContactListItemModel contact = (ContactListItemModel) joinedIter.next();
			joinedSet.add(String.valueOf(contact.getUserId()));
		}
        
        ArrayList buddies = session.getMembers();
        if (buddies == null || buddies.isEmpty()) {
			return;
		}
        
        Iterator memberIter = buddies.iterator();
        while (memberIter.hasNext()) {
        	SessionMember buddy = (SessionMember) memberIter.next();
			if (joinedSet.contains(buddy.getUserId()) && buddy.getState() != 1) {
				buddy.setState(1);
				buddy.setEnterTime(System.currentTimeMillis());
				
				TZLog.d(TAG, "updateTalkGroupBuddyStateForJoin on talk group member added, buddy:" + buddy.toString());
			}
		}
        
        saveBuddies(buddies);
	}

	/**
	 * For a group of the current talk: when the member count dropped, the group is dropped locally
	 * and its conversation updated with 0; in either case the group is downloaded again.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleTalkGroupMemberChangedEvent(TalkGroupMemberChangedEvent event) {
		TZLog.i(TAG,"on group member changed, group id: " + event.getGroupId() + ", member count: " + event.getGroupUserCount());
		if (currentSession != null && (event.getGroupId().equals(currentSession.getSessionId()) || event.getGroupId().equals(currentSession.getCmdGroupId()))) {
			GroupModel orginalGroup = (GroupModel) groupMap.get(event.getGroupId());
			if (orginalGroup != null) {
				if (orginalGroup.getGroupUserCount() > event.getGroupUserCount()) {
					leaveTalkGroup(orginalGroup.getGroupId());

					String sessionName = orginalGroup.getGroupName();
		            if (sessionName == null || sessionName.isEmpty()) {
		                sessionName = DTApplication.getInstance().getString(R.string.talk_group_walkie_talkie);
		            }

					ConversationMgr.getInstance().updateIsValidByConId(orginalGroup.getGroupId(), sessionName, 0);
				}

				ContactDataManager.getInstance().addPendingContactId(orginalGroup.getGroupId());
				ContactManager.downloadNextGroup();
			}
		}
	}

	/**
	 * Finishes a kick started by kickOutMember. Without a current talk or with a non-zero error
	 * code only the waiting dialog is closed.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleTalkKickoutMemberEvent(TalkKickoutMemberEvent event) {
		TZLog.i(TAG, "on kickout member event, group id: " + event.getGroupId() + ", kick out user: " + event.getKickoutUserId());
		
		if (currentSession == null) {
			DTActivity activity = DTApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.dismissWaitingDialog();
			}
			
			return;
		}
		
		if (event.getResponseErroeCode() != 0) {
			DTActivity activity = DTApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.dismissWaitingDialog();
			}
			
			return;
		}
		
		// Kick from the command group: the cached command group drops the user; if the user is
		// still in the talk group they are removed from it too and the method returns, so a later
		// event for the talk group reaches the branch below.
		if (currentSession.getCmdGroupId().equals(event.getGroupId())) {
			removeKickoutUserFromGroup(currentSession.getCmdGroupId(), event.getKickoutUserId());

			GroupModel talkGroup = (GroupModel) groupMap.get(currentSession.getSessionId());
			ArrayList subUsers = talkGroup.getSubUserList();
			if (subUsers != null && !subUsers.isEmpty()) {
				Iterator it = subUsers.iterator();
				while (it.hasNext()) {
					ContactListItemModel contact = (ContactListItemModel) it.next();
					if (contact.getUserId() == event.getKickoutUserId()) {
						ArrayList members = new ArrayList();
						members.add(Long.valueOf(event.getKickoutUserId()));
						GroupMgr.getInstance().deleteGroupUsers(talkGroup.getGroupId(), members);
						
						return;
					}
				}
			}
			
			setMemberKickedOut(event.getGroupId(), String.valueOf(event.getKickoutUserId()));
			
			DTActivity activity = DTApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.dismissWaitingDialog();
			}
		}
		else if (currentSession.getSessionId().equals(event.getGroupId())) {
			DTActivity activity = DTApplication.getInstance().getCurrentActivity();
			if (activity != null) {
				activity.dismissWaitingDialog();
			}
			
			removeKickoutUserFromGroup(currentSession.getSessionId(), event.getKickoutUserId());
			setMemberKickedOut(event.getGroupId(), String.valueOf(event.getKickoutUserId()));
		}
	}
	
	/**
	 * Marks the first member with this id kicked (state 4) with a kick-out time when the group is
	 * the current command group; the UI refresh event is posted for any group while in a talk.
	 */
	public final void setMemberKickedOut(String groupId, String kickoutUserId) {
		if (currentSession != null) {
			if (currentSession.getCmdGroupId().equals(groupId)) {
				ArrayList members = currentSession.getMembers();
				if (members != null && !members.isEmpty()) {
					Iterator it = members.iterator();
					while (it.hasNext()) {
						SessionMember member = (SessionMember) it.next();
						if (member.getUserId().equals(kickoutUserId)) {
							member.setState(4);
							member.setKickoutTime(System.currentTimeMillis());
							updateBuddyState(member, currentSession.isGroup());
							
							break;
						}
					}
				}
			}

			EventBus.getDefault().post(new TalkRefreshMemberUIEvent());
		}
	}
	
	/**
	 * Two-step quit for quittingSession: the talk group quit triggers the command group quit, and
	 * the command group quit finishes the exit.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleQuitGroupEvent(QuitGroupEvent event) {
		if (quittingSession != null) {
			if (event.groupId == Long.parseLong(quittingSession.getCmdGroupId()) 
					|| event.groupId == Long.parseLong(quittingSession.getSessionId())) {
				// Error 60404 is handled like 0; other errors close the wait and leave
				// quittingSession set.
				if (event.errorCode != 0 && event.errorCode != 60404) {
					DTActivity activity = DTApplication.getInstance().getCurrentActivity();
					if (activity != null) {
						activity.dismissWaitingDialog();
					}
					
					return;
				}
				
				TZLog.i(TAG, "on quit group event, group is: " + event.groupId);
				
				if (event.groupId == Long.parseLong(quittingSession.getSessionId())) {
					TZLog.d(TAG, "on quit group event, has quit talk group: " + event.groupId + ", now quit cmd group: " + quittingSession.getCmdGroupId());
					
					GroupMgr.getInstance().quitGroup2(Long.parseLong(quittingSession.getCmdGroupId()));

					return;
				}
				
				DTActivity activity = DTApplication.getInstance().getCurrentActivity();
				if (activity != null) {
					activity.dismissWaitingDialog();
				}
				
				TZLog.i(TAG, "on quit group event, cmd group: " + event.groupId + " has quit");
				
				// If the quit session is still current the talk ends normally; otherwise only the
				// stored session and the local groups are cleaned up.
				if (currentSession != null && currentSession.getCmdGroupId().equals(quittingSession.getCmdGroupId())) {
					endCurrentTalk(false);
				}
				else {
					quittingSession.setState(0);
					saveSession(quittingSession);
					
					leaveTalkGroup(Long.parseLong(quittingSession.getSessionId()));
					leaveTalkGroup(Long.parseLong(quittingSession.getCmdGroupId()));
				}
				
				quittingSession = null;
			}
		}
	}
	
	/**
	 * Marks current group members found in the downloaded talk group as joined, writing a state
	 * record for each; members absent from it keep their state.
	 */
	public final void refreshJoinedMembers(GroupModel joinedGroup) {
		if (currentSession != null && currentSession.isGroup()) {
			ArrayList members = currentSession.getMembers();
			ArrayList joinedUsers = joinedGroup.getSubUserList();
			if (joinedUsers != null && !joinedUsers.isEmpty() && members != null && !members.isEmpty()) {
				HashMap temp = new HashMap();
				Iterator it = members.iterator();
				while (it.hasNext()) {
					SessionMember member = (SessionMember) it.next();
					temp.put(member.getUserId(), member);
				}

				it = joinedUsers.iterator();
				while (it.hasNext()) {
					ContactListItemModel contact = (ContactListItemModel) it.next();
					SessionMember member = (SessionMember) temp.get(String.valueOf(contact.getUserId()));
					if (member != null && member.getState() != 1) {
						member.setState(1);
						member.setEnterTime(System.currentTimeMillis());
						updateBuddyState(member, true);
						
						TZLog.d(TAG, "refreshCurrentInTalkBuddyData joined talk buddy: " + member.toString());
					}
				}

				EventBus.getDefault().post(new TalkRefreshMemberUIEvent());
			}
		}
	}
	
	/**
	 * Brings the session's members in line with the downloaded command group and saves them.
	 */
	public final void refreshGroupMembers(TalkSession session, GroupModel talkGroup) {
		ArrayList contacts = talkGroup.getSubUserList();
		ArrayList buddies = session.getMembers();
		if (contacts == null || contacts.isEmpty()) {
        	// An empty command group means everyone left: joined members become left (2) and
        	// not-yet-joined ones denied (3).
        	if (buddies != null && !buddies.isEmpty()) {
        		Iterator it = buddies.iterator();
    			while (it.hasNext()) {
    				SessionMember member = (SessionMember) it.next();
    				if (member.getState() == 1) {
						member.setState(2);
						member.setLeaveTime(System.currentTimeMillis());
					}
    				else if (member.getState() == 0) {
    					member.setState(3);
						member.setDenyTime(System.currentTimeMillis());
					}

					updateBuddyState(member, true);
				}
        	}
        } 
        else {
            if (buddies == null || buddies.isEmpty()) {
            	buddies = new ArrayList();
            	
                Iterator it = contacts.iterator();
                while (it.hasNext()) {
                	ContactListItemModel contact = (ContactListItemModel) it.next();
                    String userId = String.valueOf(contact.getUserId());
                    if (containsBuddy(session, userId)) {
                        continue;
                    }
                    
                    // the group owner is already in the talk
                    int state = (contact.getUserId() == talkGroup.getGroupOwnerId()) ? 1 : 0;
                    String displayName = contact.getContactNameForUI();
                    ContactListItemModel dbContact = ContactDataManager.getInstance().getContactById(contact.getUserId());
                    if (dbContact != null) {
                        displayName = dbContact.getContactNameForUI();
                    }

                    SessionMember buddy = newBuddy(session, userId, displayName, state, contact.getElraniaId());
                    buddies.add(buddy);
                    session.setMembers(buddies);
                    
                    TZLog.d(TAG, "createTalkBuddyData data: " + buddy);
                }
            }
            else {
            	// Grown group: new users are added in state 0. Shrunk group: removed members
            	// become left or denied. Equal sizes change nothing, even when the ids differ.
            	if (contacts.size() > buddies.size()) {
                    Collection diffs = diffMembers(contacts, buddies);
                    Iterator it = diffs.iterator();
                    while (it.hasNext()) {
                        ContactListItemModel userData = (ContactListItemModel) it.next();

                        String displayName = userData.getContactNameForUI();
                        ContactListItemModel dbContact = ContactDataManager.getInstance().getContactById(userData.getUserId());
                        if (dbContact != null) {
                            displayName = dbContact.getContactNameForUI();
                        }

                        SessionMember remoteUser = newBuddy(session, String.valueOf(userData.getUserId()), displayName, 0, userData.getElraniaId());
                        buddies.add(remoteUser);
                    }
                }
            	else if (contacts.size() < buddies.size()) {
                    Collection diffs = diffMembers(contacts, buddies);
                    Iterator it = diffs.iterator();
                    while (it.hasNext()) {
                    	SessionMember buddy = (SessionMember) it.next();
                    	if (buddy.getState() == 1) {
                    		buddy.setState(2);
                    		buddy.setLeaveTime(System.currentTimeMillis());
						}
                    	else if (buddy.getState() == 0) {
                    		buddy.setState(3);
                    		buddy.setDenyTime(System.currentTimeMillis());
						}
                    	
                    	updateBuddyState(buddy, true);
                    }
                }
            }
            
            session.setMembers(buddies);
            saveBuddies(buddies);
        }
	}
	
	/**
	 * Linear search by user id in the session's member list; false when the list is null or empty.
	 */
	public final boolean containsBuddy(TalkSession session, String userId) {
		ArrayList buddies = session.getMembers();
		if (buddies != null && !buddies.isEmpty()) {
			Iterator it = buddies.iterator();
			while (it.hasNext()) {
				SessionMember buddy = (SessionMember) it.next();
				if (userId.equals(buddy.getUserId())) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Scans the whole list without stopping, so with duplicate ids the last match is returned; a
	 * null or empty id gives null.
	 */
	public TalkSession findSessionById(String sessionId) {
		TalkSession ret = null;
		if (sessions != null && !sessions.isEmpty() 
				&& sessionId != null && !sessionId.isEmpty()) {
			Iterator it = sessions.iterator();
			while (it.hasNext()) {
				TalkSession session = (TalkSession) it.next();
				if (sessionId.equals(session.getSessionId())) {
					ret = session;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Matches either the session id or the command group id of the current talk.
	 */
	public boolean isCurrentTalkSession(String sessionId) {
		return (currentSession != null) && (currentSession.getSessionId().equals(sessionId) || currentSession.getCmdGroupId().equals(sessionId));
	}

	/**
	 * Returns null when the map is not loaded or has no entry for the id.
	 */
	public GroupModel getGroupModel(String groupId) {
		GroupModel ret = null;
		if (groupMap != null) {
			ret = (GroupModel) groupMap.get(groupId);
		}
		
		return ret;
	}

	/**
	 * A download for pendingGroupSession goes to handleSendGroupInviteResult. Otherwise the model
	 * is read from the database, cached unless the cached one is newer, and applied to the first
	 * matching case: current command group, current talk group, invite session, rejoined history
	 * session, then a session being joined.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleTalkGroupDownloadedEvent(TalkGroupDownloadedEvent event) {
		final long groupId = event.getGroupId();
		TZLog.i(TAG, "on talk group downloaded, id: " + event.getGroupId());
		
		if (pendingGroupSession != null && pendingGroupSession.getSessionId().equals(String.valueOf(event.getGroupId()))) {
			this.handleSendGroupInviteResult(event.getGroupUserCount());
			
			return;
		}
		
		MainLooperThread.getInstance().post(new Runnable() {
			
			@Override
			public void run() {
				final GroupModel model = TalkDbUtil.getGroupById(String.valueOf(groupId));
				if (model != null) {
					DTApplication.getInstance().executeInMainthread(new Runnable() {
						
						@Override
						public void run() {
							if (groupMap == null) {
								groupMap = new HashMap();
							}

							String modelKey = String.valueOf(model.getGroupId());
							if (groupMap.containsKey(modelKey)) {
								GroupModel original = (GroupModel) groupMap.get(modelKey);
								// An equal version replaces too: cached 3 and downloaded 3 keeps
								// the downloaded model.
								if (original.getGroupVersion() <= model.getGroupVersion()) {
									groupMap.put(String.valueOf(model.getGroupId()), model);
								}
							} else {
								groupMap.put(modelKey, model);
							}

							if (currentSession != null) {
								if (currentSession.getCmdGroupId().equals(modelKey)) {
									TZLog.i(TAG, "on download current talk cmd group " + modelKey);

									refreshGroupMembers(currentSession, model);
									EventBus.getDefault().post(new TalkRefreshMemberUIEvent());

									return;
								} else if (currentSession.getSessionId().equals(modelKey)) {
									TZLog.i(TAG, "on download current talk group " + modelKey);

									refreshJoinedMembers(model);
									return;
								}
							}

							// The invite session's members are filled from the downloaded command
							// group, and the invite session is cleared.
							if (inviteSession != null && inviteSession.getCmdGroupId().equals(String.valueOf(model.getGroupId()))) {
								if (inviteSession.getCmdGroupId().equals(String.valueOf(model.getGroupId()))) {
									TZLog.i(TAG, "on download invite talk cmd group " + inviteSession.getCmdGroupId());

									refreshGroupMembers(inviteSession, model);
									inviteSession = null;

									return;
								}
							} else {
								if (joinedHistorySession != null && joinedHistorySession.getCmdGroupId().equals(String.valueOf(model.getGroupId()))) {
									TZLog.i(TAG, "on download joined talk cmd group " + joinedHistorySession.getCmdGroupId());

									refreshGroupMembers(joinedHistorySession, model);
									joinTalkGroup(joinedHistorySession);
									joinedHistorySession = null;

									return;
								}
								
								// Closes the wait, marks the joining session's members found in
								// the downloaded group joined, and enters that session.
								if (joiningSession != null) {
									DTActivity activity = DTApplication.getInstance().getCurrentActivity();
									if (activity != null) {
										activity.dismissWaitingDialog();
									}
									
									TZLog.i(TAG, "on download accpet talk group " + model.getGroupId());

									markGroupMembersJoined(joiningSession, model);
									enterTalkSession(joiningSession);
									joiningSession = null;
								}
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * A talk group with members is rejoined from history; an empty one offers to send the group
	 * invitation instead, and pendingGroupSession stays set.
	 */
	public final void handleSendGroupInviteResult(int memberCount) {
		DTActivity activity = DTApplication.getInstance().getCurrentActivity();
		if (activity != null) {
			activity.dismissWaitingDialog();
		}

		if (memberCount > 0) {
			joinHistoryGroupTalk(pendingGroupSession);
			pendingGroupSession = null;
		} else {
			if (activity != null) {
				DialogUtil.showTalkSendGroupInvitationDialog(activity, pendingGroupSession);
			}
		}
	}
	
	/**
	 * True while the user's live voice is playing in the current talk.
	 */
	public boolean isSpeaking(String senderId) {
		return speakingUserIds.contains(senderId);
	}
	
	public boolean hasActiveSpeakers() {
		return !speakingUserIds.isEmpty();
	}
	
	/**
	 * True only when transmitting and the push-to-talk target id equals the current session id.
	 */
	public boolean isInPttTalk() {
		if (currentSession == null) {
			return false;
		}
		
		return PushToTalkManager.getInstance().isTalking() && currentSession.getSessionId().equals(String.valueOf(PushToTalkManager.getInstance().getCurrentUserIdLong()));
	}
	
	/**
	 * States 4, 5 and 6 count as ended for this check; 4 is also the state handleInviteMessage
	 * sets on receipt.
	 */
	public boolean isTalkEndedState(int state) {
		return state == 5 || state == 6 || state == 4;
	}
	
	public boolean isTalkActive() {
		return talkActive;
	}
	
	public void setTalkActive(boolean talkActive) {
		this.talkActive = talkActive;
	}
	
	/**
	 * Beep, invite and voice-received sounds use the chosen system ringtone position when the item
	 * exists, else a bundled sound; a resource id of 0 plays nothing.
	 */
	public void playTalkSound(TalkSoundType type) {
		int resourceId = 0;

		switch (type) {
			case TALK_SOUND_BEGIN_TALK:
				resourceId = R.raw.walkietalkie;
				break;

			case TALK_SOUND_BEEP:
				resourceId = R.raw.s4;
				if (beepItem != null) {
					resourceId = MoreNotificationRingtoneMgr.getSystemRingtoneRawRes(beepItem.audioResourceForNotification.mSystemAudioMetaData.position);
				}

				break;

			case TALK_SOUND_INVITE:
				resourceId = getInviteRingtone();

				break;

			case TALK_SOUND_VOICE_MESSAGE:
				resourceId = R.raw.s2;
				if (voiceReceivedItem != null) {
					resourceId = MoreNotificationRingtoneMgr.getSystemRingtoneRawRes(voiceReceivedItem.audioResourceForNotification.mSystemAudioMetaData.position);
				}

				break;

			case TALK_SOUND_VOICE_PLAY_END:
				resourceId = R.raw.s2;
				break;

			case TALK_SOUND_TALK_STOP:
				resourceId = R.raw.walkietalkie;
				break;

			default:
				break;
		}

		if (resourceId != 0) {
			DTAudioPlayerManager.getInstance().playSound(DTApplication.getInstance(), resourceId);
		}
	}
	
	/**
	 * Persists the item for slot 4, 5 or 6 under its key; other types are ignored.
	 */
	public void saveNotificationRingtone(int notificationType) {
		switch (notificationType) {
			case 4:
				saveRingtoneSetting("voice_received", voiceReceivedItem);
				break;
				
			case 5:
				saveRingtoneSetting("beep", beepItem);
				break;

			case 6:
				saveRingtoneSetting("invitation", inviteItem);
				break;

			default:
				break;
		}
	}
	
	/**
	 * Creates the item on first request for 4, 5 or 6; any other type returns voiceReceivedItem as
	 * it is, which can be null.
	 */
	public CustomNotificationItem getNotificationItemByType(int talkType) {
		CustomNotificationItem item = voiceReceivedItem;
		switch (talkType) {
			case 4:
				if (item == null) {
					voiceReceivedItem = createNotificationItem(4, "voice_received");
				}
				
				return voiceReceivedItem;

			case 5:
				if (beepItem == null) {
					beepItem = createNotificationItem(5, "beep");
				}
				
				return beepItem;

			case 6:
				if (inviteItem == null) {
					inviteItem = createNotificationItem(6, "invitation");
				}
				
				return inviteItem;

			default:
				return item;
		}
	}
	
	/**
	 * A custom ringtone stores its path and position -1; a system ringtone clears the path and
	 * stores its position, which getNotificationAudioResource reads back.
	 */
	public final void saveRingtoneSetting(String from, CustomNotificationItem item) {
    	AudioResourceForNotification audioResource = item.audioResourceForNotification;
    	if (audioResource.mAudioResourcesType == AudioResourceForNotification.AudioResourcesType.CustomRingtone) {
    		SharedPreferencesUtil.setTalkRingtonePath(from, audioResource.mCustomAudioMetaData.path);
    		SharedPreferencesUtil.setTalkRingtonePosition(from, -1);
    	} 
    	else {
    		SharedPreferencesUtil.setTalkRingtonePath(from, "");
    		SharedPreferencesUtil.setTalkRingtonePosition(from, audioResource.mSystemAudioMetaData.position);
    	}
    }
	
	/**
	 * Uses the bundled invite sound until inviteItem exists, then the raw resource for its system
	 * ringtone position.
	 */
	public int getInviteRingtone() {
		int resourceId = R.raw.invite;
		if (inviteItem != null) {
			resourceId = MoreNotificationRingtoneMgr.getSystemRingtoneRawRes(inviteItem.audioResourceForNotification.mSystemAudioMetaData.position);
		}
		
		return resourceId;
	}

	/**
	 * Zeroes the remaining play time and resets missed-voice state; nothing happens when no missed
	 * voice is set.
	 */
	public final void stopMissVoicePlayback() {
		if (currentMissVoice != null) {
			currentMissVoice.setRemainPlayingTime(0);
			currentMissVoice = null;
			missVoicePlaying = false;
		}
	}

	/**
	 * Drops a group locally: deletes it and its HD image info from the contact database, clears
	 * its image files, updates its conversation with 1 under the group name or default label, and
	 * removes it from groupMap, which must be non-null.
	 */
	public final void leaveTalkGroup(long groupId) {
	    ContactDbManager.deleteGroupAsync(groupId);
	    ContactDbManager.deleteHdImageInfoAsync(groupId);

	    HdImageManager.getInstance().clearAllHdImageFiles(groupId);
	    String groupIdString = String.valueOf(groupId);
	    GroupModel groupToLeave = (GroupModel) groupMap.get(groupIdString);
	    String groupName = "";
        if (groupToLeave != null) {
        	groupName = groupToLeave.getGroupName();
        }
        
        if (groupName == null || groupName.isEmpty()) {
        	groupName = DTApplication.getInstance().getString(R.string.talk_group_walkie_talkie);
        }
        
	    ConversationMgr.getInstance().updateIsValidByConId(groupId, groupName, 1);
	    groupMap.remove(groupIdString);
	}

	/**
	 * Presence status 1 for a speaking user mutes their live audio, removes them from the speakers
	 * and posts TalkStopTalkingByOfflineEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleUserPresenceChangedEvent(UserPresenceChangedEvent event) {
		String memberId = String.valueOf(event.getUserId());
		if (isSpeaking(memberId) && event.getStatus() == 1) {
			speakingUserIds.remove(memberId);
			PushToTalkManager.getInstance().muteUserRealtime(memberId);

			EventBus.getDefault().post(new TalkStopTalkingByOfflineEvent());
		}
	}
	
	/**
	 * Requires pendingInvite; files the invite as read under the pending session id so it appears
	 * in that conversation.
	 */
	public final void saveInviteMessage(DTMessage msg) {
		msg.setIsRead(1);
		msg.setConversationId(pendingInvite.getSessionId());
		msg.setConversationUserId(pendingInvite.getSessionId());
		
		ConversationMgr.getInstance().handleMessage(msg);
	}

	public boolean isVoiceFromCurrentTalk(DtVoiceMessage voiceMessage) {
		if (voiceMessage == null || currentSession == null) {
			return false;
		}
		
		return isUserInCurrentTalk(voiceMessage.getSenderId());
	}
	
	/**
	 * Group: any member with this id, whatever the state. One-to-one: the session id must equal
	 * the user id.
	 */
	public boolean isUserInCurrentTalk(String userId) {
		if (currentSession == null) {
			return false;
		}
		
		boolean isIn = false;
		if (currentSession.isGroup()) {
			ArrayList buddies = currentSession.getMembers();
			if (buddies == null || buddies.isEmpty()) {
				return false;
			}
			
			Iterator it = buddies.iterator();
			while (it.hasNext()) {
				SessionMember buddy = (SessionMember) it.next();
				if (buddy.getUserId().equals(userId)) {
					isIn = true;
					break;
				}
			}
		}
		else {
			isIn = currentSession.getSessionId().equals(userId);
			TZLog.d(TAG, "isUserInCurrentTalk 1 to 1 talk session id: " + currentSession.getSessionId() + ", user id: " + userId + ", is in talk: " + isIn);
		}
		
		return isIn;
	}
	
	/**
	 * Like isUserInCurrentTalk but requires state 1; for one-to-one the first member's state is
	 * used.
	 */
	public boolean isUserJoinedInCurrentTalk(String userId) {
		if (currentSession == null) {
			return false;
		}
		
		boolean isJoined = false;
		ArrayList buddies = currentSession.getMembers();
		if (currentSession.isGroup()) {
			if (buddies == null || buddies.isEmpty()) {
				return false;
			}

			Iterator it = buddies.iterator();
			while (it.hasNext()) {
				SessionMember buddy = (SessionMember) it.next();
				if (buddy.getUserId().equals(userId) && buddy.getState() == 1) {
					isJoined = true;
					break;
				}
			}
		}
		else {
			if (currentSession.getSessionId().equals(userId)) {
				if (buddies != null && !buddies.isEmpty()) {
					SessionMember buddy = (SessionMember)buddies.get(0);
					if (buddy.getState() == 1) {
						isJoined = true;
					}
				}
			}
		}
		
		return isJoined;
	}
	
	/**
	 * True when any member is invited (0) or joined (1), or, in one-to-one talks, has left (2).
	 */
	public boolean hasJoinedBuddy() {
		if (currentSession == null) {
			return false;
		}
		
		ArrayList buddies = currentSession.getMembers();
		if (buddies != null && !buddies.isEmpty()) {
			Iterator it = buddies.iterator();
			while (it.hasNext()) {
                SessionMember buddy = (SessionMember) it.next();
                if (buddy.getState() == 0
                        || buddy.getState() == 1
                        || (buddy.getState() == 2 && !currentSession.isGroup())) {
                    return true;
                }
			}
		}
		
		return false;
	}

	/**
	 * The call and chat callbacks of the listener interface have no effect here.
	 */
	@Override
	public void onCallConnected() {
		
	}

	@Override
	public void onCallEnded() {

	}

	@Override
	public void onCallTimeUpdate(int seconds) {
		
	}

	@Override
	public void onChatDataSetChanged() {
		
	}

	@Override
	public void onMultipleUsersStartListeing(int silentInterval) {
		
	}

	@Override
	public void onPromptUserReachedTheLimitOfPlayingVoiceMessageCount() {
		
	}
	
	@Override
	public void onPttRecordingStart() {
		
	}

	/**
	 * Forwards to the UI listener whether or not the recording was cancelled.
	 */
	@Override
	public void onPttRecordingStop(boolean isCanceled) {
		if (listener != null) {
			listener.onTalkStopped();
		}
	}

	@Override
	public void onPttRecordingTimeUpdate(int max) {
		TZLog.d(TAG, "onPttRecordingTimeUpdate seconds: " + max);
		
		if (listener != null) {
			listener.onTimeUpdate(max);
		}
	}

	@Override
	public void onPttRecrodingVolumeUpdate(int volume) {
		TZLog.d(TAG, "onPttRecrodingVolumeUpdate volume: " + volume);
		
		if (listener != null) {
			listener.onVolumeUpdate(volume);
		}
	}

	@Override
	public void onPttVoiceMessageCreate(DtVoiceMessage voiceMessage) {
		
	}

	/**
	 * Only voices from other users reload the missed voices of the current session.
	 */
	@Override
	public void onPttVoiceMessageDataPrepared(DtVoiceMessage voiceMessage) {
		if (voiceMessage == null || voiceMessage.getSenderId().equals(DtAppInfo.getInstance().getUserIdValue())) {
			return;
		}
		
		loadMissVoiceMessages();
	}

	@Override
	public void onSwitchToPushToTalkMode() {
		
	}

	@Override
	public void onUserEndListeing() {
		
	}

	@Override
	public void onUserStartListeing(String uid) {
		
	}

	@Override
	public void onVociePlayerUnmuted(String msgId, String senderId) {
		
	}

	@Override
	public void onVoiceMessageAudioRouteChanged(String msgId, String senderId) {
		
	}

	@Override
	public void onVoiceMessageEnded(String sessionId, String senderId, int state) {
		
	}

	@Override
	public void onVoicePlayerMuted(String msgId, String senderId) {
		
	}

	@Override
	public void onVoicePlayerPaused(String msgId, String senderId) {
		
	}

	/**
	 * Keeps the remaining time of the missed voice current and forwards every update to the
	 * listener.
	 */
	@Override
	public void onVoicePlayerRemainPlayTimeChanged(int remainTime, String msgId, String senderId) {
		if (currentMissVoice != null && msgId.equals(currentMissVoice.getMsgId()) && senderId.equals(currentMissVoice.getSenderId())) {
            currentMissVoice.setRemainPlayingTime(remainTime);
        }

		if (listener != null) {
			listener.onMissVoicePlayed(remainTime, msgId, senderId);
		}
	}

	@Override
	public void onVoicePlayerResumed(String msgId, String senderId) {
		
	}

	/**
	 * Missed-voice playback is ignored here; a live voice from a member of the current talk adds
	 * the sender to speakingUserIds once and notifies the listener.
	 */
	@Override
	public void onVoicePlayerStarted(String msgId, String senderId) {
		if (currentMissVoice != null && msgId.equals(currentMissVoice.getMsgId()) && senderId.equals(currentMissVoice.getSenderId())) {
			TZLog.i(TAG, "onVoicePlayerStarted is playing miss voice message now, msgId: " + msgId + ", senderId: " + senderId);

			return;
		}
		
		if (currentSession != null) {
			TZLog.d(TAG, "onVoicePlayerStarted talk session: " + currentSession.getSessionId());
			
			if (currentSession.isGroup()) {
				if (!isUserInCurrentTalk(senderId)) {
					TZLog.e(TAG, "onVoicePlayerStarted the voice sender: " + senderId + " is not in talk " + currentSession.getSessionId());

					return;
				}
			} else {
				if (!currentSession.getSessionId().equals(senderId)) {
					TZLog.e(TAG, "onVoicePlayerStarted the voice sender: " + senderId + " is not in talk " + currentSession.getSessionId());

					return;
				}
			}
			
			if (!speakingUserIds.contains(senderId)) {
				speakingUserIds.add(senderId);
			}
			
			if (listener != null) {
                listener.onVoicePlayerStarted(msgId, senderId);
            }
		}
	}

	/**
	 * A finished missed voice, in foreground and while not transmitting, is removed and the next
	 * one played; otherwise playback resets and TalkResetMissVoiceEvent is posted. A live voice of
	 * the current talk removes its speaker.
	 */
	@Override
	public void onVoicePlayerStoped(String msgId, String senderId) {
		if (currentMissVoice != null && msgId.equals(currentMissVoice.getMsgId()) && senderId.equals(currentMissVoice.getSenderId())) {
			TZLog.i(TAG, "onVoicePlayerStoped is playing miss voice message now, msgId: " + msgId + ", senderId: " + senderId);

			if (!DTApplication.getInstance().isAppInBackground() && !pttTalking) {
				removePlayedMissVoice(currentMissVoice);
				
				if (listener != null) {
                    listener.onSpeakerUpdated(senderId);
                }

                playNextMissVoiceMessage();
                return;
			}
			
			stopMissVoicePlayback();
			EventBus.getDefault().post(new TalkResetMissVoiceEvent());

			return;
		}
		
		if (currentSession != null) {
			TZLog.d(TAG, "onVoicePlayerStoped talk session: " + senderId);
			if (currentSession.isGroup()) {
				if (!isUserInCurrentTalk(senderId)) {
					TZLog.e(TAG, "onVoicePlayerStoped the voice sender: " + senderId + " is not in talk " + currentSession.getSessionId());

					return;
				}
			} else {
				if (!currentSession.getSessionId().equals(senderId)) {
					TZLog.e(TAG, "onVoicePlayerStoped the voice sender: " + senderId + " is not in talk " + currentSession.getSessionId());

					return;
				}
			}
			
			speakingUserIds.remove(senderId);
			if (listener != null) {
				listener.onSpeakerUpdated(senderId);
			}

			// Starts the next queued background voice, then cancels the pending notification.
			if (queuedVoiceMessages != null && !queuedVoiceMessages.isEmpty()) {
				onPlayRemindRecord((DtVoiceMessage) queuedVoiceMessages.pop());
			}

			if (pendingNotificationMessage != null) {
				ToolsForNotification.cancelNotificationMessage(pendingNotificationMessage);
			}
		}
	}
}
