/*
 * Tracks the account's free-SMS mode, daily quotas and run-out flags, and decides for each
 * conversation whether free sending or a bandwidth gateway applies. Replies to requestFreeSmsInfo
 * and toggleMode are handled by onFreeSmsInfoResponse and onChangeModeResponse, which both pass
 * the reply to applyInfo to overwrite the shared public fields. onRunoutNotify and onLogin update
 * the run-out flags from push messages and SharedPreferences. isFreeSmsSupported,
 * isBandwidthSupported and isConversationRunout read those fields together with the private-number
 * and group services, and isFreeOrBandwidthSupported combines their results. Results reach the UI
 * as EventBus events, and local tip messages are either returned or handed to ConversationMgr.
 */
package me.core.app.im.manager;

import java.util.ArrayList;
import java.util.Arrays;

import stats.AnalyticsTracker;
import conversationtype.ConversationTypes;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import org.greenrobot.eventbus.EventBus;
import app.group.GroupServiceManager;
import me.core.app.im.call.FreeCallPolicyManager;
import me.core.app.im.datatype.DTChangeFreeSMSModeCmd;
import me.core.app.im.datatype.DTFreeSMSInfoResponse;
import me.core.app.im.datatype.DTRequestFreeSMSInfoCmd;
import me.core.app.im.datatype.FreeSMSInfo;
import me.core.app.im.event.ChangeFreeModeEvent;
import me.core.app.im.event.FreeSmsRunoutEvent;
import me.core.app.im.event.GetFreeSMSModeEvent;
import me.core.app.im.group.HybridGroup;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.datatype.SMSGatewayItem;
import me.syvovik.app.im.datatype.message.DTFreesmsRunoutNotifyMessage;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;
import app.sms.SmsManager;

public class FreeSmsManager {


    /**
     * INSTANCE is built when this holder class is first initialised, normally on the first
     * getInstance call, so the constructor's SharedPreferences read happens at that point.
     */
    public static abstract class SingletonHolder    {
        public static FreeSmsManager INSTANCE = new FreeSmsManager();
    }
    
    /**
     * Mode value copied from the server by applyInfo. isFreeMode treats 1 as free, and toggleMode
     * requests the opposite mode. The value starts at 2 until a reply overwrites it.
     */
    public int currentMode = 2;
    /**
     * Both flags are set by applyInfo from nonzero integers in the reply and stay false until a
     * reply is applied.
     */
    public boolean supportFreeMode = false;
    public boolean canShowAd = false;
    public boolean pstnNotFeeTipEnabled;
    /**
     * List of FreeSMSInfo entries from the last applied reply, cast element by element in
     * applyInfo and the group tip builders. It stays null until then, or stays null when the reply
     * carries no list.
     */
    public ArrayList groupSmsInfoList;

    public FreeSmsManager() {
        // The PSTN fee tip flag starts from its persisted value. sendPstnFeeNotice clears the flag
        // in memory and in SharedPreferences, so it is still off after a restart.
        this.setPstnNotFeeTipEnabled(SharedPreferencesUtil.isPstnNotFeeTipEnable());
    }
    
    public static FreeSmsManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * A status of 0 marks the pool named by smsType as run out, and any other status clears that
     * flag. smsType 11, 1 and 2 select the same three flags that FreeSMSInfo.type 11, 1 and 2
     * select in applyInfo. For example, smsType 1 with status 0 sets groupFreeSmsRunout and saves
     * true. FreeSmsRunoutEvent is posted even for an smsType that matches none of these.
     */
    public void onRunoutNotify(DTFreesmsRunoutNotifyMessage msg) {
        TZLog.i("FreeSMSManager", "onHandleFreeSmsNotifyRunoutMessage msg: " + msg.toString());
        if (msg.getSmsType() == 11) {
            freeSmsRunout = msg.getStatus() == 0;
            SharedPreferencesUtil.saveFreeSMSOver(freeSmsRunout);
        } else if (msg.getSmsType() == 1) {
            groupFreeSmsRunout = msg.getStatus() == 0;
            SharedPreferencesUtil.saveGroupFreeSmsRunout(groupFreeSmsRunout);
        } else if (msg.getSmsType() == 2) {
            groupFreeSmsOverRunout = msg.getStatus() == 0;
            SharedPreferencesUtil.saveGroupFreeSmsOverRunout(groupFreeSmsOverRunout);
        }

        EventBus.getDefault().post(new FreeSmsRunoutEvent());
    }

