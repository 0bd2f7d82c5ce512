package me.core.app.im.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.elrania.app.im.core.R;

/**
 * First page of the VPN set-up guide: names the VPN app to get and opens its store page.
 */
public class VPNDownloadFragment extends Fragment {
    private String packageName;
    private String appName;

    public static VPNDownloadFragment newInstance(String packageName, String appName) {
        VPNDownloadFragment fragment = new VPNDownloadFragment();
        Bundle args = new Bundle();
        args.putString("param1", packageName);
        args.putString("param2", appName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packageName = getArguments().getString("param1");
            appName = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView tip = new TextView(inflater.getContext());
        tip.setId(R.id.tv_vpn_download);
        tip.setText(appName == null ? "" : appName);
        root.addView(tip);
        Button download = new Button(inflater.getContext());
        download.setText(R.string.update_dialog_btn_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStorePage();
            }
        });
        root.addView(download);
        return root;
    }

    private void openStorePage() {
        if (packageName == null || packageName.isEmpty() || getActivity() == null) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
