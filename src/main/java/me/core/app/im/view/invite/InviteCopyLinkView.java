/*
 * Shows a copyable invite link and, on tap, copies it, records the action and opens a share
 * chooser. The constructor inflates the layout, binds the views and builds the link, so the text
 * is filled before anyone clicks. Tapping either the copy row or the copy button goes through
 * copyLinkClick, which reads hasBonus, inviteLink and inviteLinkRequested. A caller can set the
 * bonus flag, the header visibility and a listener that runs after each successful copy.
 */
package me.core.app.im.view.invite;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.stats.GaTracker;
import me.core.app.im.activity.InviteCreidtActivity;
import me.core.app.im.activity.InviteFirstActivity;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class InviteCopyLinkView extends LinearLayout {
    public Context context;
    public TextView inviteUrlText;
    public LinearLayout headLayout;
    public String inviteLink;
    public OnCopyLinkClickListener copyLinkClickListener;
    public boolean hasBonus;
    /**
     * Starts false and becomes true after the first successful copy; nothing in this class sets it
     * back.
     */
    public boolean inviteLinkRequested = false;

    public InviteCopyLinkView(Context context) {
        this(context, null);
    }

    public InviteCopyLinkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is true, so the layout's children are added straight into this view, and
        // initView can then find them with findViewById.
        inflater.inflate(R.layout.item_invite_copy_link, this, true);
        initView();
    }

    private void initView() {
        inviteUrlText = (TextView) findViewById(R.id.tv_invite_url);
        headLayout = (LinearLayout) findViewById(R.id.ll_head);
        LinearLayout copyLinkLayout = (LinearLayout) findViewById(R.id.ll_copy_link);
        copyLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLinkClick();
            }
        });

        Button copyLinkBtn = (Button) findViewById(R.id.btn_copy);
        copyLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyLinkClick();
            }
        });

        // Runs last in initView, because it writes into inviteUrlText, which is only bound above.
        refreshCopyLink();
    }

    private void copyLinkClick() {
        // With a null or empty link, nothing is copied, tracked, shared or reported to the
        // listener.
        if (StringUtils.isEmpty(inviteLink)) {
            return;
        }

        // Every step below runs only when the copy returns true.
        if (CommonUtil.copy(inviteLink, context)) {
            // The cast requires the view's context to be an Activity; activities other than the
            // two checked give an empty category.
            String cateGory = getInviteCategory((Activity) context);
            GaTracker.getInstance().trackClickAction(
                    cateGory,
                    "InviteCopyLink",
                    hasBonus ? "[Bonus]" : "[NoBonus]"
            );
            ToastUtil.showMessage(context, context.getString(R.string.success_copy_to_clipboard));
            // The logged and sent type is 101 with a bonus and 102 without.
            int inviteType = hasBonus ? 101 : 102;
            TZLog.i("InviteCopyLinkView", "invite type:" + inviteType);
            InviteUtil.sendToInvitee(inviteType, 1, hasBonus, 0L, inviteLink);

            // Request the invite link from the server only once per view
            if (!inviteLinkRequested) {
                TpClient.getInstance().getInviteLink(new DTGetInviteLinkCmd());
                inviteLinkRequested = true;
            }

            // Without a bonus the share title stays empty; with one, the fixed amount 20 sits
            // between two resource strings.
            String title = "";
            if (hasBonus) {
                title = context.getString(R.string.more_get_credits_earn_left) + " 20 " + context.getString(R.string.more_get_credits_earn_right);
            }

            String content = context.getString(R.string.top_invie_copy_link, inviteLink);
            InviteUtil.shareTextChooser(context, title, content);

            // The listener runs last, after the share chooser has been started.
            if (null != copyLinkClickListener) {
                copyLinkClickListener.onCopyLinkClick();
            }
        }
    }

    public void refreshCopyLink() {
        String deviceId = DtAppInfo.getInstance().getActivatedDeviceId();
        // The device id is appended to the URL prefix, so prefix "P" with id "D" gives "PD".
        inviteLink = DtAppInfo.getInstance().getInviteUrlFromReplace(101) + deviceId;
        TZLog.i("InviteCopyLinkView", "invite copyLink:" + inviteLink);
        inviteUrlText.setText(inviteLink);
    }

    /**
     * Affects only later clicks, and leaves the shown link unchanged.
     */
    public void setHasBonus(boolean hasBonus) {
        this.hasBonus = hasBonus;
    }

    public void setHeadVisible(boolean visible) {
        // Guards against a call made before headLayout has been bound.
        if (null != headLayout) {
            headLayout.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Turns the host activity's class into the tracking category; a null activity gives "".
     */
    private static String getInviteCategory(Activity activity) {
        if (activity == null) {
            return "";
        }

        if (activity instanceof InviteFirstActivity) {
            return "InviteFirstActivity";
        }

        if (activity instanceof InviteCreidtActivity) {
            return "InviteCreidtActivity";
        }

        return "";
    }

    public interface OnCopyLinkClickListener {
        void onCopyLinkClick();
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setOnCopyLinkClickListener(OnCopyLinkClickListener listener) {
        this.copyLinkClickListener = listener;
    }
}
