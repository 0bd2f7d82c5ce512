/*
 * Shows a check-in tip dialog with star icons, an optional message, up to three optional condition
 * lines and three actions: earn credits, view rules and close. onCreate inflates the layout,
 * bindViews finds the views and sets listeners, and bindData fills them. The level passed to the
 * constructor is replaced in bindViews by the stored level, so the stars follow
 * SharedPreferencesUtilCheckin. The earnMode flag decides whether the earn button opens the credit
 * chooser or only closes the dialog.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.GaTracker;

import me.core.app.im.activity.CheckinRulesActivity;
import me.core.app.im.event.CheckinLevelRemindDismissEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilCheckin;
import me.elrania.app.im.core.R;

import org.apache.commons.lang.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class CheckinTipDialog extends SuperDialog implements View.OnClickListener{
    public Context context;

    public Button earnButton;
    public LinearLayout earnCreditsLayout;
    public LinearLayout rulesLayout;
    public RelativeLayout closeLayout;

    public ImageView starOne;
    public ImageView starTwo;
    public ImageView starThree;

    public TextView messageConditions1;
    public TextView messageConditions2;
    public TextView messageConditions3;
    public TextView messageView;



    public int currentLevel;
    public String messageText;
    public String conditionsText1;
    public String conditionsText2;
    public String conditionsText3;
    /**
     * When false, bindData relabels the earn button to the OK string, and onClick then only
     * dismisses.
     */
    public boolean earnMode;


    public CheckinTipDialog(Context context, int theme, int currentLevel, String messageText, String conditionsText1, String conditionsText2, String conditionsText3, boolean earnMode) {
        super(context, theme);
        this.context = context;
        this.currentLevel = currentLevel;
        this.messageText = messageText;
        this.conditionsText1 = conditionsText1;
        this.conditionsText2 = conditionsText2;
        this.conditionsText3 = conditionsText3;
        this.earnMode = earnMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_checkin_tip_view);


        bindViews();
        bindData();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Gives the earn-credits and rules layouts their left and right bottom backgrounds.
     */
    private void setButtonBackgrounds(){
        if (earnCreditsLayout != null && rulesLayout != null){
            earnCreditsLayout.setBackgroundResource(R.drawable.bg_dialog_bottom_button_left);
            rulesLayout.setBackgroundResource(R.drawable.bg_dialog_bottom_button_right);
        }
    }

    public void bindViews(){
        earnButton = (Button)findViewById(R.id.button_earn);
        starOne = (ImageView) findViewById(R.id.star_one);
        starTwo = (ImageView) findViewById(R.id.star_two);
        starThree = (ImageView) findViewById(R.id.star_three);


         messageConditions1 = (TextView) findViewById(R.id.checkin_message_conditions1);
         messageConditions2 = (TextView) findViewById(R.id.checkin_message_conditions2);
         messageConditions3 = (TextView) findViewById(R.id.checkin_message_conditions3);
         messageView = (TextView) findViewById(R.id.checkin_message);

        earnCreditsLayout = (LinearLayout) findViewById(R.id.button_earn_credits);
        rulesLayout = (LinearLayout)findViewById(R.id.button_rules);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);

        // Replaces the constructor's level with the stored one before bindData calls updateStars.
        currentLevel = SharedPreferencesUtilCheckin.getCurrentLevel();

        earnCreditsLayout.setOnClickListener(this);
        rulesLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        earnButton.setOnClickListener(this);

        setButtonBackgrounds();
    }

    public void bindData(){
        updateStars();

        // Each view is filled and shown only when its string is non-empty. StringUtils.isEmpty
        // treats null as empty, so a null argument leaves the view in its layout state.
        if(!StringUtils.isEmpty(messageText)){
            messageView.setText(messageText);
            messageView.setVisibility(View.VISIBLE);
        }

        if(!StringUtils.isEmpty(conditionsText1)){
            messageConditions1.setText(conditionsText1);
            messageConditions1.setVisibility(View.VISIBLE);
        }
        if(!StringUtils.isEmpty(conditionsText2)){
            messageConditions2.setText(conditionsText2);
            messageConditions2.setVisibility(View.VISIBLE);

        }
        if(!StringUtils.isEmpty(conditionsText3)){
            messageConditions3.setText(conditionsText3);
            messageConditions3.setVisibility(View.VISIBLE);
        }

        if(!earnMode){
            earnButton.setText(context.getString(R.string.ok));
        }

        this.setCanceledOnTouchOutside(false);

    }
    /**
     * Sets the filled star image on as many stars as the level, for levels 1 to 3. Any other level
     * leaves all the layout images unchanged.
     */
    public final void updateStars() {
        if (currentLevel == 1) {
            starOne.setImageResource(R.drawable.icon_star_tip);
        } else if (currentLevel == 2) {
            starOne.setImageResource(R.drawable.icon_star_tip);
            starTwo.setImageResource(R.drawable.icon_star_tip);
        } else if (currentLevel == 3) {
            starOne.setImageResource(R.drawable.icon_star_tip);
            starTwo.setImageResource(R.drawable.icon_star_tip);
            starThree.setImageResource(R.drawable.icon_star_tip);
        }
    }


    /**
     * Every branch dismisses first. Close posts CheckinLevelRemindDismissEvent only while an
     * activity is current and the app is in the foreground, the same check CheckInLevelRemind
     * uses. Rules starts CheckinRulesActivity from the dialog's context.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.rl_close){
            GaTracker.getInstance().sendRoutedEvent("checkin", "star_pop_dialog_close", null, 0L);
            dismiss();

            if(DTApplication.getInstance().getCurrentActivity() != null && !DTApplication.getInstance().isAppInBackground()){
                EventBus.getDefault().post(new CheckinLevelRemindDismissEvent());


            }
        }else if(id == R.id.button_earn){
            dismiss();
            // Reads the label rather than earnMode, so this check depends on bindData having set
            // the OK text when earn mode is off.
            if(!earnButton.getText().equals(context.getString(R.string.ok))){
                DialogUtil.createSelectGetCreditView(DTApplication.getInstance().getCurrentActivity());
                GaTracker.getInstance().sendRoutedEvent("checkin", "get_credits", null, 0L);
            }
        } else if(id == R.id.button_rules){
            dismiss();
            Intent intent = new Intent(context, CheckinRulesActivity.class);
            context.startActivity(intent);
            GaTracker.getInstance().sendRoutedEvent("checkin", "enter_rules", null, 0L);
        }

    }
}