    /**
     * Reloads the three run-out flags from SharedPreferences, where onRunoutNotify saves them.
     * applyInfo never saves its values, so after onLogin the persisted values hold until the next
     * reply is applied.
     */
    public void onLogin() {
        TZLog.d("FreeSMSManager", "onLoginSuccess");
        freeSmsRunout = SharedPreferencesUtil.isFreeSMSOver();
        groupFreeSmsRunout = SharedPreferencesUtil.isGroupFreeSmsRunout();
        groupFreeSmsOverRunout = SharedPreferencesUtil.isGroupFreeSmsOverRunout();
    }
    
    public void requestFreeSmsInfo() {
        TZLog.d("FreeSMSManager", "requestFreeSMSInfo");
        // Only sends the request; this method changes no local state.
        TpClient.getInstance().requestFreeSMSInfo(new DTRequestFreeSMSInfoCmd());
    }
    
   /**
    * Wait before free mode can be chosen again, reported to listeners as wait days. It is replaced
    * by applyInfo, and by onChangeModeResponse on error 1402.
    */
   public int changeToFreeModeLeftTime = 7;
   
   /**
    * Defaults for the single-conversation quota until applyInfo replaces them; createFreeOverTip
    * formats both values into its text.
    */
   public int freeLimitPerDay = 30;
   public String overRate = "0.5";
   /**
    * Set only by a successful onFreeSmsInfoResponse; onChangeModeResponse applies a reply without
    * setting it.
    */
   public boolean isFreeSmsInfoFetched = false;
   
   public int getCurrentMode() {
       return currentMode;
   }
   
   public boolean isSupportFreeMode() {
       return supportFreeMode;
   }
   
   /**
    * Ads need both the server's canShowAd flag and isFreeMode. So an account in mode 1 without
    * free-mode support never shows them.
    */
   public boolean shouldShowAd() {
       return (canShowAd && isFreeMode());
   }
   
   /**
    * Mode 1 counts only when the server also reports free-mode support. For example,
    * supportFreeMode false with currentMode 1 gives false.
    */
   public boolean isFreeMode() {
       return (supportFreeMode && currentMode == 1);
   }
   
   public int getChangeToFreeModeLeftTime() {
       return changeToFreeModeLeftTime;
   }
   
   public int getFreeLimitPerDay() {
       return freeLimitPerDay;
   }
   
   public boolean isFreeSmsInfoFetched() {
       return this.isFreeSmsInfoFetched;
   }
   
