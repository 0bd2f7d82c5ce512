/*
 * Keeps per-contact call and SMS counters for numbers that SubUpgradeHelper reports as needing the
 * FT plan upgrade, and compares them with thresholds from the remote free-trial config. Those
 * comparisons decide whether to show an upgrade dialog before a call, block an outgoing SMS, block
 * a group SMS selection, or hide an incoming SMS. Three lists are stored as JSON under the
 * "free_trial_guide" SPUtils group: contact stats, masked message ids, and numbers already sent a
 * tip. Each list has an in-memory cache that only its write method fills. Successful calls and
 * texts must be reported through the on* methods before the check methods can see any counts.
 */
package me.core.app.im.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.regex.Matcher
import java.util.regex.Pattern
import kotlin.jvm.internal.Ref
import me.core.app.im.activity.DTActivity
import me.core.app.im.config.AppConfigClientHelper
import me.core.app.im.config.model.ConfigData
import me.core.app.im.datatype.message.DtSmsTextMessage
import me.core.app.im.googleplay.upgrade.SubUpgradeHelper
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.SPUtils
import me.syvovik.app.im.datatype.message.DTMessage
import me.syvovik.app.im.datatype.message.DtSmsToAppMessage
import me.syvovik.app.im.log.TZLog
import app.conversation.Conversation
import app.conversation.ConversationMgr

object FreeTrialPeriodGuidePaymentManager {

    private const val TAG = "FreeTrialPeriodGuidePaymentManager"

    /**
     * Null until recordSingleUserCall or recordSingleUserSms runs; until then every read parses
     * the stored JSON again. After that, readers get this same list and writers mutate it in
     * place.
     */
    private var singleContactCache: MutableList<SingleContactData>? = null
    private var maskMsgIdCache: MutableList<String>? = null
    private var msgMaskedTipCache: MutableList<String>? = null

    /**
     * Only the counters change here; the lookup after recording feeds the log only.
     */
    fun onPstnCallSuccess(myPhoneNumber: String, targetPhoneNumber: String, callTime: Int) {
        if (isFreeTrialNumber(myPhoneNumber) && isValidPhoneNumber(targetPhoneNumber)) {
            recordSingleUserCall(targetPhoneNumber, callTime)
            val find = getSingleContactDataList()?.firstOrNull {
                it.phoneNumber == targetPhoneNumber
            }
            TZLog.d(TAG,"onPstnCallSuccess, ${find}")
        }
    }

    fun onSendSmsSuccess(
        fromPhoneNumber: String,
        targetPhoneNumber: String
    ) {
        if (isFreeTrialNumber(fromPhoneNumber) && isValidPhoneNumber(targetPhoneNumber)) {
            recordSingleUserSms(targetPhoneNumber, true)
            TZLog.d(
                TAG,
                "sendSmsSuccess fromPhoneNumber=$fromPhoneNumber targetPhoneNumber=$targetPhoneNumber"
            )
        }
    }

    /**
     * Element 1 comes from the single-contact rule and 2 from the multi-contact rule; any other
     * value, including the IntRef default 0, only logs. The IntRef lets the dialog callback read
     * the type set after the lambda was built.
     */
    fun onUpgradeSuccess(nType: Ref.IntRef, result: Boolean) {
        if (result) {
            TZLog.d(TAG, "upgrade success")
            when (nType.element) {
                1 -> {
                    TZEventForAdBuy.SingleCallContactGuideSubPay()
                }

                2 -> {
                    TZEventForAdBuy.MultiCallContactGuideSubPay()
                }
            }
        }
    }

    fun onBroadcastUpgrade(result: Boolean) {
        if (result) {
            TZEventForAdBuy.BroadcastGuideSubPay()
        }
    }

