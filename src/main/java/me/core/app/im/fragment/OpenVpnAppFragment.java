/*
 * Guides the user to open an external VPN app, whose package name arrives as the first argument.
 * newInstance stores the arguments, and onCreate reads them into fields. onCreateView binds the
 * tip text and open button. The click handler either launches the app, warns that a VPN is already
 * connected, or warns that the app is not installed. The illustration is set shortly after the
 * first resume.
 */
package me.core.app.im.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

/**
 * 跳转到 OpenVpn APP 的说明界面
 */
public class OpenVpnAppFragment extends Fragment implements View.OnClickListener{
    public View rootView;
    public ImageView vpnImage;

    // 要打开的 app 包名
    public String packageName;
    // 参数二
    public String extraArg;

    public OpenVpnAppFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment OpenVpnAppFragment.
     */
    public static OpenVpnAppFragment newInstance(String param1, String param2) {
        // Stores both values under "param1" and "param2", which onCreate reads back into
        // packageName and extraArg. Arguments set this way are kept when the system re-creates the
        // fragment.
        OpenVpnAppFragment fragment = new OpenVpnAppFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            packageName = getArguments().getString("param1");
            extraArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_open_vpn_app, container, false);
        rootView = root;
        bindViews(root);
        return rootView;
    }

    /**
     * With no package name there is nothing to open, so it closes the host activity instead of
     * binding the tip and button.
     */
    public final void bindViews(View root){
        // 设置提示语
        if(packageName == null || packageName.isEmpty()){
            this.getActivity().finish();
            return;
        }
        String tipText2 = this.getString(R.string.vpn_tip_first_step2);
        TextView tvTip = root.findViewById(R.id.tv_vpn_open);
        // Html.fromHtml renders the markup in the string resource instead of showing the tags as
        // text.
        tvTip.setText(Html.fromHtml(tipText2));

        root.findViewById(R.id.btn_open).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btn_open){
            // Guards the launch below, which needs a package name.
            if(packageName == null || packageName.isEmpty()){
                return;
            }
            if(DtUtil.isPackageInstalled(packageName, this.getActivity())){
                // Checked before launching, so a user whose VPN is already up gets a dialog
                // instead of the app.
                if(DtUtil.checkVPNConnectionByNetworkInterface()){
                    DialogUtil.showVPNHasConnectedDialog(this.getActivity());
                    return;
                }
                // getLaunchIntentForPackage returns the app's launcher entry. This branch is
                // reached only after the install check passes.
                startActivity(this.getActivity().getPackageManager()
                        .getLaunchIntentForPackage(packageName));
            }else{
                DialogUtil.showVPNNotDonwalodedDialog(this.getActivity());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The field stays null until the posted task runs, so the image is set on the first resume
        // only. The 50 ms delay runs that lookup on the main thread after resume has finished.
        if(vpnImage == null){
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    vpnImage = rootView.findViewById(R.id.iv_image);
                    vpnImage.setImageResource(R.drawable.img_open_vpn);
                }
            }, 50);
        }

    }
}