   /**
    * Only type 3 and SMS group types can qualify; a null conversation and every other type return
    * false. The answer depends on whether the owner and recipient numbers are the user's own
    * numbers with phone type 1, or have country code 1.
    */
   public boolean isFreeSmsSupported(Conversation chatMsg) {
       // Checked first, so no conversation qualifies until applyInfo has reported free-mode
       // support.
       if (!FreeSmsManager.getInstance().isSupportFreeMode()) {
           return false;
       }
       if (chatMsg != null && (chatMsg.getType() == 3 
               || ConversationTypes.isSmsGroupType(chatMsg.getType()))) {
           // Without any private number, only a type-3 conversation whose display name has country
           // code 1 gets past this point. For example, a type-3 chat whose display name has
           // country code 44 returns false here.
           if (PrivatePhoneNumberManager.getInstance().hasPhoneNumbers() == false
                   && !(chatMsg.getType() == 3 && "1".equals(DtUtil.getCountryCodeByPhoneNumber(((GroupConversation) chatMsg).getDisplayName())))) {
               //没有电话号码的情形，只有北美才可以  有电话号码会走下面的基于电话号码的边界判断
               return false;
           }
           boolean isOwnerPstnNumberBandwidth = false;
           if (chatMsg.isGroup()) {
               String privateNumber = null;
               // An SMS group that the current user does not own, or that GroupServiceManager
               // cannot find, returns false.
               if (ConversationTypes.isSmsGroupType(chatMsg.getType())) {
                   // In case group chat, room owner's number can only be the source number
                   if (DtAppInfo.getInstance().getUserIdValue().equals(chatMsg.getGroupOwnerId())) {
                       HybridGroup gData = GroupServiceManager.getInstance().getGroup(Long.valueOf(chatMsg.getConversationUserId()));
                       if (gData == null) {
                           return false;
                       }
                       privateNumber = gData.getOwnerPrivateNumber();
                   } else {
                       return false;
                   }
               } else {
                   // For other group conversations the owner id is looked up as a phone number.
                   // With no private numbers, the earlier check has already limited this case to
                   // type-3 chats with a country-code-1 display name, so they pass.
                   privateNumber = ((GroupConversation) chatMsg).getOwnerId();
                   if (PrivatePhoneNumberManager.getInstance().hasPhoneNumbers() == false) {
                       return true;
                   }
               }
               // A number found among the user's own numbers qualifies only when its phone type is
               // 1. Type 1 counts even when the number's country code is not 1.
               PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().findNumber(privateNumber);
               if (number == null) {
                   // pstn 常规群聊 判断电话号码是否north american
                   isOwnerPstnNumberBandwidth = "1".equals(DtUtil.getCountryCodeByPhoneNumber(privateNumber));
               } else {
                   boolean isBandwidth = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(number) == 1;
                   if (isBandwidth) {
                       isOwnerPstnNumberBandwidth = true;
                   }
               }
           } else {
               // One-to-one path: the first entry of getPhoneNumbers is the recipient and the
               // owner id is the sending number, so the list must not be empty.
               String targetPhoneNumber = (String) ((GroupConversation) chatMsg).getPhoneNumbers().get(0);
               String privatePhoneNumber = ((GroupConversation) chatMsg).getOwnerId();

               // Recipients with country code 86 are refused before any other test, even when the
               // user has no private number.
               if ("86".equals(DtUtil.getCountryCodeByPhoneNumber(targetPhoneNumber))) {
                   TZLog.i("FreeSMSManager", "isConversationSupportFreeSms target phone number is chinese, do not support free sms");
                   return false;
               }

               if (PrivatePhoneNumberManager.getInstance().hasPhoneNumbers() == false) {
                   // With no private numbers, both the recipient and the display name must have
                   // country code 1. For example, codes 1 and 1 give true; 1 and 44 give false.
                   return isNorthAmericaPair(targetPhoneNumber, ((GroupConversation) chatMsg).getDisplayName());
               }
               // message phone number && member phone number are both US numbers
               PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().findNumber(privatePhoneNumber);
               String targetPhoneCountryCode = DtUtil.getCountryCodeByPhoneNumber(targetPhoneNumber);
               boolean isFreeSMSGateEnabled = false;
               if (number == null ) {  // 号码无法查到session的情况下  根据号码本身判断
                   isFreeSMSGateEnabled = "1".equals(DtUtil.getCountryCodeByPhoneNumber(privatePhoneNumber));
               } else {
                   isFreeSMSGateEnabled = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(number) == 1;
               }
               // Both conditions must hold: a sender of type 1 still fails for a recipient whose
               // country code is 44.
               return ("1".equals(targetPhoneCountryCode) && isFreeSMSGateEnabled);
           }
           // Reached only for group conversations; it stays false unless one of the owner-number
           // checks set it.
           return isOwnerPstnNumberBandwidth;
       }

       return false;
   }

    /**
     * The free path is taken first when the conversation qualifies, its pool is not run out and
     * the account is in free mode. Otherwise a bandwidth-capable conversation is allowed only when
     * a calling plan has been bought. For example, free mode with the single pool run out falls
     * through to the plan check.
     */
    public boolean isFreeOrBandwidthSupported(Conversation chatMsg) {
        //分为在freemode下和paymode分别处理
        if (isFreeSmsSupported(chatMsg) && !isConversationRunout(chatMsg) && isFreeMode()) {
            return true;
        }

        boolean isSupportBandwidth = isBandwidthSupported(chatMsg);
        if (isSupportBandwidth) {
            return CallingPlanManager.getInstance().hasBoughtPlan();
        } else {
            return false;
        }
    }
 