    /**
     * 拨打前检测弹窗
     *
     * @return true 需要弹出
     */
    fun showPaymentGuideBeforeCall(
        activity: DTActivity,
        myPhoneNumber: String,
        targetPhoneNumber: String
    ): Boolean {
        // A missing config ends the check before the number checks, so no dialog is shown and
        // nothing is logged about the numbers.
        val config = getFreeTrialConfig() ?: run {
            TZLog.d(TAG, "showPaymentGuideBeforeCall config is null")
            return false
        }
        val callSuccessDiffUserCount = getCallSuccessDiffUserCount()
        TZLog.d(TAG, "config = $config callSuccessDiffUserCount=$callSuccessDiffUserCount")
        if (!isFreeTrialNumber(myPhoneNumber)) {
            TZLog.d(TAG, "not free trial number")
            return false
        }
        if (!isValidPhoneNumber(targetPhoneNumber)) {
            return false
        }

        var needShow = false
        val find = getSingleContactDataList()?.firstOrNull {
            it.phoneNumber == targetPhoneNumber && it.callsCount > 0
        }
        TZLog.d(TAG, "showPaymentGuideBeforeCall find = $find")
        val nType = Ref.IntRef()
        // The single-contact rule wins whenever the target has been called before and both single
        // thresholds are set, even if neither threshold is met; the multi-contact rule is then
        // skipped. Example: singleUserCallsCount 3 and duration 10 minutes; a contact with 2 calls
        // and 650 seconds passes because 650 >= 600.
        if (find != null && config.singleUserCallsCount != null && config.singleUserCallsDurationMinutes != null) {
            val c = find.callsCount >= config.singleUserCallsCount!!
            val p = find.callsSeconds >= 60 * config.singleUserCallsDurationMinutes!!
            if (c || p) {
                TZEventForAdBuy.SingleCallContactGuideSub()
                needShow = true
                nType.element = 1
            }

        } else if (config.callsDifferUserCount != null && getCallSuccessDiffUserCount() >= config.callsDifferUserCount!!) {
            TZEventForAdBuy.MultiCallContactGuideSub()
            needShow = true
            nType.element = 2
        }
        if (needShow) {
            TZLog.d(TAG, "show subs upgrade dialog")
            SubUpgradeHelper.showFTPlanSubUpgradeDialog(
                activity, myPhoneNumber, FTPlanSubUpgradeDialog.SceneType.CALL_LIMIT
            ) {
                onUpgradeSuccess(nType, it)
            }
        }
        return needShow
    }

    /**
     * 屏蔽发短信
     */
    fun shouldBlockSendSms(fromPhoneNumber: String, targetPhoneNumber: String): Boolean {
        // Both thresholds must be configured, otherwise sending is never blocked.
        if (getFreeTrialConfig()?.sendSmsDiffUserCount == null || getFreeTrialConfig()?.receiveSmsDiffUserCount == null) {
            TZLog.d(TAG, "shouldBlockSendSms config is null")
            return false
        }
        if (!isFreeTrialNumber(fromPhoneNumber) || !isValidPhoneNumber(targetPhoneNumber)) {
            return false
        }

        val find = getSingleContactDataList()?.firstOrNull {
            it.phoneNumber == targetPhoneNumber && (it.smsSendCount > 0 || it.smsReceiveCount > 0)
        }
        TZLog.d(
            TAG,
            "shouldBlockSendSms sendSmsDiffUserCount =  ${getSendSmsDiffUserCount()} receiveSmsDiffUserCount = ${getReceiveSmsDiffUserCount()} find=${find}"
        )
        // Only a target with no send or receive history can be blocked, so existing correspondents
        // are unaffected. Example: limits 3 sent and 2 received, with 3 contacts texted and 2
        // texting back, blocks any new number.
        val block =
            find == null && getSendSmsDiffUserCount() >= getFreeTrialConfig()?.sendSmsDiffUserCount!! && getReceiveSmsDiffUserCount() >= getFreeTrialConfig()?.receiveSmsDiffUserCount!!
        if (block) {
            TZEventForAdBuy.MultiSMSContactGuideSub()
        }
        return block
    }

    /**
     * 群发短信时检测，是否屏蔽
     */
    fun blockGroupSmsSelect(nTargetPhoneNumberCount: Int): Boolean {
        // Group selection is limited only when the user owns exactly one number and that number is
        // a free-trial number.
        val list = PrivatePhoneDataManager.getInstance().ownedItems
        if (list.size != 1) {
            TZLog.d(TAG, "blockGroupSmsSelect multi number or not ft number")
            return false
        }
        val phoneNumber = list[0].phoneNumber
        if (!isFreeTrialNumber(phoneNumber)) {
            TZLog.d(TAG, "blockGroupSmsSelect multi number or not ft number")
            return false
        }
        // Blocks once the selection reaches groupSmsMaxSelectCount, so a limit of 10 blocks 10 or
        // more targets.
        if (getFreeTrialConfig()?.groupSmsMaxSelectCount == null || nTargetPhoneNumberCount < getFreeTrialConfig()?.groupSmsMaxSelectCount!!) {
            TZLog.d(TAG, "blockGroupSmsSelect config is null or count not enough")
            return false
        }
        TZEventForAdBuy.BroadcastGuideSub()
        // Returns true even when there is no current activity, in which case no dialog appears.
        DTApplication.getInstance().currentActivity?.let {
            SubUpgradeHelper.showFTPlanSubUpgradeDialog(
                it,
                list[0].phoneNumber,
                FTPlanSubUpgradeDialog.SceneType.SMS_BROADCAST
            ) {
                onBroadcastUpgrade(it)
            }
        }
        return true
    }

