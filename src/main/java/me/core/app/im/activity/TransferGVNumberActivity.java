package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import me.core.app.im.manager.GoogleVoicePortListener;
import me.core.app.im.manager.GoogleVoiceTransferManager;
import me.core.app.im.util.ToastUtil;
import me.elrania.app.im.core.R;

/**
 * Moves a Google Voice number into the app through GoogleVoiceTransferManager: the number is
 * checked first, then the owner's details are sent. Fields start with what was entered last time.
 * "initConditionPage" opens on the check step even when the last number was transferable.
 */
public class TransferGVNumberActivity extends DTActivity implements GoogleVoicePortListener {
    private static final String[] KEYS = {"phoneNumber", "gmail", "firstName", "lastName", "houseNumber",
            "streetName", "stateCode", "city", "zipCode"};
    private static final int[] LABELS = {R.string.transfer_gv_phone_number, R.string.transfer_gv_gmail,
            R.string.transfer_gv_first_name, R.string.transfer_gv_last_name, R.string.transfer_gv_house_number,
            R.string.transfer_gv_street_name, R.string.transfer_gv_state_code, R.string.transfer_gv_city,
            R.string.transfer_gv_zip_code};
    private final EditText[] fields = new EditText[KEYS.length];
    private LinearLayout detailsForm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleVoiceTransferManager manager = GoogleVoiceTransferManager.getInstance();
        manager.setActivity(this);
        manager.addListener(this);

        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(R.string.transfer_gv_title);
        page.addView(title);
        detailsForm = new LinearLayout(this);
        detailsForm.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < KEYS.length; i++) {
            fields[i] = new EditText(this);
            fields[i].setHint(LABELS[i]);
            fields[i].setText(manager.getInfo(KEYS[i]));
            (i == 0 ? page : detailsForm).addView(fields[i]);
            if (i == 0) {
                Button check = new Button(this);
                check.setText(R.string.transfer_gv_check);
                check.setOnClickListener(v -> GoogleVoiceTransferManager.getInstance().checkGoogleVoiceNumber2(text(0)));
                page.addView(check);
            }
        }
        Button port = new Button(this);
        port.setText(R.string.transfer_gv_port);
        port.setOnClickListener(v -> port());
        detailsForm.addView(port);
        page.addView(detailsForm);
        boolean conditionPage = getIntent().getBooleanExtra("initConditionPage", false);
        detailsForm.setVisibility(!conditionPage && manager.isNumberTransferable(text(0)) ? View.VISIBLE : View.GONE);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(page);
        setContentView(scroll);
    }

    private String text(int index) {
        return fields[index].getText().toString().trim();
    }

    private void port() {
        for (int i = 0; i < KEYS.length; i++) {
            GoogleVoiceTransferManager.getInstance().putInfo(KEYS[i], text(i));
        }
        GoogleVoiceTransferManager.getInstance().portGoogleVoiceNumber2(text(0), text(1), text(2), text(3), text(4),
                text(5), text(6), text(7), text(8));
    }

    @Override
    public void onCheckGoogleVoiceNumber(boolean transferable) {
        detailsForm.setVisibility(transferable ? View.VISIBLE : View.GONE);
        if (!transferable) {
            ToastUtil.showMessage(this, R.string.transfer_gv_not_transferable);
        }
    }

    @Override
    public void onPortGoogleVoiceNumber(boolean success) {
        if (success) {
            finish();
        }
    }

    @Override
    public void onCancelPortGoogleVoiceNumber(boolean canceled) {
    }

    @Override
    public void onDestroy() {
        GoogleVoiceTransferManager.getInstance().removeListener(this);
        GoogleVoiceTransferManager.getInstance().onActivityDestroyed(this);
        super.onDestroy();
    }
}