    /**
     * Unlike isFreeSmsSupported, this ignores free-mode support, and owner numbers not found among
     * the user's own give no country-code fallback. An SMS group passes only when the current user
     * owns it and its owner number is the user's own with phone type 1. Other group types always
     * return false.
     */
    public boolean isBandwidthSupported(Conversation chatMsg) {
        if (chatMsg == null) {
            return false;
        }

        if (chatMsg.getType() != 3 && !ConversationTypes.isSmsGroupType(chatMsg.getType())) {
            return false;
        }
        if (chatMsg.isGroup()) {
            if (ConversationTypes.isSmsGroupType(chatMsg.getType())) {
                if (!DtAppInfo.getInstance().getUserIdValue().equals(chatMsg.getGroupOwnerId())) {
                    return false;
                }
                HybridGroup gData = GroupServiceManager.getInstance().getGroup(Long.valueOf(chatMsg.getConversationUserId()));
                if (gData == null) {
                    return false;
                }
                String privateNumber = gData.getOwnerPrivateNumber();
                PrivatePhoneItemOfMine number = PrivatePhoneNumberManager.getInstance().findNumber(privateNumber);
                if (number == null) {
                    return false;
                }
                int type = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(number);
                TZLog.i("FreeSMSManager", "isConversationSupportBandwidth sms group type: " + type);
                return (type == 1);
            } else {
                return false;
            }
        } else {
            // in case of PSTN message
            String targetPhoneNumber = (String) ((GroupConversation) chatMsg).getPhoneNumbers().get(0);
            String privatePhoneNumber = ((GroupConversation) chatMsg).getOwnerId();
            TZLog.i("FreeSMSManager", "isConversationSupportBandwidth targetPhone = " + targetPhoneNumber + ", privatePhone = " + privatePhoneNumber);
            
            if ("86".equals(DtUtil.getCountryCodeByPhoneNumber(targetPhoneNumber))) {
                TZLog.i("FreeSMSManager", "isConversationSupportBandwidth target phone number is Chinese, do not support bandwidth");
                return false;
            }
            
            // One-to-one chats defer to the gateway lookup for the recipient and the sending
            // number.
            boolean isSupportBandwidth = isBandwidthGatewaySupported(targetPhoneNumber, privatePhoneNumber);
            return isSupportBandwidth;
        }
    }
    
    /**
     * True only when both numbers resolve to country code 1. A null code from either number gives
     * false rather than throwing, because equals is called on the literal.
     */
    public final boolean isNorthAmericaPair(String phoneNumber1, String phoneNumber2) {
        String countryCode1 = DtUtil.getCountryCodeByPhoneNumber(phoneNumber1);
        String countryCode2 = DtUtil.getCountryCodeByPhoneNumber(phoneNumber2);
        
        return ("1".equals(countryCode1) && "1".equals(countryCode2));
    }
    
    /**
     * Run-out flags for the three quota pools, where true means no free messages are left. Written
     * by onRunoutNotify, onLogin and applyInfo.
     */
    public boolean freeSmsRunout = false;
    public boolean groupFreeSmsRunout = false;
    public boolean groupFreeSmsOverRunout = false;
    public boolean getFreeSmsRunout() {
        return freeSmsRunout;
    }
    
    public boolean getGroupFreeSmsRunout() {
        return groupFreeSmsRunout;
    }
    public boolean getGroupFreeSmsOverRunout() {
        return groupFreeSmsOverRunout;
    }
    
    /**
     * Type 3 uses the single-conversation flag. An SMS group owned by the current user uses the
     * group-over flag in large-volume mode and the group flag otherwise. Non-owners and every
     * other type count as run out, which keeps isFreeOrBandwidthSupported off the free path for
     * them. The conversation must be non-null, and for groups parseLong needs a numeric
     * conversation id or it throws NumberFormatException.
     */
    public boolean isConversationRunout(Conversation chatMsg) {
        if (chatMsg.getType() == 3) {
            return freeSmsRunout;
        } else if (ConversationTypes.isSmsGroupType(chatMsg.getType())) {
            long groupId = Long.parseLong(chatMsg.getConversationId());
            HybridGroup gData = GroupServiceManager.getInstance().getGroup(groupId);
            if (DtAppInfo.getInstance().getUserIdValue().equals(chatMsg.getGroupOwnerId())){
                if (gData.isGroupInLargeVolumnMode()) {
                    return groupFreeSmsOverRunout;
                } else {
                    return groupFreeSmsRunout;
                }
            }
        }
        
        return true;
    }
    
    public String getOverRate() {
        return this.overRate;
    }
    
    /**
     * Only sends the request: mode 1 asks for 2, and any other value, including the initial 2,
     * asks for 1. currentMode is not changed here; applyInfo sets it when a reply is applied.
     */
    public void toggleMode() {
        TZLog.i("FreeSMSManager", "changeMode current mode is " + currentMode);
        int destMode = (currentMode == 1)?2:1;
        DTChangeFreeSMSModeCmd cmd = new DTChangeFreeSMSModeCmd();
        cmd.targetMode = destMode;
        TpClient.getInstance().changeFreeSMSMode(cmd);
        TZLog.i("FreeSMSManager", "changeMode dest mode is " + destMode);
    }
    