    /**
     * Checks only that the number has 11 characters and a leading "1"; the characters are not
     * checked to be digits.
     */
    private fun isValidPhoneNumber(targetPhoneNumber: String) = targetPhoneNumber.length == 11 && targetPhoneNumber.startsWith("1")

    fun isFreeTrialNumber(phoneNumber: String) = SubUpgradeHelper.ftPlanSubUpgradeNeeded(phoneNumber)

    /**
     * Finds or creates the entry, then rewrites the whole list to storage and caches it. A call to
     * a new contact starts at callsCount 1 with callTime seconds.
     */
    private fun recordSingleUserCall(phoneNumber: String, callTime: Int) {
        val list = getSingleContactDataList() ?: ArrayList()

        val find = list.firstOrNull { it.phoneNumber == phoneNumber }
        if (find == null) {
            val item = SingleContactData(
                phoneNumber = phoneNumber,
                callsCount = 1,
                callsSeconds = callTime
            )
            list.add(item)
        } else {
            find.callsCount += 1
            find.callsSeconds += callTime
        }

        SPUtils.put("free_trial_guide", "single_user", Gson().toJson(list))
        singleContactCache = list
    }


    /**
     * Counts distinct contacts with at least one successful call; 0 when no data is stored.
     */
    fun getCallSuccessDiffUserCount(): Int {
        return getSingleContactDataList()?.count {
            it.callsCount > 0
        } ?: 0
    }

    fun getSendSmsDiffUserCount(): Int {
        return getSingleContactDataList()?.count {
            it.smsSendCount > 0
        } ?: 0
    }

    fun getReceiveSmsDiffUserCount(): Int {
        return getSingleContactDataList()?.count {
            it.smsReceiveCount > 0
        } ?: 0
    }

    fun getFreeTrialConfig(): ConfigData.FreeTrialGuidePaymentConfig? {
        return AppConfigClientHelper.freeTrialGuidePaymentConfig
    }

    /**
     * 单个联系人数据
     */
    fun getSingleContactDataList(): MutableList<SingleContactData>? {
        // Returns the shared cached list when present, so callers that mutate it also change the
        // cache.
        if (singleContactCache != null) {
            return singleContactCache
        }
        val json =
            SPUtils.getString("free_trial_guide", "single_user", "")
        // Empty or unparsable JSON gives null. The as? cast also gives null if the parsed value is
        // not a MutableList.
        return getType<List<SingleContactData>>(json) as? MutableList<SingleContactData>
    }

    /**
     * Mirrors recordSingleUserCall; isSend picks which counter a new or existing entry bumps.
     */
    private fun recordSingleUserSms(phoneNumber: String, isSend: Boolean) {
        val list = getSingleContactDataList() ?: ArrayList()

        val find = list.firstOrNull { it.phoneNumber == phoneNumber }
        if (find == null) {
            val item = if (isSend) {
                SingleContactData(phoneNumber = phoneNumber, smsSendCount = 1)
            } else {
                SingleContactData(phoneNumber = phoneNumber, smsReceiveCount = 1)
            }
            list.add(item)
        } else {
            if (isSend) {
                find.smsSendCount += 1
            } else {
                find.smsReceiveCount += 1
            }
        }

        SPUtils.put("free_trial_guide", "single_user", Gson().toJson(list))
        singleContactCache = list
    }


    /**
     * Returns 0 when the contact has no entry.
     */
    fun getSendCount(targetPhoneNumber: String): Int {
        return getSingleContactDataList()?.firstOrNull {
            it.phoneNumber == targetPhoneNumber
        }?.smsSendCount ?: 0
    }

    fun getReceiveCount(senderPhoneNumber: String): Int {
        return getSingleContactDataList()?.firstOrNull {
            it.phoneNumber == senderPhoneNumber
        }?.smsReceiveCount ?: 0
    }

