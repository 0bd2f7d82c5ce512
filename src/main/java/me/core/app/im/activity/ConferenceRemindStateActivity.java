/*
 * Lets the user turn a conference reminder on or off and choose how far ahead it fires, then
 * returns the choice to the caller under REMIND_STATE. The starting value comes from the intent,
 * with 0 meaning no reminder. setRemindType draws the check icons, and a value of 0 also switches
 * the toggle off, which hides the choices through the toggle's listener. Done returns the current
 * remindType, while back finishes without a result.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.stats.GaTracker;
import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;

public class ConferenceRemindStateActivity extends DTActivity implements View.OnClickListener {
    public static final String REMIND_STATE = "remind_state";
    private LinearLayout back;
    private LinearLayout done;
    private LinearLayout remindLayout;
    private ToggleButton button;
    private ImageView oneHour;
    private ImageView halfHour;
    private ImageView quarterHour;
    private LinearLayout oneHourLayout;
    private LinearLayout halfHourLayout;
    private LinearLayout quarterHourLayout;
    /**
     * 0 means no reminder, and 1 to 3 are the lead times listed in onClick.
     */
    private int remindType = 0;
    private static final String screenTag = "ConferenceRemindStateActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_call_remind_state);
        GaTracker.getInstance().trackScreen(screenTag);

        // Views must exist before setRemindType runs, because it touches the icons and the toggle.
        initViews();
        getIntentData();
        setRemindType(remindType);
    }

    private void initViews() {
        button = (ToggleButton) findViewById(R.id.conference_call_remind_state_remind_button);
        // The toggle is checked before the listener is attached, so this first check never opens
        // the dialog.
        button.setChecked(true);
        button.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the toggle on shows a dialog and the choices but leaves remindType at 0
                // until a row is tapped. Done pressed at that point returns 0.
                if (isChecked == true) {
                    DialogUtil.showRemindDialog(ConferenceRemindStateActivity.this);
                    remindLayout.setVisibility(View.VISIBLE);
                } else {
                    // Turning the toggle off resets every icon and remindType, so done then
                    // returns 0.
                    clearRemindState();
                    remindLayout.setVisibility(View.GONE);
                }
            }
        });


        back = (LinearLayout) findViewById(R.id.conference_call_remind_state_back);
        back.setOnClickListener(this);

        done = (LinearLayout) findViewById(R.id.conference_call_remind_state_done);
        done.setOnClickListener(this);

        remindLayout = (LinearLayout) findViewById(R.id.conference_call_remind_state_remind_layout);
        remindLayout.setVisibility(View.VISIBLE);
        oneHourLayout = (LinearLayout) findViewById(R.id.conference_call_remind_state_remind_one_hour);
        oneHourLayout.setOnClickListener(this);
        halfHourLayout = (LinearLayout) findViewById(R.id.conference_call_remind_state_remind_half_hour);
        halfHourLayout.setOnClickListener(this);
        quarterHourLayout = (LinearLayout) findViewById(R.id.conference_call_remind_state_remind_quarter_hour);
        quarterHourLayout.setOnClickListener(this);

        oneHour = (ImageView) findViewById(R.id.conference_call_remind_state_remind_one_hour_img);
        halfHour = (ImageView) findViewById(R.id.conference_call_remind_state_remind_half_hour_img);
        quarterHour = (ImageView) findViewById(R.id.conference_call_remind_state_remind_quarter_hour_img);

    }

    private void clearRemindState() {
        oneHour.setImageResource(R.drawable.icon_sel_no);
        halfHour.setImageResource(R.drawable.icon_sel_no);
        quarterHour.setImageResource(R.drawable.icon_sel_no);
        remindType = 0;
    }

    private void getIntentData() {
        // A missing extra gives 0, which setRemindType turns into a switched-off toggle.
        remindType = getIntent().getIntExtra(REMIND_STATE, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // remind types: 3 = one hour, 2 = half hour, 1 = quarter hour before
        if (id == R.id.conference_call_remind_state_remind_one_hour) {
            remindType = 3;
            setRemindType(remindType);
        } else if (id == R.id.conference_call_remind_state_remind_half_hour) {
            remindType = 2;
            setRemindType(remindType);
        } else if (id == R.id.conference_call_remind_state_remind_quarter_hour) {
            remindType = 1;
            setRemindType(remindType);
        } else if (id == R.id.conference_call_remind_state_back) {
            finish();
        } else if (id == R.id.conference_call_remind_state_done) {
            // Returns whatever remindType holds now, including 0 when the toggle is off or no row
            // was picked.
            Intent intent = new Intent();
            intent.putExtra(REMIND_STATE, remindType);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    /**
     * Clears all three icons, then marks only the one matching type. For type 0 it unchecks the
     * toggle, which fires the listener, and the listener clears the state and hides the choices.
     * Values outside 0 to 3 leave every icon unselected and the toggle unchanged.
     */
    private void setRemindType(int type) {
        oneHour.setImageResource(R.drawable.icon_sel_no);
        halfHour.setImageResource(R.drawable.icon_sel_no);
        quarterHour.setImageResource(R.drawable.icon_sel_no);

        if (type == 3) {
            oneHour.setImageResource(R.drawable.icon_sel);
        } else if (type == 2) {
            halfHour.setImageResource(R.drawable.icon_sel);
        } else if (type == 1) {
            quarterHour.setImageResource(R.drawable.icon_sel);
        } else if (type == 0) {
            button.setChecked(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
