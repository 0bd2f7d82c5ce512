// Stand-in for the JNI surface of the native core libtzim: connects and logs in at once on this machine and answers each request through the code's callbacks with what ServerStandIn builds.
package me.syvovik.app.im.tp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Stream;

import me.core.app.im.datatype.DTActivationCmd;
import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.datatype.DTOrderPrivateNumberCmd;
import me.core.app.im.datatype.DTRegisterCmd;
import me.core.app.im.datatype.DTUploadMyProfileCmd;
import me.core.app.im.manager.NetworkQualityMonitor;
import me.syvovik.app.im.cdn.TZContentUploaderForJNI;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTAdRewardResponse;
import me.syvovik.app.im.datatype.DTAddGroupResponse;
import me.syvovik.app.im.datatype.DTAddToFriendListResponse;
import me.syvovik.app.im.datatype.DTBuyUserCallRecordingResponse;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTCommonRestCallResponse;
import me.syvovik.app.im.datatype.DTDeactivResponse;
import me.syvovik.app.im.datatype.DTDelGroupResponse;
import me.syvovik.app.im.datatype.DTDeleteCallRecordingResponse;
import me.syvovik.app.im.datatype.DTDeleteFriendsResponse;
import me.syvovik.app.im.datatype.DTDeleteMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadGroupResponse;
import me.syvovik.app.im.datatype.DTDownloadHeadImgResponse;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.datatype.DTFindNearbyFriendsResponse;
import me.syvovik.app.im.datatype.DTFindNearbyUsersResponse;
import me.syvovik.app.im.datatype.DTForwardCallRecordingResponse;
import me.syvovik.app.im.datatype.DTGetAdListResponse;
import me.syvovik.app.im.datatype.DTGetAppFeatureListResponse;
import me.syvovik.app.im.datatype.DTGetAutoLaunchOfferListResponse;
import me.syvovik.app.im.datatype.DTGetBlockUserListResponse;
import me.syvovik.app.im.datatype.DTGetConfigPropertyListResponse;
import me.syvovik.app.im.datatype.DTGetConfigVersionCodeListResponse;
import me.syvovik.app.im.datatype.DTGetCouponListResponse;
import me.syvovik.app.im.datatype.DTGetDailyCheckinUserInfoResponse;
import me.syvovik.app.im.datatype.DTGetDeviceAppVersionOfUsersResponse;
import me.syvovik.app.im.datatype.DTGetDeviceListResponse;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.DTGetElraniaProductListResponse;
import me.syvovik.app.im.datatype.DTGetFollowListInfoResponse;
import me.syvovik.app.im.datatype.DTGetGroupOwnerResponse;
import me.syvovik.app.im.datatype.DTGetInviteLinkResponse;
import me.syvovik.app.im.datatype.DTGetMyBalanceResponse;
import me.syvovik.app.im.datatype.DTGetNameListForCheckCompletedOfferResponse;
import me.syvovik.app.im.datatype.DTGetOfferNameListResponse;
import me.syvovik.app.im.datatype.DTGetPrivateNumberListResponse;
import me.syvovik.app.im.datatype.DTGetSMSGatewayResponse;
import me.syvovik.app.im.datatype.DTGetUserCallRecordingsResponse;
import me.syvovik.app.im.datatype.DTGetVirtualProductListResponse;
import me.syvovik.app.im.datatype.DTGetWebOfflineMessageResponse;
import me.syvovik.app.im.datatype.DTGiftSendResponse;
import me.syvovik.app.im.datatype.DTLoginResponse;
import me.syvovik.app.im.datatype.DTOrderPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTOrderVoicemailResponse;
import me.syvovik.app.im.datatype.DTPrepareLocalCallInfoResponse;
import me.syvovik.app.im.datatype.DTPstnCallRequestResponse;
import me.syvovik.app.im.datatype.DTQueryBindedEmailResponse;
import me.syvovik.app.im.datatype.DTQueryCallerNumberResponse;
import me.syvovik.app.im.datatype.DTQueryEmailValidatedResponse;
import me.syvovik.app.im.datatype.DTQueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.DTQueryRegistedPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTQuerySocialContactsResponse;
import me.syvovik.app.im.datatype.DTQuerySystemContactsResponse;
import me.syvovik.app.im.datatype.DTQuitGroupResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRegisterResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRequestElraniaIDResponse;
import me.syvovik.app.im.datatype.DTRequestFriendListResponse;
import me.syvovik.app.im.datatype.DTRequestFriendsPresenceResponse;
import me.syvovik.app.im.datatype.DTRequestNXXListResponse;
import me.syvovik.app.im.datatype.DTRequestPrivateNumberResponse;
import me.syvovik.app.im.datatype.DTRequestSpecialNumberListResponse;
import me.syvovik.app.im.datatype.DTResignCallRecordingURLResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.DTSearchUserResponse;
import me.syvovik.app.im.datatype.DTSetupBuddyPairResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupNameResponse;
import me.syvovik.app.im.datatype.DTUpdateGroupUsersResponse;
import me.syvovik.app.im.datatype.DTUpdateMyHeadImgResponse;
import me.syvovik.app.im.datatype.DTUpdateSocialContactsResponse;
import me.syvovik.app.im.datatype.DTUpdateSystemContactsResponse;
import me.syvovik.app.im.datatype.DTUploadLocalSuperOfferwallListResponse;
import me.syvovik.app.im.datatype.DTUploadMyProfileResponse;
import me.syvovik.app.im.datatype.DTValidateInviteBonusResponse;
import me.syvovik.app.im.datatype.DtPstnCallDeleteRecordResponse;
import me.syvovik.app.im.datatype.DtWebMessage;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.datatype.message.DTGroupBaseMessage;
import me.syvovik.app.im.datatype.message.DTMessage;

