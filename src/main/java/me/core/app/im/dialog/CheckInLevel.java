/*
 * Shows the user's check-in star level as a dialog with stars, a title, benefit text and
 * conditions text. onCreate inflates the layout, then initViews binds the views and reads the
 * current level from SharedPreferencesUtilCheckin. refreshLevel then fills the views for that
 * level using spannable text from CheckinManager. The close buttons dismiss the dialog and the
 * history row opens the check-in history activity; these actions and the display of levels 0 to 3
 * each send a routed "checkin" analytics event.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.activity.CheckinHistoryActivity;
import me.core.app.im.util.SharedPreferencesUtilCheckin;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;

import app.checkin.net.CheckinManager;

public class CheckInLevel extends SuperDialog implements View.OnClickListener {
	public Button close, closeAll;
	public ImageView starOne, starTwo, starThree;
	public TextView messageText;
	public LinearLayout buttonLayout, closeAllLayout, left, history;
	public TextView text_conditions;
	public TextView starTxView;
	public Context context;
	/**
	 * Read once in initViews; refreshLevel shows this stored value and does not read the
	 * preference again.
	 */
	public int currentLevel;

	public CheckInLevel(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public void initViews() {
		close = (Button) findViewById(R.id.button_close);
		left = (LinearLayout) findViewById(R.id.button_left);
		history = (LinearLayout) findViewById(R.id.button_history);
		closeAll = (Button) findViewById(R.id.button_close_all);
		starOne = (ImageView) findViewById(R.id.star_one);
		starTwo = (ImageView) findViewById(R.id.star_two);
		starThree = (ImageView) findViewById(R.id.star_three);
		text_conditions = (TextView) findViewById(R.id.checkin_message_conditions);
		starTxView = (TextView) findViewById(R.id.checkin_message_star);
		messageText = (TextView) findViewById(R.id.checkin_message);
		buttonLayout = (LinearLayout) findViewById(R.id.linearlayout_button);
		closeAllLayout = (LinearLayout) findViewById(R.id.linearlayout_close_all);

		// Read here so that refreshLevel, which onCreate calls after initViews, has a level to
		// show.
		currentLevel = SharedPreferencesUtilCheckin.getCurrentLevel();
		applyButtonBackgrounds();
		close.setOnClickListener(this);
		closeAll.setOnClickListener(this);
		history.setOnClickListener(this);
	}

	/**
	 * Levels 0 and 1 share the one-star message, 2 gets the two-star message and 3 the keeping
	 * rules; any other value returns null.
	 */
	public final SpannableString getLevelText(int level) {
		SpannableString txt = null;
		switch (level) {
		case 0:
		case 1:
			txt = CheckinManager.getOneLevelMessageSpannable();
			break;
		case 2:
			txt = CheckinManager.getTwoLevelMessageSpannable();
			break;
		case 3:
			txt = CheckinManager.getKeepingRulesSpannable();
			break;
		}
		return txt;
	}

	public void refreshLevel() {
		showLevel(currentLevel);
	}

	/**
	 * Stars are filled cumulatively: level 2 fills stars one and two, and level 3 fills all three.
	 * Level 0 shows the single close-all layout instead of the two-button row. A null text skips
	 * both the view changes and the event, and levels outside 0 to 3 leave the inflated layout
	 * unchanged.
	 */
	public void showLevel(int level) {
		SpannableString txt = null;

		switch (level) {
		case 0:
			txt = getLevelText(0);
			if (txt != null) {
				text_conditions.setText(txt);
				closeAllLayout.setVisibility(View.VISIBLE);
				buttonLayout.setVisibility(View.GONE);
				starTxView.setText(R.string.checkin_level_benefits_one_star);
				GaTracker.getInstance().sendRoutedEvent("checkin",
						"star_pop_dialog", "0",0l);
			}
			break;
		case 1:
			txt = getLevelText(1);
			if (txt != null) {
				text_conditions.setText(txt);
				starOne.setImageResource(R.drawable.icon_star_tip);
				starTxView.setText(R.string.checkin_level_benefits_one_star);
				GaTracker.getInstance().sendRoutedEvent("checkin",
						"star_pop_dialog", "1",0l);
			}
			break;
		case 2:
			txt = getLevelText(2);
			if (txt != null) {
				text_conditions.setText(txt);
				starOne.setImageResource(R.drawable.icon_star_tip);
				starTwo.setImageResource(R.drawable.icon_star_tip);
				messageText.setText(R.string.checkin_level_title_two);
				starTxView.setText(R.string.checkin_level_benefits);
				GaTracker.getInstance().sendRoutedEvent("checkin",
						"star_pop_dialog", "2",0l);
			}
			break;
		case 3:
			txt = getLevelText(3);
			if (txt != null) {
				starOne.setImageResource(R.drawable.icon_star_tip);
				starTwo.setImageResource(R.drawable.icon_star_tip);
				starThree.setImageResource(R.drawable.icon_star_tip);
				text_conditions.setText(txt);
				messageText.setText(R.string.checkin_level_title_full);
				starTxView.setText(R.string.checkin_level_benefits_full);
				GaTracker.getInstance().sendRoutedEvent("checkin",
						"star_pop_dialog", "3",0l);
			}
			break;
		}
	}

	public final void applyButtonBackgrounds() {
		// Returns without changes if either row was not found in the layout.
		if (left == null || history == null) {
			return;
		}

		left.setBackgroundResource(R.drawable.bg_dialog_bottom_button_left);
		history.setBackgroundResource(R.drawable.bg_dialog_bottom_button_right);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.button_close || id == R.id.button_close_all) {
			GaTracker.getInstance().sendRoutedEvent("checkin",
					"star_pop_dialog_close", null,0l);
			this.dismiss();
		} else if (id == R.id.button_history) {
			GaTracker.getInstance().sendRoutedEvent("checkin",
					"star_pop_dialog_history", null,0l);
			Intent intent = new Intent();
			// context can be any Context, and starting an activity from a non-Activity context
			// requires this flag.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClass(context, CheckinHistoryActivity.class);
			context.startActivity(intent);
			// The dialog is dismissed only after the history activity has been started.
			this.dismiss();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkin_level);
		initViews();
		refreshLevel();
	}
}
