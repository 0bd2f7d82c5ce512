/*
 * Test screen with IP, port and protocol fields and a reset button; tapping reset reads the three
 * fields into a new IpBean. onCreate runs initViews, which inflates the layout and looks up the
 * views, before it calls onSetup.
 */
package me.core.app.im.mvp.modules.vpn.test;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import me.elrania.app.im.core.R;

import me.elrania.app.vpn.data.IpBean;

public class DiagnoseActivity extends Activity implements View.OnClickListener {

    public Button resetButton;
    public EditText ipEdit;
    public EditText portEdit;
    public EditText protocolEdit;
    public TextView stateText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        onSetup();
    }

    public final void onSetup() {

    }

    public void initViews() {
        // The layout must be set before the findViewById calls below, or they find no views.
        setContentView(R.layout.sky_activity_diagnose);

        resetButton = (Button) findViewById(R.id.btn_reset);
        ipEdit = (EditText) findViewById(R.id.edit_ip);
        portEdit = (EditText) findViewById(R.id.edit_port);
        protocolEdit = (EditText) findViewById(R.id.edit_protocol);
        stateText = (TextView) this.findViewById(R.id.tv_state);

        // This activity is the only click handler registered, and onClick filters by the reset
        // button's id.
        resetButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_reset) {
            IpBean bean = new IpBean();
            String _ip = ipEdit.getText().toString();
            int _port;
            // A blank, non-numeric or out-of-int-range port, such as "80a" or "99999999999",
            // throws here, and the tap ends without filling the bean.
            try {
                _port = Integer.parseInt(portEdit.getText().toString());
            } catch (NumberFormatException e) {
                return;
            }
            String _protocol = protocolEdit.getText().toString();

            bean.setIp(_ip);
            bean.setPort(_port);
            bean.setProtocol(_protocol);

        }
    }
}
