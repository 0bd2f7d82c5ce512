/*
 * Floating dialog that offers to create a group and then opens MessageComposeGroupActivity for a
 * result. The constructor values set the SMS wording and icon, and initView narrows the window to
 * a fraction of the screen width. createGroupIntent copies the share action, MIME type and stream
 * extras from the host activity's launch intent, so content shared into that activity reaches the
 * compose screen. The context given to the constructor must be an Activity, because onClick casts
 * it.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.activity.MessageComposeGroupActivity;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;

public class CreateGroupDialog extends SuperDialog implements View.OnClickListener {

    public Context context;
    public int groupType;
    public boolean useSmsIcon;

    /**
     * useSmsIcon picks the broadcast icon apart from groupType, so the wording and the icon are
     * chosen separately.
     */
    public CreateGroupDialog(Context context, int groupType, boolean useSmsIcon) {
        super(context, R.style.TranslucentFloatDialog);
        this.groupType = groupType;
        this.context = context;
        this.useSmsIcon = useSmsIcon;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_create_group);

        initView();
    }

    private void initView() {
        Button btnOK = findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(this);
        View tvClose = findViewById(R.id.iv_close);
        tvClose.setOnClickListener(this);

        TextView tvNormal = (TextView) findViewById(R.id.tv_group);
        TextView tvBoroadcast = (TextView) findViewById(R.id.tv_broadcast);
        TextView tvBoroadcastTip = (TextView) findViewById(R.id.tv_broadcast_tip);
        // Group types 9 and 7 use the SMS wording
        if (groupType == 9
                || groupType == 7) {
            tvNormal.setText(R.string.dialog_group_sms);
            tvBoroadcast.setText(R.string.dialog_broadcast_sms);
            tvBoroadcastTip.setText(R.string.dialog_broadcast_sms_tip);
        }

        ImageView ivBroadCastTip = (ImageView) findViewById(R.id.iv_broadcast);
        if (useSmsIcon) {
            ivBroadCastTip.setImageResource(R.drawable.icon_broadcast_sms_circle);
        } else {
            ivBroadCastTip.setImageResource(R.drawable.icon_broadcast_circle);
        }

        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // Width is 78% of the stored screen width, truncated by the int cast. For example, 1080
        // pixels gives 842.4, so 842.
        p.width = (int) (Global.WidthPixels * 0.78);
        getWindow().setAttributes(p);
    }


    public final Intent createGroupIntent(Activity activity) {
        Intent intent = new Intent(activity, MessageComposeGroupActivity.class);

        Intent it = activity.getIntent();
        final String action = it.getAction();
        final String type = it.getType();
        // Without both an action and a MIME type there is nothing to forward, so a plain intent to
        // the compose screen is returned.
        if (action == null || type == null) {
            return intent;
        }
        intent.setAction(action);
        intent.setType(type);

        // ACTION_SEND carries a single stream Uri and ACTION_SEND_MULTIPLE carries a list. Any
        // other action keeps only its action and type.
        if (action.equals(Intent.ACTION_SEND)) {
            Bundle bundle = new Bundle();
            Parcelable uri4 = it.getParcelableExtra(Intent.EXTRA_STREAM);
            bundle.putParcelable(Intent.EXTRA_STREAM, uri4);
            intent.putExtras(bundle);
        } else if (action.equals(Intent.ACTION_SEND_MULTIPLE)) {
            ArrayList<Parcelable> uris = it.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }

        return intent;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // The dialog is dismissed before the activity starts. The constructor's groupType is
            // passed on under the key group_type, and 7001 is the request code the host receives
            // with the result.
            dismiss();
            Activity activity = (Activity) context;
            Intent intent = createGroupIntent(activity);
            intent.putExtra("group_type", groupType);
            activity.startActivityForResult(intent, 7001);
        } else if (id == R.id.iv_close) {
            dismiss();
        }
    }


}
