/*
 * Shows a dialog listing two or three invite reward steps, each with a numbered detail line and a
 * "+credit" label, under a title that carries the sum of all step credits. The caller passes the
 * step list to the constructor, and onCreate inflates the layout and then calls initView to fill
 * it, so the list must be complete before the dialog is first shown. A list whose size is not 2 or
 * 3 makes the dialog dismiss itself without filling any view. Only the close area closes the
 * dialog; touches outside it are ignored.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import me.core.app.im.invite.InviteFriendMgr;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class InviteStepDialog extends SuperDialog implements View.OnClickListener {
    public List<InviteFriendMgr.InviteStepInfo> steps;
    public Context context;

    public InviteStepDialog(Context context, List<InviteFriendMgr.InviteStepInfo> list) {
        super(context, R.style.TranslucentFloatDialog);
        this.context = context;
        this.steps = list;
    }

    /**
     * Only 2 or 3 pass. For example, 1 or 4 steps return false, and initView then dismisses the
     * dialog at once.
     */
    public static boolean isValidStepCount(int stepCount) {
        if (2 == stepCount || 3 == stepCount) {
            return true;
        }
        return false;
    }
    
    private void initView() {
        int totalStepCount = StrUtils.size(steps);
        // The size check runs before any get(0) or get(1), so a list that is too short never
        // reaches the index lookups below.
        if(!isValidStepCount(totalStepCount)) {
            dismiss();
            return;
        }
        
        TextView firstStepDetailTV = (TextView)findViewById(R.id.tv_first_step_detail);
        TextView firstStepCreditTV = (TextView)findViewById(R.id.tv_first_step_credit);
        // The first step uses only its credit. Its inviteCount is never read, and its text is a
        // fixed string.
        int firstCredit = steps.get(0).credit;
        String tmpDetail = "1. " + context.getString(R.string.support_invite_step_tip_first);
        String firstDetail = tmpDetail;
        String firstCredit2ShowStr = "+" + firstCredit;
        
        firstStepDetailTV.setText(firstDetail);
        firstStepCreditTV.setText(firstCredit2ShowStr);
        TZLog.d("InviteStepDialog", "Support Invite, first detail: " + firstDetail + " credit: " + firstCredit2ShowStr);
        
        TextView secondStepDetailTV = (TextView)findViewById(R.id.tv_second_step_detail);
        TextView secondStepCreditTV = (TextView)findViewById(R.id.tv_second_step_credit);
        int secondCount = steps.get(1).inviteCount;
        int secondCredit = steps.get(1).credit;
        // Running total for the title. For example, credits 10, 20 and 30 give 30 here and 60
        // after the third step is added.
        int totalCredit = firstCredit + secondCredit;
        tmpDetail = "2. " + context.getString(R.string.support_invite_step_tip_other, secondCount + "");
        // The count string is used both as the format argument and as the text passed with a color
        // resource, so that number is marked within the sentence.
        SpannableString secondDetail = StrUtils.getSpannableString(context, secondCount + "", tmpDetail, R.color.promote_godap_credit_num_color);
        String secondCredit2ShowStr = "+" + secondCredit;
        
        secondStepDetailTV.setText(secondDetail);
        secondStepCreditTV.setText(secondCredit2ShowStr);
        TZLog.d("InviteStepDialog", "Support Invite, second detail: " + tmpDetail + " credit: " + secondCredit2ShowStr);
        
        // The third row is made visible and filled only when there are exactly three steps.
        if(3 == totalStepCount) {
            LinearLayout ll_third_step = (LinearLayout)findViewById(R.id.ll_third_step);
            ll_third_step.setVisibility(View.VISIBLE);
            
            TextView thirdStepDetailTV = (TextView)findViewById(R.id.tv_third_step_detail);
            TextView thirdStepCreditTV = (TextView)findViewById(R.id.tv_third_step_credit);
            int thirdCount = steps.get(2).inviteCount;
            int thirdCredit = steps.get(2).credit;
            totalCredit += thirdCredit;
            tmpDetail = "3. " + context.getString(R.string.support_invite_step_tip_other, thirdCount + "");
            SpannableString thirdDetail = StrUtils.getSpannableString(context, thirdCount + "", tmpDetail, R.color.promote_godap_credit_num_color);
            String thirdCredit2ShowStr = "+" + thirdCredit;
            thirdStepDetailTV.setText(thirdDetail);
            thirdStepCreditTV.setText(thirdCredit2ShowStr);
            TZLog.d("InviteStepDialog", "Support Invite, third detail: " + tmpDetail + " credit: " + thirdCredit2ShowStr);
        }
        
        TextView titleTV = (TextView)findViewById(R.id.tv_title);
        // This must come after the optional third-step block so the title includes the third
        // credit.
        titleTV.setText(context.getString(R.string.support_invite_step_title, "" + totalCredit));
        
        RelativeLayout closeRL = (RelativeLayout)findViewById(R.id.rl_close);
        closeRL.setOnClickListener(this);
        setCanceledOnTouchOutside(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_step_dialog);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_close) {
            dismiss();
        }
    }
}