    /**
     * 收到短信判断是否屏蔽
     */
    fun onReceiveSmsSuccess(smsMsg: DtSmsToAppMessage,isSuccess: Boolean): Boolean {

        // Go by the code: fromNumber is treated as the remote contact and targetNumber as the
        // user's own number, and only the own number is tested with isFreeTrialNumber.
        val receiverPhoneNumber = smsMsg.fromNumber
        val senderPhoneNumber = smsMsg.targetNumber
        val msgId = smsMsg.msgId

        TZLog.d(TAG,"receiveSmsSuccess fromPhoneNumber=$receiverPhoneNumber targetPhoneNumber=$senderPhoneNumber msgId=$msgId")
        if (!isFreeTrialNumber(senderPhoneNumber)) {
            return false
        }
        if (!isValidPhoneNumber(receiverPhoneNumber)) {
            return false
        }
        // The receive counter is bumped before the config check, so counts grow even when masking
        // is not configured.
        recordSingleUserSms(receiverPhoneNumber, false)

        val receiveCount = getReceiveCount(receiverPhoneNumber)
        val sendCount = getSendCount(receiverPhoneNumber)
        TZLog.d(TAG,"receiveCount=$receiveCount sendCount=$sendCount")

        // Only smsType 0 messages can be masked.
        if (smsMsg.smsType != 0 || getFreeTrialConfig()?.singleUserReceiveSmsCount == null || getFreeTrialConfig()?.singleUserSendSmsCount == null) {
            TZLog.d(TAG, "receiveSmsSuccess config is null")
            return false
        }
        // Both limits must be met for the same contact. Example: receive limit 3 and send limit 1
        // hide the third incoming text from a contact the user has texted once.
        if (receiveCount >= getFreeTrialConfig()?.singleUserReceiveSmsCount!! && sendCount >= getFreeTrialConfig()?.singleUserSendSmsCount!!) {
            addMaskedMessage(msgId)
            TZEventForAdBuy.HideInboundSMS()
            TZLog.d(TAG,"mask message $msgId")
            return true
        }
        return false
    }



    /**
     * Appends the id to the cached or loaded list and rewrites the whole list to storage.
     */
    private fun addMaskedMessage(msgId: String) {
        val msgIdList = getMaskMsgIdList() ?: ArrayList()
        msgIdList.add(msgId)
        maskMsgIdCache = msgIdList
        SPUtils.put(
            "free_trial_guide",
            "mask_messages",
            Gson().toJson(msgIdList)
        )
    }


    /**
     * 被屏蔽的短信msgId
     */
    fun getMaskMsgIdList(): MutableList<String>? {
        if (maskMsgIdCache != null) {
            return maskMsgIdCache
        }
        val json =
            SPUtils.getString("free_trial_guide", "mask_messages", "")
        return getType<List<String>>(json) as? MutableList<String>
    }

    /**
     * Storing an empty string makes the next read return null, which callers treat the same as an
     * empty list.
     */
    fun clearMaskedMessages() {
        maskMsgIdCache = null
        SPUtils.put("free_trial_guide", "mask_messages", "")
    }

    /**
     * 判断该msg是否被屏蔽
     */
    fun isMaskedMessage(msg: DTMessage): Boolean {
        // For DtSmsToAppMessage this is the user's own number; for DtSmsTextMessage it is the text
        // before the first "|" of conversationId.
        val senderPhoneNumber = when (msg) {
            is DtSmsToAppMessage -> {
                msg.targetNumber
            }

            is DtSmsTextMessage -> {
                msg.conversationId.split("|").getOrNull(0) ?: ""
            }

            else -> {
                ""
            }
        }
        return isMaskedMessage(msg.msgId, senderPhoneNumber)
    }

    /**
     * A message counts as masked only when the number is a free-trial number and its id was
     * recorded by addMaskedMessage.
     */
    fun isMaskedMessage(msgId: String, senderPhoneNumber: String): Boolean {
        if (isFreeTrialNumber(senderPhoneNumber)) {
            return getMaskMsgIdList()?.contains(msgId) == true
        }
        return false
    }

    /**
     * Uses the same lazy pattern as the contact list; only addMsgMaskedTipSent fills the cache.
     */
    val msgMaskedTipMessageSendList: MutableList<String>?
        /**
         * 已经发过tips消息的 号码
         */
        get() {
            if (msgMaskedTipCache != null) {
                return msgMaskedTipCache
            }
            val json = SPUtils.getString(
                "free_trial_guide",
                "msg_masked_tip_message", ""
            )
            return getType<List<String>>(json) as? MutableList<String>
        }

