package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;

/**
 * Shows how porting the number under "PrivatePhoneItemOfMine" stands: in progress (0), done (1)
 * or failed (2).
 */
public class TransferGVNumberStateActivity extends DTActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrivatePhoneItemOfMine item = (PrivatePhoneItemOfMine) getIntent().getSerializableExtra("PrivatePhoneItemOfMine");
        if (item == null) {
            finish();
            return;
        }
        int status = item.getPortStatus();
        setContentView(status == 2 ? R.layout.activity_porting_gv_number_fail : R.layout.activity_porting_gv_number_complete);
        ((TextView) findViewById(R.id.porting_gv_number)).setText(item.getPhoneNumber());
        TextView state = (TextView) findViewById(R.id.porting_gv_state);
        if (status == 1) {
            state.setText(getString(R.string.porting_gv_secretary_msg_succeed, item.getPhoneNumber()));
        } else {
            state.setText(getString(R.string.porting_gv_pending_state) + getString(status == 2
                    ? R.string.porting_gv_pending_state_fail : R.string.porting_gv_pending_state_pending));
        }
        findViewById(R.id.porting_gv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
