/*
 * Shows a screen with a close button and a more-credits button. Close finishes the host activity.
 * More-credits first requires that the package named by the first argument is installed and that
 * DtUtil's connection check passes. If either check fails it shows a dialog and keeps the screen
 * open; otherwise it finishes the activity.
 */
package me.core.app.im.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

public class EarnCreditsByVpnFragment extends Fragment implements View.OnClickListener {
    /**
     * Package name checked for installation on a more-credits click; it stays null when the
     * fragment is created without arguments.
     */
    public String vpnPackageName;
    public String secondArg;

    public EarnCreditsByVpnFragment() {
    }

    /**
     * Stores both strings under "param1" and "param2" so onCreate can copy them back into the
     * fields, including when the system recreates the fragment.
     */
    public static EarnCreditsByVpnFragment newInstance(String param1, String param2) {
        EarnCreditsByVpnFragment fragment = new EarnCreditsByVpnFragment();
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
            vpnPackageName = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_earn_credits_by_vpn, container, false);
        fragmentView.findViewById(R.id.ib_close).setOnClickListener(this);
        fragmentView.findViewById(R.id.btn_more_credits).setOnClickListener(this);
        return fragmentView;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_more_credits) {
            // Installation is checked before the connection, so a missing package shows only the
            // not-downloaded dialog; returning keeps the activity open.
            if(!DtUtil.isPackageInstalled(vpnPackageName,getActivity())){
                DialogUtil.showVPNNotDonwalodedDialog(getActivity());
                return;
            }else if(!DtUtil.checkVPNConnectionByNetworkInterface()){
                DialogUtil.showVPNHasNotConnectedDialog(getActivity());
                return;
            }
            getActivity().finish();
        } else if (viewId == R.id.ib_close) {
            getActivity().finish();
        }
    }
}