    public boolean isPstnNotFeeTipEnabled() {
        return pstnNotFeeTipEnabled;
    }
    
    public void setPstnNotFeeTipEnabled(boolean isPstnNotFeeTipEnabled) {
        this.pstnNotFeeTipEnabled = isPstnNotFeeTipEnabled;
    }
    
    /**
     * Text is built from the current freeLimitPerDay and overRate, and the conversation id fills
     * both id fields. The message is only returned.
     */
    public DTMessage createFreeOverTip(String conversationId) {
        DTMessage dtMessage = new DTMessage();
        dtMessage.setContent(DTApplication.getInstance().getString(R.string.free_over_tip, freeLimitPerDay, overRate));
        dtMessage.setMsgTimestamp(System.currentTimeMillis());
        dtMessage.setMsgType(1048586);
        dtMessage.setConversationId(conversationId);
        dtMessage.setConversationUserId(conversationId);
        return dtMessage;
    }
    
    /**
     * Reads the FreeSMSInfo entry of type 1 from the last applied list, falling back to 100
     * messages and rate 0.5. If several entries have type 1, the last one wins.
     */
    public DTMessage createGroupRunoutTip(String conversationId) {
        int dailyLimit = 100;
        String overRate = "0.5";
        if (groupSmsInfoList != null && !groupSmsInfoList.isEmpty()) {
            for (Object object : groupSmsInfoList) {
                if (((FreeSMSInfo)object).type == 1) {
                    dailyLimit = ((FreeSMSInfo)object).limitSmsCount;
                    overRate = ((FreeSMSInfo)object).overRate;
                }
            }
        }
        DTMessage dtMessage = new DTMessage();
        dtMessage.setContent(DTApplication.getInstance().getString(R.string.group_sms_free_runout_tip, dailyLimit, overRate));
        dtMessage.setMsgTimestamp(System.currentTimeMillis());
        dtMessage.setMsgType(1048587);
        dtMessage.setConversationId(conversationId);
        dtMessage.setConversationUserId(conversationId);
        return dtMessage;
    }
    
    /**
     * Same as createGroupRunoutTip, but reads the type-2 entry and tags the message 1048588. Both
     * builders use the same string resource.
     */
    public DTMessage createGroupOverRunoutTip(String conversationId) {
        int dailyLimit = 100;
        String overRate = "0.5";
        if (groupSmsInfoList != null && !groupSmsInfoList.isEmpty()) {
            for (Object object : groupSmsInfoList) {
                if (((FreeSMSInfo)object).type == 2) {
                    dailyLimit = ((FreeSMSInfo)object).limitSmsCount;
                    overRate = ((FreeSMSInfo)object).overRate;
                }
            }
        }
        DTMessage dtMessage = new DTMessage();
        dtMessage.setContent(DTApplication.getInstance().getString(R.string.group_sms_free_runout_tip, dailyLimit, overRate));
        dtMessage.setMsgTimestamp(System.currentTimeMillis());
        dtMessage.setMsgType(1048588);
        dtMessage.setConversationId(conversationId);
        dtMessage.setConversationUserId(conversationId);
        return dtMessage;
    }
    
    public final void sendFeeTipMessage(Conversation chatMsg) {
        // Content is empty; the tip is carried by msgType 10008 and added locally through
        // ConversationMgr.
        DTMessage dtMessage = MessageUtil.createMessageForConversation(1, chatMsg.getType());
        dtMessage.setMsgType(10008);
        dtMessage.setConversationId(chatMsg.getConversationId());
        dtMessage.setConversationUserId(chatMsg.getConversationUserId());
        dtMessage.setSenderId(DtAppInfo.getInstance().getUserIdValue());
        dtMessage.setMsgId(String.valueOf(TpClient.getInstance().allocMessageId()));
        ConversationMgr.getInstance().handleMessage(dtMessage);
    }

    /**
     * The rate travels as the message text through String.valueOf; for example, 0.02f becomes
     * "0.02".
     */
    public final void sendRateMessage(float smsRate) {
        DTMessage dtMessage = UtilSecretary.createSecretaryMessage(10009, String.valueOf(smsRate));
        ConversationMgr.getInstance().handleMessage(dtMessage);
    }
    
