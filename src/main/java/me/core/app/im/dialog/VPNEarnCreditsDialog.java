/*
 * Offers a VPN option with close, more-info and continue actions. At creation it records whether a
 * VPN app is installed and adjusts the continue label and content text. Continue then either
 * launches that app or the VPN settings, or opens SetVPNActivity with the country code passed to
 * the constructor. The info action opens a web page and leaves the dialog open.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import me.core.app.im.activity.SetVPNActivity;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.VPNChecker;
import me.elrania.app.im.core.R;

public class VPNEarnCreditsDialog extends SuperDialog implements View.OnClickListener {
    public boolean hasVpnInstalled;
    public String isoCountry;

    public VPNEarnCreditsDialog(Context context, String countryCode) {
        super(context, R.style.dialog_new);
        isoCountry = countryCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_vpn_earn_credits);

        View closeBtn = (View) findViewById(R.id.ib_close);
        View learnView = (View) findViewById(R.id.btn_more_info);
        TextView goView  = (TextView)findViewById(R.id.btn_continue);

        closeBtn.setOnClickListener(this);
        learnView.setOnClickListener(this);
        goView.setOnClickListener(this);

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int dialogWidth = (int) (screenWidth * 0.9);
        // Only screens up to 480 px wide get an explicit width here, 90% of the screen; for
        // example, 480 gives 432.
        if (screenWidth <= 480) {
            Window window = getWindow();
            window.setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Checked once at creation; continue uses this stored value even if a VPN is installed or
        // removed while the dialog is open.
        hasVpnInstalled = VPNChecker.getInsance().isInstalledVPN();
        if (hasVpnInstalled) {
            goView.setText(R.string.vpn_start);
            TextView contentView = (TextView) findViewById(R.id.tv_content);
            contentView.setText(getContext().getString(R.string.vpn_dlg_title));
        }
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ib_close) {
            dismiss();
        } else if(id == R.id.btn_more_info) {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("title_text", "VPN Info");
            String vpnInfoUrl = VPNChecker.getInsance().getVPNInfoUrl();
            bundle.putString("URL", vpnInfoUrl);
            intent.putExtras(bundle);
            // The dialog is not dismissed, so it is still there when the user comes back from the
            // info page.
            getContext().startActivity(intent);
        } else if(id == R.id.btn_continue) {
            if (hasVpnInstalled) {
                launchVpnApp();
            } else {
                openSetVpnActivity();
            }

        }
    }

    public final void openSetVpnActivity() {
        Intent intent = new Intent(getContext(), SetVPNActivity.class);
        // The country code from the constructor is passed under the ISOCC extra, and may be null.
        intent.putExtra("ISOCC", isoCountry);
        getContext().startActivity(intent);

        // The dismiss is delayed by 500 ms on the main thread instead of running at once after
        // starting the activity.
        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 500L);
    }

    public final void launchVpnApp() {
        VPNChecker.getInsance().launchVPNAppOrVPNSetting(getContext());
        // Unlike the settings path, this closes at once after the launch call.
        dismiss();
    }

}
