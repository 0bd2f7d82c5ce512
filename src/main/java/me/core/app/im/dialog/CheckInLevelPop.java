/*
 * Shows a dialog with the one-level conditions text and a single star whose image reflects the
 * stored check-in level. onCreate first writes two check-in flags to SharedPreferencesUtilCheckin,
 * then inflates the layout and calls initView, which wires the close button and fills the views.
 * The close button only dismisses.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkin.net.CheckinManager;

import me.core.app.im.util.SharedPreferencesUtilCheckin;
import me.elrania.app.im.core.R;

public class CheckInLevelPop extends SuperDialog implements View.OnClickListener{
    public Context context;
    public Button closeAllButton;

    public TextView  messageConditions;

    public ImageView starOne;

    public CheckInLevelPop(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    public void initView(){

        closeAllButton = (Button) findViewById(R.id.button_close_all);
        closeAllButton.setOnClickListener(this);

        messageConditions = (TextView) findViewById(R.id.checkin_message_conditions);
        SpannableString conditionsSpannable = CheckinManager.getOneLevelMessageSpannable();
        // If the manager returns null, the text view keeps the text from the layout.
        if(conditionsSpannable != null) {
            messageConditions.setText(conditionsSpannable);
        }

        starOne = (ImageView) findViewById(R.id.star_one);

        int currentLevel = SharedPreferencesUtilCheckin.getCurrentLevel();
        // Only levels 0 and 1 change the star image; for any other stored level the layout's
        // default drawable stays.
        if (currentLevel == 0){
            starOne.setImageResource(R.drawable.icon_star_tip_no);
        } else if(currentLevel == 1){
            starOne.setImageResource(R.drawable.icon_star_tip);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_close_all) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets isPop to false and isTwo to true before the view is shown.
        // CheckInLevelRemind.showStarUpgrade sets isPop to true at level 1 only while isTwo is
        // false.
        SharedPreferencesUtilCheckin.saveIsPop(false);
        SharedPreferencesUtilCheckin.saveIsTwo(true);
        // Must run before initView, because findViewById there needs the inflated layout.
        setContentView(R.layout.activity_checkin_level_pop);
        initView();
    }

}
