/*
 * Shows the user's invite code inside a tip, with the code drawn in a highlight colour. The show
 * event is sent from the constructor, at construction rather than when the dialog appears. The
 * back key, the close icon and OK all dismiss the dialog. The close icon and OK send the same
 * click event, and the back key sends its own.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.util.SPUtilRewardInvite;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

public class GetInvitationRewardDialog extends SuperDialog implements View.OnClickListener {
    private Context context;
    private String callerName;

    public GetInvitationRewardDialog(Context context,int theme) {
        super(context,theme);
        this.context = context;
        // Holds the simple class name of the context the dialog was built with.
        this.callerName = context.getClass().getSimpleName();
        GaTracker.getInstance().sendEvent("get_credits", "get_credits_invite_dialog_show", null, 0L);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_get_invitation_reward);
        // The dialog can be cancelled, and the back key still goes through the tracked callback
        // below.
        setCancelable(true);
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                GaTracker.getInstance().sendEvent("get_credits", "get_credits_invite_dialog_show_back_click", null, 0L);
                dismiss();
            }
        });
        initView();
    }
    /**
     * Returns an empty SpannableString when either text is empty, which leaves the tip blank.
     * Otherwise it colours the first occurrence: for "Use ABC now" and "ABC", start is 4 and end
     * is 7.
     */
    private SpannableString highlightText(String originText, String hightlightText,Context context) {
        if(TextUtils.isEmpty(originText) || TextUtils.isEmpty(hightlightText)) {
            return new SpannableString("");
        }
        int start = originText.indexOf(hightlightText);
        int end = start + hightlightText.length();

        SpannableString spannableString1 = new SpannableString(originText);
        ForegroundColorSpan trueNumberSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_light)); //设置颜色
        // With SPAN_INCLUSIVE_EXCLUSIVE, text later inserted at the start of the span takes the
        // colour, and text inserted at its end does not.
        spannableString1.setSpan(trueNumberSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE); //设置字体颜色的Span

        return spannableString1;
    }
    private void initView() {
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        findViewById(R.id.tv_ok).setOnClickListener(this);
        TextView tvTipsTxt = findViewById(R.id.tv_tips_txt);
        // Any exception while building the tip is printed, and the text view keeps whatever its
        // layout set.
        try{
            String inviteCode = SPUtilRewardInvite.readInviteCode();
            // A null code is formatted as "null" here, but highlightText then sees a null
            // highlight and returns empty text.
            String tipsTxt = String.format(context.getString(R.string.invite_after_send_invite_dialog_tips),inviteCode);
            SpannableString spannableString = highlightText(tipsTxt,inviteCode,context);
            tvTipsTxt.setText(spannableString);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.iv_close_dialog || viewId == R.id.tv_ok) {
            GaTracker.getInstance().sendEvent("get_credits", "get_credits_invite_dialog_show_ok_click", null, 0L);
            dismiss();
        }
    }


}