    /**
     * Clears the tip flag in memory and in SharedPreferences before handing over the fee tip and
     * the rate message. isPstnNotFeeTipEnabled then reports false, also after a restart. The
     * conversation must be a GroupConversation or the cast throws.
     */
    public void sendPstnFeeNotice(Conversation chatMsg) {
        setPstnNotFeeTipEnabled(false);
        SharedPreferencesUtil.savePstnNotFeeTipEnable(false);
        sendFeeTipMessage(chatMsg);
        GroupConversation pstnMsg = (GroupConversation) chatMsg;
        sendRateMessage(getSmsRate(pstnMsg));
    }

    /**
     * Looks up the gateway for the first recipient and the owner number. Without a gateway the
     * rate is 0.02.
     */
    public final float getSmsRate(GroupConversation pstnMsg) {
        String mobileNumber = (String) pstnMsg.getPhoneNumbers().get(0);
        String ownerId = pstnMsg.getOwnerId();
        SMSGatewayItem gwItem = SmsManager.getInstance().getSMSGateway(mobileNumber, ownerId);
        if (gwItem !=null) return gwItem.smsRate;

        return 0.02f;
    }

    /**
     * On error code 0, the reply is applied, analytics are sent, the change is synced to other
     * devices, and both PGS notifications get the inverse mode value. Error 1402 only updates the
     * wait time. Every outcome, including other errors, posts ChangeFreeModeEvent with the reply's
     * code, wait time and mode.
     */
    public void onChangeModeResponse(DTFreeSMSInfoResponse msg) {
        TZLog.i("FreeSMSManager", "onHandleChangeFreeSMSModeResponse response = " + msg);
        
        if (msg.getErrCode() == 0) {
            applyInfo(msg);

            if (currentMode == 1) {
                AnalyticsTracker.getInstance().sendEvent("free_sms", "free_sms_mode_free", null, 0l);
            }
            AnalyticsTracker.getInstance().sendEvent("free_sms", "free_sms_change_mode", "" + currentMode, 0l);
            //同步PSTN模式到其他手机
            MultipleDeviceSyncManager.getInstance().syncPstnSmsModeChange();

            // For example, currentMode 2 after applyInfo gives pstnMode 1, and currentMode 1 gives
            // 0.
            int pstnMode = 1 == currentMode ? 0 : 1;
            SmsManager.getInstance().notifyPSTNModeChangeToPgs(pstnMode);//通知PgS模式变化
            SmsManager.getInstance().notifyPSTNModeChangeToGroupPgs(pstnMode);//群pgs

            TZLog.i("FreeSMSManager", "response.currentMode = " + msg.currentMode);
            // msg.currentMode equals currentMode here because applyInfo has just copied it.
            // Leaving mode 1 also resets the free call mode.
            if(msg.currentMode == 1) {
                FreeCallPolicyManager.getInstance().setFreeCallModeSelected(true);
            } else {
                FreeCallPolicyManager.getInstance().setFreeCallModeSelected(false);
                FreeCallPolicyManager.getInstance().resetFreeCallMode();
                AnalyticsTracker.getInstance().sendRoutedEvent("free_call_policy", "user_close_free_sms", null, 0l);
            }
        } else if (msg.getErrCode() == 1402) {
            changeToFreeModeLeftTime = msg.changeToFreeModeLeftTime;
        }

        ChangeFreeModeEvent event = new ChangeFreeModeEvent();
        event.setErrorCode(msg.getErrCode());
        event.setWaitDays(msg.changeToFreeModeLeftTime);
        event.setMode(msg.currentMode);
        EventBus.getDefault().post(event);
    }
    
    public void onFreeSmsInfoResponse(DTFreeSMSInfoResponse msg) {
        TZLog.d("FreeSMSManager", "onHandleFreeSMSInfoReponse response = " + msg);
        
        if (msg.getErrCode() == 0) {
            // The local copy keeps the mode from before applyInfo. So the free-mode analytics
            // event fires only on a change into mode 1, such as 2 to 1, and not when 1 is reported
            // again.
            int currentMode = this.currentMode;
            applyInfo(msg);
            isFreeSmsInfoFetched = true;
            if (currentMode != this.currentMode && this.currentMode == 1) {
                AnalyticsTracker.getInstance().sendEvent("free_sms", "free_sms_mode_free", null, 0l);
            }
            // Posted only on success. A failure is just logged and leaves every field, including
            // isFreeSmsInfoFetched, unchanged.
            EventBus.getDefault().post(new GetFreeSMSModeEvent());
        } else {
            TZLog.i("FreeSMSManager", "Request free sms info failed. ErrorCode = " + msg.getErrCode());
        }
    }

