/*
 * Bottom-sheet form for reporting a bad call. The user ticks preset reasons, can type a free-text
 * reason while the last "other" item is ticked, and chooses whether to attach logs; submitting
 * composes an email through ToolsForEmail. The caller must set pstnCall or freeCall before show(),
 * because initView runs in onCreate and uses them to decide whether reason 6 is listed. sendReport
 * uses them again to pick the subject and the email helper. selectedOptions holds 1-based
 * positions in the current reasons list, and getReasonText maps them back to text from that same
 * list.
 */
package me.core.app.im.dialog.callqualityreport

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import app.analytics3.PhoneNumberBuyTracker
import app.binding.ItemReportCallQualitySelectOptionBinding
import app.binding.ReportCallQualityDialogBinding
import app.phonenumber.util.getStringSafely
import apptype.UrlConstants
import me.core.app.im.call.FreeCallConnectionInfo
import me.core.app.im.call.PstnCallQualityReport
import me.core.app.im.dialog.SuperDialog
import me.core.app.im.manager.DtAppInfo
import me.core.app.im.util.ToolsForEmail
import me.elrania.app.im.core.R
import me.syvovik.app.im.log.TZLog

class ReportCallQualityDialogNew(private val context: Activity) :
    SuperDialog(context, R.style.TranslucentFloatDialog) {
    private lateinit var binding: ReportCallQualityDialogBinding
    var pstnCall: PstnCallQualityReport? = null
    var freeCall: FreeCallConnectionInfo? = null
    /**
     * Holds 1-based positions into reasons, in tap order. The final "other" row is never added
     * here.
     */
    private val selectedOptions: ArrayList<Int> = arrayListOf()
    private val reasons: MutableList<String> = mutableListOf(
        getStringSafely(R.string.report_call_quality_dialog_select_reason_1),
        getStringSafely(R.string.report_call_quality_dialog_select_reason_2),
        getStringSafely(R.string.report_call_quality_dialog_select_reason_3),
        getStringSafely(R.string.report_call_quality_dialog_select_reason_4),
        getStringSafely(R.string.report_call_quality_dialog_select_reason_5),
        getStringSafely(R.string.report_call_quality_dialog_select_reason_6),
        getStringSafely(R.string.report_call_quality_dialog_select_reason_other),
    )

    companion object {
        fun create(context: Activity): ReportCallQualityDialogNew {
            return ReportCallQualityDialogNew(context)
        }
    }

    private fun getReasonText(id: Int): CharSequence {
        // id is 1-based, so id 1 reads reasons[0]. Because reason 6 may have been removed, ids
        // refer to the list as it stands after initView, not to the string resource numbers.
        return reasons[id - 1]
    }

    private fun initView() {
        if (!isFreeCall()) {
            // 付费电话不展示reason_6选项
            reasons.remove(getStringSafely(R.string.report_call_quality_dialog_select_reason_6))
        }
        reasons.forEachIndexed { index, reason ->
            val layout = ItemReportCallQualitySelectOptionBinding
                .inflate(LayoutInflater.from(context), binding.llSelectOptions, false)
            val itemView = layout.root
            layout.tvOption.text = reason
            itemView.setOnClickListener { this.onReasonItemClick(layout, index, it) }
            binding.llSelectOptions.addView(itemView)
        }
        binding.clSendLogContainer.setOnClickListener { this.onSendLogToggle(it) }
        binding.btnSubmit.setOnClickListener { onSendClick(it) }
        binding.ivClose.setOnClickListener { onCancelClick(it) }
    }

    private fun onReasonItemClick(layoutSelect: ItemReportCallQualitySelectOptionBinding, position: Int, view: View) {
        val isChecked = layoutSelect.radioButton.isChecked
        val currentValue = position + 1
        TZLog.d("ReportCallQualityDialogNew", "CallQualityFeedback, isChecked=$isChecked, size=${reasons.size}, currentValue=$currentValue")
        // Rows before the last one toggle their membership in selectedOptions. The last row is
        // "other" and instead shows or hides the text field. Example: a free call keeps 7 rows, so
        // tapping index 6 gives currentValue 7, which equals size and toggles the field. A paid
        // call has 6 rows, so the same happens at index 5.
        if (currentValue < reasons.size) {
            if (isChecked) {
                TZLog.d("ReportCallQualityDialogNew", "CallQualityFeedback, remove $currentValue")
                selectedOptions.remove(currentValue)
            } else {
                TZLog.d("ReportCallQualityDialogNew", "CallQualityFeedback, add $currentValue")
                selectedOptions.add(currentValue)
            }
        } else if (currentValue == reasons.size) { // 最后一项是"其他"时, 需要切换输入框状态
            // isChecked is the state before this tap. Unchecking hides the field and clears its
            // text, so sendReport gets no stale "other" reason.
            binding.etUserReport.visibility = if (isChecked) View.GONE else View.VISIBLE
            if (isChecked)
                binding.etUserReport.setText("")
        }
        layoutSelect.radioButton.isChecked = !isChecked
    }

    private fun onSendLogToggle(view: View) {
        binding.rdSendLog.isChecked = !binding.rdSendLog.isChecked
    }

    private fun onSendClick(view: View) {
        sendReport()
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    /**
     * True only when pstnCall is null and freeCall is set. If both are set, the paid-call path
     * wins here and in sendReport.
     */
    private fun isFreeCall() = pstnCall == null && freeCall != null

    private fun sendReport() {
        // 1. 获取用户选择的list(数字)
        val selectOptions = selectedOptions.toList()
        val selectOptionsStr = selectOptions.joinToString(separator = ",")
        // 2. 获取用户选择的list(对应文本)
        val selectReasonList = selectOptions.joinToString(separator = "\n", transform = ::getReasonText)
        val otherReason = binding.etUserReport.text.toString().trim()
        PhoneNumberBuyTracker.INSTANCE.reportBadDetail(selectOptions, otherReason)
        // Empty parts are dropped. Example: options [1,3] plus typed text x give a blank-line
        // prefix, the two reason texts on separate lines, a blank line, x and a trailing newline.
        // With nothing chosen or typed, the result is an empty string.
        val collection = arrayOf(selectReasonList, otherReason).filter { it.isNotEmpty() }
        // 3. 拼接选择和填写的理由
        val reasons = if (collection.isNotEmpty()) collection.joinToString(
            separator = "\n\n",
            prefix = "\n\n",
            postfix = "\n"
        ) else ""
        // 4. 是否发送call log
        val isSendLog = binding.rdSendLog.isChecked
        TZLog.i("ReportCallQualityDialogNew", "CallQualityFeedback, selectOptions=$selectOptionsStr, selectOptionsStr=$selectReasonList, otherReason=$otherReason, isSendLog=$isSendLog, isFreeCall=${isFreeCall()}")
        // 5. 发送邮件
        val subject: String
        val toEmails = arrayOf(UrlConstants.REPORT_ERROR_EMAIL_ADDRESS)
        // Paid-call details take precedence. The free-call branch runs only when pstnCall is null,
        // and the last branch sends just the user's input with the app's own ID in the subject.
        if (pstnCall != null) {   // 付费电话
            subject =
                context.getString(R.string.report_pstn_call_quality_subject, pstnCall!!.phoneNumber)
            ToolsForEmail.sendEmailForReportCallQuality(
                context,
                toEmails,
                subject,
                reasons,
                isSendLog,
                pstnCall
            )
        } else if (freeCall != null) {   // 免费电话
            subject = context.getString(R.string.report_free_call_quality_subject, freeCall!!.myElraniaId)
            var inboundSubject = subject
            // Only the subject passed to the email helper gets the (Inbound) suffix; subject
            // itself stays unchanged.
            if ("inbound" == freeCall!!.callType) {
                inboundSubject += "(Inbound)"
            }
            ToolsForEmail.sendEmailForFreeCallReportCallQuality(
                context,
                toEmails,
                inboundSubject,
                reasons,
                isSendLog,
                freeCall
            )
        } else {    // 仅需发送待用户填写的内容
            subject =
                context.getString(R.string.report_call_quality_send_email_subject) + " " + DtAppInfo.getInstance().elraniaId
            ToolsForEmail.sendEmailForReportCallQuality(
                context,
                toEmails,
                subject,
                reasons,
                isSendLog,
                null
            )
        }
        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReportCallQualityDialogBinding.inflate(LayoutInflater.from(context))
        setContentView(binding.root)
        initView()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Zero decor padding, bottom gravity and MATCH_PARENT width make the window span the
        // screen width at the bottom, with its height following the content.
        window?.let {
            it.decorView.setPadding(0, 0, 0, 0)
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.attributes = lp
        }
         PhoneNumberBuyTracker.INSTANCE.trackShowBadDetail()
    }
}
