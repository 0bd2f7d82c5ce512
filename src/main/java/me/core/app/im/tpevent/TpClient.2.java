package me.core.app.im.tpevent;
import android.net.Uri;
import app.stats.GaTracker;
import app.voip.DeviceConfigManager;
import com.google.gson.Gson;
import me.core.app.im.datatype.DTBlockUserCmd;
import me.core.app.im.datatype.DTCheckUserActivateCmd;
import me.core.app.im.datatype.DTChooseDialInNumberCmd;
import me.core.app.im.datatype.DTClaimMissingCreditCmd;
import me.core.app.im.datatype.DTCleanClickedOfferCmd;
import me.core.app.im.datatype.DTConferenceCallCreateCmd;
import me.core.app.im.datatype.DTConferenceCallDeleteCmd;
import me.core.app.im.datatype.DTDeactivateSpecifiedDeviceCmd;
import me.core.app.im.datatype.DTDeactiveOthers;
import me.core.app.im.datatype.DTDeactiveSelf;
import me.core.app.im.datatype.DTDelGroupCmd;
import me.core.app.im.datatype.DTDelWebOfflineMessageByTimeCmd;
import me.core.app.im.datatype.DTDeleteCallRecordingCmd;
import me.core.app.im.datatype.DTDeleteFriendList;
import me.core.app.im.datatype.DTDeleteFriends;
import me.core.app.im.datatype.DTDeleteMyHeadImgCmd;
import me.core.app.im.datatype.DTDeletePrivateNumberCmd;
import me.core.app.im.datatype.DTDeletePstnCallRecordCmd;
import me.core.app.im.datatype.DTDownloadGroupCmd;
import me.core.app.im.datatype.DTDownloadHeadImgCmd;
import me.core.app.im.datatype.DTDownloadProfileCmd;
import me.core.app.im.datatype.DTFindNearbyFriendsCmd;
import me.core.app.im.datatype.DTFindNearbyUsersCmd;
import me.core.app.im.datatype.DTForwardCallRecordingCmd;
import me.core.app.im.datatype.DTGPCreateInAppOrderCmd;
import me.core.app.im.datatype.DTGPCreateSubsOrderCmd;
import me.core.app.im.datatype.DTGPDeliverPurchaseCmd;
import me.core.app.im.datatype.DTGetAdListCmd;
import me.core.app.im.datatype.DTGetAdOfferwallCmd;
import me.core.app.im.datatype.DTGetAdPlacementInfoCmd;
import me.core.app.im.datatype.DTLotteryCompleteADCmd;
import me.core.app.im.datatype.DTPstnCallQualityFeedbackCmd;
import me.core.app.im.datatype.New3CommonRewardCmd;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.restcall.RestCallSender;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCommonRestCallCmd;
import me.syvovik.app.im.datatype.DTDeleteContactCmd;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.backup.BackupFileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.tp.TpClientForJNI;
import me.syvovik.app.im.util.DTTimer;
import me.syvovik.app.im.util.DeviceUtil;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.edgehttp.DtBaseModel;
import me.syvovik.im.core.edgehttp.DtHttpUtil;
import me.syvovik.im.core.edgehttp.DtRequestCallBack;
import me.syvovik.im.core.edgehttp.DtRequestParams;

/**
 * Facade that maps each request to a fixed numeric command id. It sends the command either through
 * RestCallSender or through the native nativeRestCall on the shared TpClientForJNI instance. The
 * ids belong to the command type, so two methods with similar names (checkinHistory 1003 and
 * getCheckinHistory 2136) are different requests.
 */
public class TpClient implements DTTimer.TimerListener, TpClientForJNI.TpClientCallback{
	private static String tag = "TpClient";
	private TpClientForJNI tpClientJNI = TpClientForJNI.INSTANCE;
	private int mPlacementType = 0;