    fun isMsgMaskedTipSent(phoneNumber: String): Boolean {
        TZLog.d(TAG, "msgMaskedTipMessageSendList = $msgMaskedTipMessageSendList")
        return msgMaskedTipMessageSendList?.contains(phoneNumber) == true
    }

    /**
     *
     * @param conversation 当前会话
     * @param sendPhoneNumber 被屏蔽信息的发送人
     * @param myPhoneNumber 本机号码
     */
    fun sendTipsMessage(
        conversation: Conversation,
        sendPhoneNumber: String,
        myPhoneNumber: String
    ) {
        // Limits the tip to once per sender number, and only while a config exists.
        if (getFreeTrialConfig() == null || isMsgMaskedTipSent(sendPhoneNumber)
        ) {
            return
        }
        TZLog.d(TAG, "send tips message sendPhoneNumber=$sendPhoneNumber")
        // 3247: 短信被屏蔽的提示消息类型
        val msg = MessageUtil.createMessageForConversation(
            3247,
            conversation.type
        )
        val conversationMgr = ConversationMgr.getInstance()

        // The tip is built from the conversation, claims the masked sender as its sender, and gets
        // a fresh id from TpClient.
        val tipMsg = (msg as? DtSmsTextMessage)?.apply {
            msgType = 3247
            conversationId = conversation.conversationId
            conversationUserId = conversation.conversationUserId
            conversationPhoneNumber = myPhoneNumber
            senderId = sendPhoneNumber
            msgId = TpClient.getInstance().allocMessageId().toString()
        }
        conversationMgr.handleMessage(tipMsg)
        // The sender is recorded after the tip is handled, so later calls for the same sender
        // return early.
        addMsgMaskedTipSent(sendPhoneNumber)
    }

    /**
     * Appends without checking for duplicates and rewrites the list to storage.
     */
    fun addMsgMaskedTipSent(phoneNumber: String) {
        val msgMaskedTipMessageSendList = msgMaskedTipMessageSendList ?: ArrayList()
        msgMaskedTipMessageSendList.add(phoneNumber)
        msgMaskedTipCache = msgMaskedTipMessageSendList
        SPUtils.put(
            "free_trial_guide",
            "msg_masked_tip_message",
            Gson().toJson(msgMaskedTipMessageSendList)
        )
    }

    /**
     * 号码脱敏
     */
    fun maskPhoneNumber(phoneNumber: String?): String {
        if (phoneNumber == null || phoneNumber.isEmpty()) { // 空值返回空字符串
            return ""
        }

        // 提取号码中的第一个和最后一个字母串, 以及字母串数量
        val matcher: Matcher = LETTER_PATTERN.matcher(phoneNumber.trim().toString())
        var firstLetter: String? = ""
        var lastLetter: String? = ""
        var count = 0 // 字母串数量
        var end = 0
        var start = 0
        // The first match sets firstLetter and end; every match overwrites lastLetter and start,
        // so the last match's values remain.
        while (matcher.find()) {
            lastLetter = matcher.group()
            start = matcher.start()
            if (count == 0) {
                firstLetter = lastLetter
                end = matcher.end()
            }
            count++
        }

        // 字母串少于5个时整体脱敏，否则只保留首尾字母串
        return if (count < 5) {
            String(CharArray(phoneNumber.length)).replace("\u0000".toRegex(), "*")
        } else {
            firstLetter + String(CharArray(phoneNumber.substring(end, start).length)).replace(
                "\u0000".toRegex(),
                "*"
            ) + lastLetter
        }
    }

    /**
     * 单个联系人数据
     */
    data class SingleContactData(
        var phoneNumber: String,
        var smsSendCount: Int = 0,
        var smsReceiveCount: Int = 0,
        var callsCount: Int = 0,
        var callsSeconds: Int = 0
    )

    /**
     * Being reified lets TypeToken keep the full generic type for Gson. Parse exceptions are
     * swallowed and return null, like empty input.
     */
    private inline fun <reified T> getType(json: String): T? {
        if (json.isEmpty()) {
            return null
        }
        return runCatching {
            val type = object : TypeToken<T>() {}.type
            Gson().fromJson<T>(json, type)
        }.getOrNull()
    }

    /**
     * Matches runs of ASCII letters only, so digits and other characters split the runs.
     */
    private val LETTER_PATTERN: Pattern = Pattern.compile("[a-zA-Z]+")
}
