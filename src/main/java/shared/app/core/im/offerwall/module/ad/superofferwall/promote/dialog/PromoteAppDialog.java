package shared.app.core.im.offerwall.module.ad.superofferwall.promote.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.reminder.PromotePrefs;
import app.stats.GaTracker;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * Dialog promoting one of our own apps: logo, name, description and the reward steps with their
 * credits; "Get Now" opens the app when it is installed, otherwise its download link. A
 * PromoteInfo without steps is replaced by the locally stored one of the app.
 */
public abstract class PromoteAppDialog extends Dialog {
    private static final String TAG = "PromoteAppDialog";

    protected final boolean fromCheckIn;
    protected PromoteInfo promoteInfo;

    protected PromoteAppDialog(Context context, boolean fromCheckIn, PromoteInfo info) {
        super(context);
        this.fromCheckIn = fromCheckIn;
        this.promoteInfo = info;
    }

    /** The stored description of the app, with its step states. */
    protected abstract PromoteInfo loadLocalInfo();

    protected abstract String getPackageNameKey();

    protected abstract String getUrlKey();

    /** Short app name used in event names. */
    protected abstract String getEventName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (promoteInfo == null || promoteInfo.getStepList() == null || promoteInfo.getStepList().isEmpty()) {
            PromoteInfo local = loadLocalInfo();
            if (local != null) {
                promoteInfo = local;
            }
        }
        setContentView(buildContent(getContext()));
        GaTracker.getInstance().sendEvent("super_offerwall", getEventName() + "_promote_dialog_shown",
                fromCheckIn ? "checkin" : "offerwall", 0L);
    }

    private View buildContent(Context context) {
        int pad = ToolsForAll.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);

        PromoteInfo info = promoteInfo == null ? new PromoteInfo() : promoteInfo;
        if (info.getLocLogoImgUrl() != 0) {
            ImageView logo = new ImageView(context);
            logo.setImageResource(info.getLocLogoImgUrl());
            int size = ToolsForAll.dip2px(context, 56);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            root.addView(logo, lp);
        }
        root.addView(text(context, info.getAppName(), 18, true));
        root.addView(text(context, info.getDescription(), 14, false));

        List steps = info.getStepList();
        if (steps != null) {
            for (Object o : steps) {
                if (!(o instanceof PromoteInfo.Step)) {
                    continue;
                }
                PromoteInfo.Step step = (PromoteInfo.Step) o;
                String mark = step.isRewarded() || step.isComplete() ? "\u2713 " : (step.getStepNumber() + ". ");
                root.addView(text(context, mark + step.getStepDes() + "  +" + step.getCreditNumber(), 14, false));
            }
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        TextView close = button(context, R.string.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        TextView get = button(context, R.string.get_now);
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openApp();
                dismiss();
            }
        });
        buttons.addView(close);
        buttons.addView(get);
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    private static TextView text(Context context, String value, int sp, boolean bold) {
        TextView tv = new TextView(context);
        tv.setText(value == null ? "" : value);
        tv.setTextSize(sp);
        if (bold) {
            tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        }
        int pad = ToolsForAll.dip2px(context, 4);
        tv.setPadding(0, pad, 0, pad);
        return tv;
    }

    private static TextView button(Context context, int textRes) {
        TextView tv = new TextView(context);
        tv.setText(textRes);
        int pad = ToolsForAll.dip2px(context, 12);
        tv.setPadding(pad, pad, pad, pad);
        tv.setClickable(true);
        return tv;
    }

    /** Launches the app if installed, else opens its link; logs when neither is configured. */
    protected void openApp() {
        Context context = getContext();
        String pkg = PromotePrefs.getString(getPackageNameKey(), "");
        String url = PromotePrefs.getString(getUrlKey(), "");
        GaTracker.getInstance().sendEvent("super_offerwall", getEventName() + "_promote_dialog_get", pkg, 0L);
        try {
            if (pkg != null && !pkg.isEmpty()) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(pkg);
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                    return;
                }
            }
            if (url == null || url.isEmpty()) {
                if (pkg == null || pkg.isEmpty()) {
                    TZLog.e(TAG, getEventName() + " has no package name or url configured");
                    return;
                }
                url = "market://details?id=" + pkg;
            }
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(view);
        } catch (Exception e) {
            TZLog.e(TAG, "openApp failed: " + e);
        }
    }
}