    /**
     * Overwrites every server-driven field from the reply and keeps the reply's list object as
     * groupSmsInfoList. Run-out flags are recomputed from leftFreeCount only for types present in
     * the list. For example, a type-1 entry with leftFreeCount 0 sets groupFreeSmsRunout, while a
     * missing type-2 entry leaves groupFreeSmsOverRunout as it was. Nothing is persisted here.
     */
    public final void applyInfo (DTFreeSMSInfoResponse info) {
        currentMode = info.currentMode;
        supportFreeMode = info.supportFreeMode != 0;
        canShowAd = info.canShowAd != 0;
        freeLimitPerDay = info.freeLimitPerDay;
        overRate = info.overRate;
        changeToFreeModeLeftTime = info.changeToFreeModeLeftTime;
        groupSmsInfoList = info.freeSmsInfos;
        if (groupSmsInfoList != null && !groupSmsInfoList.isEmpty()) {
            for (Object object : groupSmsInfoList) {
                FreeSMSInfo freeSMSInfo = (FreeSMSInfo) object;
                if (freeSMSInfo.type == 11) {
                    freeSmsRunout = freeSMSInfo.leftFreeCount <= 0;
                } else if (freeSMSInfo.type==1) {
                    groupFreeSmsRunout = freeSMSInfo.leftFreeCount <= 0;
                } else if (freeSMSInfo.type == 2) {
                    groupFreeSmsOverRunout = freeSMSInfo.leftFreeCount <= 0;
                }
            }
        }
        // The null check only picks which log line to write, because toArray would throw on a null
        // list.
        if (this.groupSmsInfoList != null)
        TZLog.i("FreeSMSManager", "setInfo mCurrentMode = " + currentMode +
                ", isSupportFreeMode = " + supportFreeMode +
                ", isShowAdEnable = " + canShowAd +
                ", freeSMSLimit = " + freeLimitPerDay +
                ", overRate = " + overRate +
                ", changeToFreeLeftTime = " + changeToFreeModeLeftTime +
                ", isFreeSmsRunout = " + freeSmsRunout +
                ", isGroupSmsFreeRunout = " + groupFreeSmsRunout +
                ", isGroupSmsOverRunout = " + groupFreeSmsOverRunout +
                ", groupSMSInfoList = " + Arrays.toString(groupSmsInfoList.toArray()));
        else
            TZLog.i("FreeSMSManager", "setInfo mCurrentMode = " + currentMode +
                    ", isSupportFreeMode = " + supportFreeMode +
                    ", isShowAdEnable = " + canShowAd +
                    ", freeSMSLimit = " + freeLimitPerDay +
                    ", overRate = " + overRate +
                    ", changeToFreeLeftTime = " + changeToFreeModeLeftTime +
                    ", isFreeSmsRunout = " + freeSmsRunout +
                    ", isGroupSmsFreeRunout = " + groupFreeSmsRunout +
                    ", isGroupSmsOverRunout = " + groupFreeSmsOverRunout +
                    ", groupSMSInfoList = isNull");

    }

    /**
     * Asks SmsManager for the gateway that serves the number pair. The primary gateway ids are
     * used when non-empty; otherwise the backup ids are used. The pair passes when that text
     * contains 2000 or 3001. For example, an empty primary with backup "3001" gives true, while no
     * gateway or empty ids on both give false.
     */
    public final boolean isBandwidthGatewaySupported(String phoneNumber1, String phoneNumber2) {
        SMSGatewayItem gwItem = SmsManager.getInstance().getSMSGateway(phoneNumber1, phoneNumber2);
        if (gwItem == null) return false;
        String gatewayPids = gwItem.primaryGatewayPids;
        if (gatewayPids == null || gatewayPids.isEmpty()) {
            gatewayPids = gwItem.backupGatewayPids;
        }
        TZLog.i("FreeSMSManager", "isSupportBandwidth gateway pids = " + gatewayPids);
        return gatewayPids != null && !gatewayPids.isEmpty() && 
                (gatewayPids.contains(String.valueOf(2000)) ||
                        gatewayPids.contains(String.valueOf(3001)));
    }
}