public class TpClientForJNI {
	public static final TpClientForJNI INSTANCE = new TpClientForJNI();
	public static long mPtr;
	public Context applicationContext;

	private static final List<NativeCallback> callbacks = new CopyOnWriteArrayList<>();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	private static final AtomicLong messageIds = new AtomicLong(System.currentTimeMillis());
	private static volatile boolean connecting;
	static long loggedInUserId;
	private static boolean secureSocket, antiDpi, mcsRudp;

	/** Every callback the core reports through; each method is one kind of answer or indication. */
	public interface NativeCallback {
		default void onActivateEmailLaterResponse(DTRestCallBase response) {}
		default void onActivateEmailReplaceResponse(DTRestCallBase response) {}
		default void onActivateEmailResponse(DTActivationResponse response) {}
		default void onActivatePasswordResponse(DTActivationResponse response) {}
		default void onActivatePhoneNumberResponse(DTRestCallBase response) {}
		default void onActivatePrimaryPhoneNumberResponse(DTRestCallBase response) {}
		default void onActivateReplacePrimaryPhoneNumberResponse(DTRestCallBase response) {}
		default void onActivationAccountKitResponse(DTActivateAccountKitResponse response) {}
		default void onActivationFacebookResponse(DTActivateFacebookResponse response) {}
		default void onActivationResponse(DTActivationResponse response) {}
		default void onActivationWeChatResponse(DTActivateWeChatResponse response) {}
		default void onAddGroupResponse(DTAddGroupResponse response) {}
		default void onAddToFriendListResponse(DTAddToFriendListResponse response) {}
		default void onApplyPstnCallResponse(DTPstnCallRequestResponse response) {}
		default void onBindEmailWithFacebookResponse(DTRestCallBase resp) {}
		default void onBindSocialAccountResponse(DTRestCallBase response) {}
		default void onBuyUserCallRecordingResponse(DTBuyUserCallRecordingResponse response) {}
		default void onChangeFriendNickname(DTRestCallBase response) {}
		default void onCheckNumberStatusResponse(DTRestCallBase response) {}
		default void onChooseDialInNumberResponse(DTRestCallBase response) {}
		default void onClaimMissingCredit(DTRestCallBase response) {}
		default void onClientConnected(long server_time, int middleware_seq_number, long clientheartbeat_time, int heartbeat_interval, String mid, int network_type) {}
		default void onClientDisconnected(int reasonCode) {}
		default void onContentObjectCreate(int commandId, long mediaId) {}
		default void onContentObjectDelete(int commandId, long mediaId) {}
		default void onDeactiveResponse(DTDeactivResponse response) {}
		default void onDelWebOfflineMessage(DTRestCallBase response) {}
		default void onDeleteCallRecordingResponse(DTDeleteCallRecordingResponse response) {}
		default void onDeleteContactResponse(DTRestCallBase response) {}
		default void onDeleteFriendListResponse(DTRestCallBase response) {}
		default void onDeleteFriendRelationship(DTRestCallBase response) {}
		default void onDeleteFriendsResponse(DTDeleteFriendsResponse response) {}
		default void onDeleteGroupResponse(DTDelGroupResponse response) {}
		default void onDeleteMyHeadImageResponse(DTDeleteMyHeadImgResponse response) {}
		default void onDeletePstnCallRecordResponse(DtPstnCallDeleteRecordResponse response) {}
		default void onDeviceActivation(String platform, String email, long userId) {}
		default void onDeviceBindSocial(long userId, int socialType, long socialId, boolean bindFlag) {}
		default void onDeviceDeActive(String key, String versionString, int priority) {}
		default void onDevicePresenceChanged(long uid, String key, int priority, int validityTimer) {}
		default void onDownloadGroupResponse(DTDownloadGroupResponse response) {}
		default void onDownloadHeadImgCmdResponse(DTDownloadHeadImgResponse response) {}
		default void onDownloadProfileResponse(DTDownloadProfileResponse response) {}
		default void onFindNearbyFriendsResponse(DTFindNearbyFriendsResponse response) {}
		default void onFindNearbyUsersResponse(DTFindNearbyUsersResponse response) {}
		default void onFollowerListIndication(short currentFansCount, short totalFansCount, short offset, int userId) {}
		default void onForwardCallRecordingResponse(DTForwardCallRecordingResponse response) {}
		default void onFriendActivation(long friendUserId, String key, String email, boolean bActive) {}
		default void onFriendBindSocial(long userId, long friendUserId, int socialType, String key, boolean bindFlag) {}
		default void onGetAdListResponse(DTGetAdListResponse response) {}
		default void onGetAppFeatureListResponse(DTGetAppFeatureListResponse response) {}
		default void onGetAutoLaunchOfferList(DTGetAutoLaunchOfferListResponse response) {}
		default void onGetBlockUserList(DTGetBlockUserListResponse response) {}
		default void onGetConfigPropertyListResponse(DTGetConfigPropertyListResponse response) {}
		default void onGetConfigVersionCodeListResponse(DTGetConfigVersionCodeListResponse response) {}
		default void onGetCouponListResponse(DTGetCouponListResponse response) {}
		default void onGetDailyCheckinUserInfoResponse(DTGetDailyCheckinUserInfoResponse response) {}
		default void onGetDeviceAppVersionOfUsersResponse(DTGetDeviceAppVersionOfUsersResponse response) {}
		default void onGetDeviceListResponse(DTGetDeviceListResponse response) {}
		default void onGetDoDailyCheckinResponse(DTGetDoDailyCheckinResponse response) {}
		default void onGetElraniaProductListResponse(DTGetElraniaProductListResponse response) {}
		default void onGetFollowListInfoResponse(DTGetFollowListInfoResponse response) {}
		default void onGetGroupOwnerResponse(DTGetGroupOwnerResponse response) {}
		default void onGetInviteLinkResponse(DTGetInviteLinkResponse response) {}
		default void onGetMyBalanceResponse(DTGetMyBalanceResponse response) {}
		default void onGetNameListForCheckCompletedOfferResponse(DTGetNameListForCheckCompletedOfferResponse response) {}
		default void onGetOfferNameListResponse(DTGetOfferNameListResponse response) {}
		default void onGetPrivateNumberListResponse(DTGetPrivateNumberListResponse response) {}
		default void onGetSMSGatewayResponse(DTGetSMSGatewayResponse response) {}
		default void onGetUserCallRecordingsResponse(DTGetUserCallRecordingsResponse response) {}
		default void onGetVirtualProductListResponse(DTGetVirtualProductListResponse response) {}
		default void onGetWebOfflineMessage(DTGetWebOfflineMessageResponse response) {}
		default void onGiftSendResponse(DTGiftSendResponse response) {}
		default void onGroupChangeIndication(long gid, int clientIndication) {}
		default void onLockSelectedNumberResponse(DTRestCallBase response) {}
		default void onLoginResponse(DTLoginResponse response) {}
		default void onMessageDeliverAckConfirm(long messageId, boolean delivered) {}
		default void onMessageIn(DTMessage message) {}
		default void onOrderPrivateNumberResponse(DTOrderPrivateNumberResponse response) {}
		default void onOrderVoicemailResponse(DTOrderVoicemailResponse response) {}
		default void onPingRespond(int userId, int cookie, String timeZone, int userStatus, String powerStatus) {}
		default void onPostMyPositonResponse(DTRestCallBase response) {}
		default void onPrepareLocalCallInfoResponse(DTPrepareLocalCallInfoResponse response) {}
		default void onPrivateNumberSettingResponse(DTRestCallBase response) {}
		default void onQueryBindedEmailResponse(DTQueryBindedEmailResponse response) {}
		default void onQueryCallerNumberResponse(DTQueryCallerNumberResponse response) {}
		default void onQueryEmailValidatedResponse(DTQueryEmailValidatedResponse response) {}
		default void onQueryPSTNCallRecordResponse(DTQueryPSTNCallRecordResponse response) {}
		default void onQueryRegistedPhoneNumberResponse(DTQueryRegistedPhoneNumberResponse resp) {}
		default void onQuerySocialContactsResponse(DTQuerySocialContactsResponse resp) {}
		default void onQuerySystemContactsResponse(DTQuerySystemContactsResponse resp) {}
		default void onQuitGroupResponse(DTQuitGroupResponse resp) {}
		default void onRegisterEmailLaterResponse(DTRestCallBase resp) {}
		default void onRegisterEmailReplaceResponse(DTRestCallBase resp) {}
		default void onRegisterEmailResponse(DTRestCallBase resp) {}
		default void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse resp) {}
		default void onRegisterPrimaryPhoneNumberResponse(DTRegisterPhoneNumberResponse resp) {}
		default void onRegisterPushToken(DTRestCallBase resp) {}
		default void onRegisterResponse(DTRegisterResponse resp) {}
		default void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse resp) {}
		default void onReportVoiceEngineErrorInfo(int errorType, String errorInfo) {}
		default void onRequestAllFriendsPresnece(DTRequestFriendsPresenceResponse resp) {}
		default void onRequestDialInNumberResponse(DTRequestDialInNumberResponse resp) {}
		default void onRequestElraniaIDResponse(DTRequestElraniaIDResponse resp) {}
		default void onRequestFriendListResponse(DTRequestFriendListResponse resp) {}
		default void onRequestNXXList(DTRequestNXXListResponse resp) {}
		default void onRequestPrivateNumberResponse(DTRequestPrivateNumberResponse resp) {}
		default void onRequestSpecialNumberList(DTRequestSpecialNumberListResponse resp) {}
		default void onResignCallRecordURLResponse(DTResignCallRecordingURLResponse response) {}
		default void onRestCallResponse(int actionType, DTRestCallBase resp) {}
		default void onRewardAd(DTAdRewardResponse adReward) {}
		default void onSearchUserResponse(DTSearchUserResponse resp) {}
		default void onSendEmailInviteResponse(DTRestCallBase resp) {}
		default void onSendToInviteeResponse(DTRestCallBase resp) {}
		default void onSetPushNotificationSettingResponse(DTRestCallBase resp) {}
		default void onSetupBuddyPairResponse(DTSetupBuddyPairResponse resp) {}
		default void onShareElraniaToSocial(DTRestCallBase resp) {}
		default void onSystemContactUpdateResponse(DTUpdateSystemContactsResponse resp) {}
		default void onUDPPingConfirm(int callType, int duration, long timeSinceStartup, long timeSinceReboot) {}
		default void onUnregisterEmailResponse(DTRestCallBase resp) {}
		default void onUnregisterSecondPhoneNumberResponse(DTRestCallBase resp) {}
		default void onUpdateContactNameResponse(DTRestCallBase resp) {}
		default void onUpdateDeviceAppVerionResponse(DTRestCallBase resp) {}
		default void onUpdateFriendNameResponse(DTRestCallBase resp) {}
		default void onUpdateGroupNameResponse(DTUpdateGroupNameResponse response) {}
		default void onUpdateGroupUsersResponse(DTUpdateGroupUsersResponse response) {}
		default void onUpdateMyHeadImgResponse(DTUpdateMyHeadImgResponse response) {}
		default void onUpdateMyNotificationSettingResponse(DTRestCallBase response) {}
		default void onUpdateSocialContactsResponse(DTUpdateSocialContactsResponse response) {}
		default void onUploadClickedOfferResponse(DTRestCallBase response) {}
		default void onUploadCompletedOffersResponse(DTRestCallBase response) {}
		default void onUploadContactData(DTRestCallBase response) {}
		default void onUploadLocalSuperOfferwallListResponse(DTUploadLocalSuperOfferwallListResponse response) {}
		default void onUploadMyProfileResponse(DTUploadMyProfileResponse response) {}
		default void onUserPresenceChanged(long requestID, int result, String resultString) {}
		default void onValidateInviteBonusResponse(DTValidateInviteBonusResponse response) {}
		default void onWebNotificationMessageIn(DtWebMessage msg) {}
	}

	public interface TpClientCallback extends NativeCallback {
	}

	public abstract static class ResponseListener implements NativeCallback {
	}

	public static void setContext(Context context) {
		INSTANCE.applicationContext = context;
	}

	public static long nativeInit() {
		mPtr = System.identityHashCode(INSTANCE) | 1L;
		return mPtr;
	}

	public static long getmPtr() {
		return mPtr;
	}

	public static void nativeSetCurrentVersion(short major, short minor, short build) {
	}

	public static void nativeHeartbeat(long ptr) {
	}

	public static void nativeDestroy() {
	}

	public void addNativeCallback(NativeCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	/** Names the server of ServerStandIn's setting at once. */
	public PingResult nativePing(long ptr, long timeoutMillis, String lastHost, int lastPort) {
		return new PingResult(0, ServerStandIn.host(), ServerStandIn.port());
	}

	/** The connection here is to this machine, so a network change leaves it as it is. */
	public void onNetworkChange(long ptr) {
	}

	public static boolean nativeIsConnecting(long ptr) {
		return connecting;
	}

	/** Connects at once: the connected callback follows on the main looper with result 0. */
	public static boolean nativeConnect(long ptr, String host, int port, int flags) {
		connecting = true;
		final long userId = prefs().getLong("userId", 0);
		post(cb -> cb.onClientConnected(userId, 0, 0L, 0, null, 0));
		mainHandler.post(() -> connecting = false);
		return true;
	}

	public static void nativeDisconnect(long ptr) {
		connecting = false;
		loggedInUserId = 0;
	}

	/** Hands the request to the server stand-in and reports its answer as the core would. */
	public static void nativeRestCall(long ptr, int type, Object cmd) {
		SharedPreferences core = prefs();
		long userId = core.getLong("userId", 0);
		final DTRestCallBase resp = ServerStandIn.answer(INSTANCE.applicationContext, type, cmd, userId,
				core.getString("token", ""), nativeGetDeviceId(ptr));
		if (resp == null) {
			return;
		}
		if (cmd instanceof DTRestCallBase) {
			resp.setCommandTag(((DTRestCallBase) cmd).getCommandTag());
			resp.setCommandCookie(((DTRestCallBase) cmd).getCommandCookie());
		}
		for (ServerStandIn.Part part : ServerStandIn.PARTS) {
			Consumer<NativeCallback> callback = part.callback(type, resp);
			if (callback != null) {
				post(callback);
				return;
			}
		}
		switch (type) {
		case 256:
		case 776:
			post(cb -> cb.onRegisterResponse((DTRegisterResponse) resp));
			break;
		case 257:
		case 777:
		case 565:
			DTActivationResponse activation = (DTActivationResponse) resp;
			if (activation.getErrCode() == 0) {
				core.edit().putLong("userId", activation.userID)
						.putString("token", ServerStandIn.token(INSTANCE.applicationContext, activation.userID)).apply();
			}
			post(cb -> {
				if (type == 565) {
					cb.onActivatePasswordResponse(activation);
				} else {
					cb.onActivationResponse(activation);
				}
			});
			break;
		case 258:
			loggedInUserId = resp.getErrCode() == 0 ? userId : 0;
			post(cb -> cb.onLoginResponse((DTLoginResponse) resp));
			break;
		case 274:
			post(cb -> cb.onUploadMyProfileResponse((DTUploadMyProfileResponse) resp));
			break;
		case 276:
			post(cb -> cb.onDownloadProfileResponse((DTDownloadProfileResponse) resp));
			break;
		case 2050:
			post(cb -> cb.onOrderPrivateNumberResponse((DTOrderPrivateNumberResponse) resp));
			break;
		case 2051:
			post(cb -> cb.onGetPrivateNumberListResponse((DTGetPrivateNumberListResponse) resp));
			break;
		default:
			post(cb -> cb.onRestCallResponse(type, resp));
		}
	}

	/** The server takes the message; its acknowledgement follows. */
	public static void nativeSendMessage(long ptr, DTMessage message) {
		if (message.getMsgId() == null) {
			message.setMsgId(String.valueOf(nativeAllocMessageId(ptr)));
		}
		ServerStandIn.deliver(INSTANCE.applicationContext, message, prefs().getLong("userId", 0));
		ServerCalls.gateway(INSTANCE.applicationContext, message);
		final long messageId = Long.parseLong(message.getMsgId());
		post(cb -> cb.onMessageDeliverAckConfirm(messageId, true));
		DTMessage result = ServerMessages.sms(INSTANCE.applicationContext, message, prefs().getLong("userId", 0));
		if (result != null) {
			post(cb -> cb.onMessageIn(result));
		}
	}

	/** A group-service request: the server takes it as any message, then the group service's ack follows. */
	public static void nativeSendSMSGroupMessage(long ptr, DTGroupBaseMessage message) {
		nativeSendMessage(ptr, message);
		DTMessage ack = ServerMessages.group(INSTANCE.applicationContext, message, prefs().getLong("userId", 0));
		if (ack != null) {
			post(cb -> cb.onMessageIn(ack));
		}
	}

	public static void nativeSendMessageToGroupExceptUser(long ptr, DTMessage message, long userId) {
		nativeSendMessage(ptr, message);
	}

	public static void nativeSendMessageToGroupTargetUser(long ptr, DTMessage message, long userId) {
		nativeSendMessage(ptr, message);
	}

	public static void nativeSendMsgToFollowers(long ptr, DTMessage message) {
		nativeSendMessage(ptr, message);
	}

	public static void nativeSendActivateMsgToFristFollowers(long ptr, DTMessage message) {
		nativeSendMessage(ptr, message);
	}

	public static void nativeSendEmailActivateMsgToFollowers(long ptr, DTMessage message) {
		nativeSendMessage(ptr, message);
	}

	public static void nativeSendSecondNumActivateMsgToFollowers(long ptr, DTMessage message) {
		nativeSendMessage(ptr, message);
	}

	/** Hands on the messages the server holds for the logged-in user. */
	public static void nativeRequestAllOfflineMessage(long ptr) {
		for (DTMessage message : ServerStandIn.takeMessages(INSTANCE.applicationContext, loggedInUserId)) {
			post(cb -> cb.onMessageIn(message));
		}
	}

	public static void nativeSetMyInfo(long ptr, String displayName, String headPhotoURL, String userStatus, long birthday) {
		ServerStandIn.setMyInfo(INSTANCE.applicationContext, prefs().getLong("userId", 0), displayName, headPhotoURL, userStatus, birthday);
	}

	public static String nativeGetLoginToken(long ptr) {
		return prefs().getString("token", "");
	}

	/** Made once per install and kept in the core's preferences. */
	public static String nativeGetDeviceId(long ptr) {
		SharedPreferences core = prefs();
		String deviceId = core.getString("deviceId", "");
		if (deviceId.isEmpty()) {
			deviceId = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
			core.edit().putString("deviceId", deviceId).apply();
		}
		return deviceId;
	}

	public static String nativeGetNetworkID(long ptr) {
		return nativeGetBuildType() == 1 ? "DN1" : "PN1";
	}

	public static String nativeGetXipAddress(long ptr) {
		return ServerStandIn.clientIp();
	}

	public static int nativeGetBuildType() {
		return 0;
	}

	public static int nativeGetConnectedEdgeZoneID(long ptr) {
		return 0;
	}

	public static long nativeAllocMessageId(long ptr) {
		return messageIds.incrementAndGet();
	}

	public static long nativeAllocTrackCode(long ptr, int count) {
		return messageIds.getAndAdd(count) + 1;
	}

	/** No key to sign with: the url goes out as given. */
	public static String nativeGetSignedUrl(long ptr, String method, String url, String expire) {
		return url;
	}

	/** A content object (the media of a voice message) gets its id at once; the first argument is the caller's cookie. */
	public static boolean nativeCreateContentObject(long ptr, int urlType, int tranType, int requestVersion) {
		final long mediaId = messageIds.incrementAndGet();
		post(cb -> cb.onContentObjectCreate(urlType, mediaId));
		return true;
	}

	// Content objects are not kept, so none is deleted.
	public static boolean nativeDeleteContentObject(long ptr, long contentHandle) {
		return false;
	}

	/** The objects of the storage space whose keys begin with the prefix, in key order; null without a space. */
	public static BackupFileInfo[] nativeCreateListRequest(long ptr, String userId, String spaceUrl, String prefix) {
		if (spaceUrl == null || spaceUrl.isEmpty()) {
			return null;
		}
		Path space = TZContentUploaderForJNI.storageFile(spaceUrl, "").toPath();
		List<BackupFileInfo> infos = new ArrayList<>();
		try (Stream<Path> files = Files.walk(space.resolve(prefix))) {
			files.filter(Files::isRegularFile).sorted().forEach(file -> {
				BackupFileInfo info = new BackupFileInfo();
				info.key = space.relativize(file).toString();
				info.size = (int) file.toFile().length();
				info.lastModified = String.valueOf(file.toFile().lastModified());
				infos.add(info);
			});
		} catch (IOException e) {
			// nothing stored under the prefix
		}
		return infos.toArray(new BackupFileInfo[0]);
	}

	/** A user's storage space on the server of the setting. */
	public static String nativeCreateStorageSpaceRootUrl(long ptr, String userId) {
		return "https://" + ServerStandIn.host() + "/space/" + userId + "/";
	}

	/** Deletes the objects of the storage space whose keys begin with the prefix. */
	public static boolean nativeDeleteStorageFiles(long ptr, String userId, String spaceUrl, String prefix) {
		if (spaceUrl == null || spaceUrl.isEmpty()) {
			return false;
		}
		File target = TZContentUploaderForJNI.storageFile(spaceUrl, prefix);
		try (Stream<Path> files = Files.walk(target.toPath())) {
			files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
		} catch (IOException e) {
			// nothing stored under the prefix
		}
		return !target.exists();
	}

	public static int nativeSetCallInfo(String logPath, int audioMode, int sampleRate, int staticNoiseLimit) {
		return 0;
	}

	/** The server on this machine echoes each network-test ping (its sequence number comes as port) at once, through the monitor's callback. */
	public static void nativeSendUDPPingRequest(long ptr, String ip, int port) {
		long sent = System.currentTimeMillis();
		NetworkQualityMonitor.getInstance().onPingConfirm(port, sent, System.currentTimeMillis());
	}

	public static void nativeEnableSpeaker(long ptr, boolean enable) {
	}

	public static void nativeHandleAppEnterBackground(long ptr) {
	}

	public static void nativeHandleAppEnterForeground(long ptr) {
	}

	public static void nativeSetDataUsageMonitorNetworkType(long ptr, int type) {
	}

	public static void nativeSetLogPath(String logPath) {
	}

	public static void nativeSetRootDocumentDir(String dir) {
	}

	public static void nativeSetClientSecureSocketEnabled(long ptr, boolean enabled) {
		secureSocket = enabled;
	}

	public static boolean nativeIsClientSecureSokcetEnabled(long ptr) {
		return secureSocket;
	}

	public static void nativeSetSocketAntiDPIEnabled(long ptr, boolean enabled) {
		antiDpi = enabled;
	}

	public static boolean nativeIsSocketAntiDPIEnabled(long ptr) {
		return antiDpi;
	}

	public static void nativeSetClientMcsRUDPEnabled(long ptr, boolean enabled) {
		mcsRudp = enabled;
	}

	public static boolean nativeIsClientMcsRUDPEnabled(long ptr) {
		return mcsRudp;
	}

	/** The core's own state: device id, and the user id and token of the activated account. */
	private static SharedPreferences prefs() {
		return INSTANCE.applicationContext.getSharedPreferences("tzim_core", Context.MODE_PRIVATE);
	}

	/** Answers arrive later on the main looper, as network answers do. */
	static void post(Consumer<NativeCallback> call) {
		mainHandler.post(() -> {
			for (NativeCallback cb : callbacks) {
				call.accept(cb);
			}
		});
	}
}