	public final boolean checkUseJNI() {
		// This check comes first, so on these devices JNI mode is always off, whatever the device
		// config or model list says.
		boolean isAi20 = DeviceUtil.isAi20();
		if(isAi20){
			return false;
		}
		// The config value is the default. The model checks below can only switch JNI on, never
		// off.
		boolean useJNI = DeviceConfigManager.getInstance().isVoipSocketEnabled();;
		// These two models are forced into JNI mode even when a device config file exists.
		if (isDeviceUseJniMode("samsung", "T599")) {
			useJNI = true;
		} else if (isDeviceUseJniMode("LG", "D801")) {
			useJNI = true;
		} else {
			// Without a device config file, these known models are forced into JNI mode.
			if (!DeviceConfigManager.getInstance().hasConfigFile()) {
				if(isDeviceUseJniMode("samsung","SM-T210R")){
					useJNI = true;
				}else if(isDeviceUseJniMode("TCT", "ALCATEL ONE TOUCH Fierce")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("TCT", "ALCATEL ONE TOUCH 5020T")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-M840")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-M830")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-L720")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SPH-L710")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung", "SM-T217S")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-T210"))	{
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900T")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900P")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N9005")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SGH-T999")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SGH-M919")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SM-N900T")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SCH-R740C")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SCH-I545")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SCH-I535")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("samsung","SGH-I747")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("motorola","XT1080")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("motorola","XT1056")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","VS415PP")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-VS450PP")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-P769")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-MS770")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LGMS769")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-LS980")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-LG730")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("LGE","LG-D415")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("kyocera","Event")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("kyocera","C6522N")) {
					useJNI = true;
				} else if (isDeviceUseJniMode("kyocera","C5170")) {
					useJNI = true;
				}
			}
		}
		return useJNI;
	}

	public final void checkUserActivate(DTCheckUserActivateCmd cmd) {
		RestCallSender.send(201, cmd);
	}

	public void checkin(DTRestCallBase cmd) {
		RestCallSender.send(1001, cmd);
	}

	public void checkinHistory() {
		DTRestCallBase cmd = new DTRestCallBase();
		RestCallSender.send(1003, cmd);
	}

	/**
	 * The parameter order here is tag then cookie, while deactivateSpecifiedDevice and
	 * getAppFeaturelist take cookie then tag. Check the order at each call site.
	 */
	public final void chooseDialInNumber(String countryCode, String areaCode, String phoneNumber, int option, int tag, int cookie)
	{
		// The int parameter named tag hides the static tag field, so logging must use
		// TpClient.tag.
		TZLog.d(TpClient.tag, "chooseDialInNumber countryCode = " + countryCode + " areaCode = " + areaCode + " phoneNumber = " + phoneNumber);
		DTChooseDialInNumberCmd cmd = new DTChooseDialInNumberCmd();
		cmd.setCommandTag(tag);
		cmd.setCommandCookie(cookie);
		cmd.countryCode = countryCode;
		cmd.areaCode = areaCode;
		cmd.phoneNumber = phoneNumber;
		// The option argument is sent as the phone type.
		cmd.phoneType = option;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 793, (Object) cmd);
	}

	public final void claimMissingCredit(DTSuperOfferWallObject offerItem) {
		// The offer is flattened to its JSON form, and only that string travels in the command.
		String session = DTClaimMissingCreditCmd.toJsonRep(offerItem);
		DTClaimMissingCreditCmd cmd = new DTClaimMissingCreditCmd();
		cmd.jsonRep = session;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2086, (Object) cmd);
	}

	public void cleanClickedOffer(DTCleanClickedOfferCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2100, (Object) cmd);
	}

	public void clientInfo() {
		TZLog.i(tag, " apply  ClientInfo");
		// The request is only sent while the network monitor reports a connection. Otherwise it is
		// logged and dropped, with no retry here.
		if (DTApplication.getInstance().getNetworkMonitor().isConnected()) {
			DTRestCallBase cmd = new DTRestCallBase();
			RestCallSender.send(1004, cmd);
		} else {
			TZLog.i(tag, " apply  ClientInfo error");
		}
	}



	public void commonRestCall(DTCommonRestCallCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2304, (Object) cmd);
	}

	public void commonReward(New3CommonRewardCmd cmd) {
		RestCallSender.send(2001, cmd);
	}

	public final void completeAD(DTLotteryCompleteADCmd _cmd) {
		Gson gson = new Gson();
		// Gson serializes the command only for this log line. The command object itself is sent
		// unchanged.
		TZLog.i("AppWallActivity", "completeAD cmd=" + gson.toJson(_cmd));
		RestCallSender.send(852, _cmd);
	}

	public final void createConferenceCall (DTConferenceCallCreateCmd cmd) {
		RestCallSender.send(602, cmd);
	}



	public final boolean createContentContentObject (int url_type, int tran_type, int request_version)
    {
		// Returns the native result directly. False is passed back to the caller without logging.
		return tpClientJNI.nativeCreateContentObject(tpClientJNI.getmPtr(), url_type, tran_type, request_version);
    }

	public void createGPInAppOrder(DTGPCreateInAppOrderCmd cmd) {
		RestCallSender.send(3, cmd);
	}

	public void createGPSubsOrder(DTGPCreateSubsOrderCmd cmd) {
		RestCallSender.send(2102, cmd);
	}

	public BackupFileInfo[] createListRequest(String requestUrl, String requestMethod, String tagCookie) {
		return tpClientJNI.nativeCreateListRequest(tpClientJNI.getmPtr(),requestUrl, requestMethod, tagCookie);
	}

	public String createStorageSpaceRootUrl(String hostApi) {
		return tpClientJNI.nativeCreateStorageSpaceRootUrl(tpClientJNI.getmPtr(),hostApi);
	}

	public final void deactivateSpecifiedDevice(int cookie, int tag, String deviceId) {
		DTDeactivateSpecifiedDeviceCmd cmd = new DTDeactivateSpecifiedDeviceCmd();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		cmd.deviceId = deviceId;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 544, (Object) cmd);
	}

	public final void deactiveOthers(DTDeactiveOthers cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 513, (Object) cmd);
	}

	public final void deactiveSelf(DTDeactiveSelf cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 512, (Object) cmd);
	}

	public final void delWebOfflineMessageByTime(DTDelWebOfflineMessageByTimeCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1793, (Object) cmd);
	}

	public final void deleteCallRecording(DTDeleteCallRecordingCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1539, (Object) cmd);
	}

	public final void deleteConferenceCall (DTConferenceCallDeleteCmd cmd) {
		RestCallSender.send(604, cmd);
	}

	public final void deleteContact(DTDeleteContactCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 519, (Object) cmd);
	}

	public final boolean deleteContentObject (long contentHandle) {
		return tpClientJNI.nativeDeleteContentObject(tpClientJNI.getmPtr(), contentHandle);
	}

	public final void deleteFriendList(DTDeleteFriendList cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 521, (Object) cmd);
	}

	public final void deleteFriendRelationship(int tag, int cookie, long friendUserId) {
		// The analytics event is sent before the request, so it is counted even if the server call
		// later fails.
		GaTracker.getInstance().sendEvent("contact", "delete_friend_relationship", null, 0L);
		TZLog.i(TpClient.tag, "deleteFriendRelationship friendUserId = " + friendUserId);
		// Removing a friend relationship reuses the block-user command type on command id 305.
		DTBlockUserCmd cmd = new DTBlockUserCmd();
		cmd.setCommandCookie(cookie);
		cmd.friendUserId = friendUserId;
		cmd.newVersionFlg = 1;
		RestCallSender.send(305, cmd);
	}

	public final void deleteFriends(DTDeleteFriends cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 262, (Object) cmd);
	}

	public final void deleteGroup(DTDelGroupCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 263, (Object) cmd);
	}

	public final void deleteMyHeadImg(DTDeleteMyHeadImgCmd cmd)
	{
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 533, (Object) cmd);
	}

	public final void deletePrivateNumber(DTDeletePrivateNumberCmd cmd)
	{
		restCall(2132, cmd);
	}

	public final void deletePstnCallRecord(DTDeletePstnCallRecordCmd cmd)
	{
		// Guards the transaction id list before the command reaches native code.
		Preconditions.checkNotNull("delete Transaction list should not be null", cmd.cdrTransactionIdList);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 786, (Object) cmd);
	}

	public boolean deleteStorageFiles(String fileUrl, String requestMethod, String tagCookie) {
		return tpClientJNI.nativeDeleteStorageFiles(tpClientJNI.getmPtr(),fileUrl, requestMethod, tagCookie);
	}

	public void deliverGPPurchase(DTGPDeliverPurchaseCmd cmd) {
		RestCallSender.send(6, cmd);
	}

	public final void disconnect() {
		tpClientJNI.nativeDisconnect(tpClientJNI.getmPtr());
	}

	public final void downloadGroup(DTDownloadGroupCmd cmd) {
		TZLog.i(TpClient.tag, "downloadGroup is called");
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 270, (Object) cmd);
	}

	public final void downloadHeadImg(DTDownloadHeadImgCmd cmd) {
		TZLog.d(TpClient.tag, "downloadHeadImg userId = " + cmd.userID);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 275, (Object) cmd);
	}

	public final void downloadProfile(DTDownloadProfileCmd cmd) {
		TZLog.i(TpClient.tag, "downloadProfile userId = " + cmd.userID + " requestVersion = " + cmd.requestVer + " taskId = " + cmd.taskID );
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 276, (Object) cmd);
	}

	public final void enableSpeaker(boolean enable) {
		tpClientJNI.nativeEnableSpeaker(tpClientJNI.getmPtr(),enable);
	}

	public final void feedbackPstnCallQuality(DTPstnCallQualityFeedbackCmd cmd) {
		// This request goes over the edge HTTP client instead of the numbered command channel.
		String path = "/pstn/feedback";
		DtRequestParams params = new DtRequestParams();
		params.add("callerId",AccountManager2.getInstance().getUserIdValue());
		params.add("networkId",this.getNetworkID());
		// Uri.encode percent-encodes everything outside the unreserved set. For example, {"a":1}
		// becomes %7B%22a%22%3A1%7D before it is added as the json parameter.
		String info = Uri.encode(cmd.pstnCallQualityInfo);
		params.add("json",info);
		TZLog.d(TpClient.tag, "networkId="+this.getNetworkID()+", pstnCallQualityInfo="+cmd.pstnCallQualityInfo);
		// Only the success callback is overridden, so a successful response is just logged here.
		DtHttpUtil.INSTANCE.edgeRequest(path, params, new DtRequestCallBack<DtBaseModel<Object>>() {
			@Override
			public void onRequestSuccessful(DtBaseModel<Object> response) {
				TZLog.i(TpClient.getTag(), "feedbackPstnCallQuality response = "+ response);
			}
		});
	}

	@Override
	public void finalize() throws Throwable {
		// The native teardown runs in try, so super.finalize() in finally still runs if
		// nativeDestroy throws.
		try {
			tpClientJNI.nativeDestroy();
		} finally {
			super.finalize();
		}
	}

	public final void findNearbyFriends(DTFindNearbyFriendsCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 531, (Object) cmd);
	}

	public final void findNearbyUsers(DTFindNearbyUsersCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 532, (Object) cmd);
	}

	public final void forwardCallRecording(DTForwardCallRecordingCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 1540, (Object) cmd);
	}

	public final void getAdList() {
		TZLog.i(tag, "getAdList ");
		DTGetAdListCmd cmd = new DTGetAdListCmd();
		// Appending "" turns the country code value into the String the command field holds.
		cmd.countryCode = DtUtil.getADCountryCode() + "";
		TZLog.i(tag, "getAdList current country code = " + cmd.countryCode);
		cmd.clientVersion = DtUtil.getAppVersionName();
		boolean isVPNConnection = DtUtil.checkVPNConnectionByNetworkInterface();
		// The VPN state is sent as a 1/0 flag, not a boolean.
		if(isVPNConnection) {
			cmd.vpnConnected = 1;
		} else {
			cmd.vpnConnected = 0;
		}
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 788, (Object) cmd);
		// This log runs after the native call, so it shows the command as it was at the time it
		// was sent.
		TZLog.d(tag, "getAdList cmd = " + cmd.toString());
	}

	public void getAdOfferWall( DTGetAdOfferwallCmd cmd,int placementType){
		// Only the most recent placement type is kept. A later call overwrites it before sending
		// its own request.
		mPlacementType = placementType;
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2089, (Object) cmd);
	}

	public void getAdPlacementInfo(DTGetAdPlacementInfoCmd cmd) {
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2098, (Object) cmd);
	}

	/**
	 * The parameter order here is cookie then tag, while getBlockUserList takes tag then cookie.
	 */
	public final void getAppFeaturelist(int cookie, int tag) {
		TZLog.i(TpClient.tag, "getAppFeaturelist cookie " +  cookie + " tag = " + tag);
		DTRestCallBase cmd = new DTRestCallBase();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 790, (Object) cmd);
	}

	public final void getAutoLaunchOfferList(int cookie, int tag) {
		DTRestCallBase cmd = new DTRestCallBase();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 542, (Object) cmd);
	}

	public final void getBlockUserList(int tag, int cookie) {
		DTRestCallBase cmd = new DTRestCallBase();
		cmd.setCommandCookie(cookie);
		cmd.setCommandTag(tag);
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 540, (Object) cmd);
	}

	public final void getCallMode() {
	}

	/**
	 * Sends native command 2136. This is a different request from checkinHistory, which sends 1003
	 * through RestCallSender.
	 */
	public void getCheckinHistory() {
		DTRestCallBase cmd = new DTRestCallBase();
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2136, (Object) cmd);
	}

	/**
	 * Sends native command 2135. This is separate from getCheckinLevelInfo, which sends 1002
	 * through RestCallSender.
	 */
	public void getCheckinLevel() {
		DTRestCallBase cmd = new DTRestCallBase();
		tpClientJNI.nativeRestCall(tpClientJNI.getmPtr(), 2135, (Object) cmd);

	}

	public void getCheckinLevelInfo() {
		RestCallSender.send(1002, new DTRestCallBase());
	}
}
