/*
 * Builds the post-check-in reminder dialog from one daily check-in response. onCreate calls
 * bindResponse, which copies the level, credits and check-in counts into fields, then
 * showRemindState, which picks one of three layouts. A triggered level change shows the upgrade
 * view when the level rose and the star-lost view otherwise. With no change, the remind view
 * appears only on the window's last check-in. Each layout binds its own close button, and onClick
 * dismisses and then either opens the credit chooser or posts a dismiss event.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.stats.GaTracker;

import app.checkin.net.CheckinManager;

import checkinmodel.CheckinDayRecord;
import checkinmodel.CheckinLevelInfo;
import checkinmodel.UserCheckinLevel;

import org.greenrobot.eventbus.EventBus;

import me.core.app.im.event.CheckinLevelRemindDismissEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilCheckin;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTGetDoDailyCheckinResponse;
import me.syvovik.app.im.datatype.UserCheckinWindow;
import me.syvovik.app.im.log.TZLog;

public class CheckInLevelRemind extends SuperDialog implements View.OnClickListener{
    public Context context;
    /**
     * Set at construction and read by bindResponse and showStarLostView, which dereference it, so
     * it must be non-null when onCreate runs.
     */
    public DTGetDoDailyCheckinResponse response;

    public int currentLevel;
    public int minCheckInTimes;
    /**
     * Credit threshold from the level-info block that bindResponse picks by currentLevel.
     * showRemindState compares it with earnCredits plus purchasedCredits.
     */
    public float upgradeMinCreditsEarn;

    public float earnCredits;
    public float purchasedCredits;

    /**
     * When true, showRemindState shows the upgrade or star-lost view depending on how currentLevel
     * compares with lastLevel.
     */
    public boolean levelChangeTriggered;
    public boolean lastCheckin;

    public int lastLevel;
    public int checkInTimes;

    /**
     * Stars of the upgrade layout, bound by initStarUpgradeView. They are separate from starOne to
     * starThree, which belong to the remind layout.
     */
    public ImageView upgradeStarOne;
    public ImageView upgradeStarTwo;
    public ImageView upgradeStarThree;


    /**
     * Rebound whenever a layout is set (remind, star-lost or upgrade), so onClick reads the button
     * of the current layout. It stays null if showRemindState sets no layout.
     */
    public Button closeButton;
    public TextView oneStarTitle;
    public TextView oneStarMessage;
    public TextView twoStarTitle;
    public TextView twoStarMessage;
    public TextView oneStarTimes;

    /**
     * Stars of the remind layout, bound by initRemindView and used only in the last-check-in
     * branch.
     */
    public ImageView starOne;
    public ImageView starTwo;
    public ImageView starThree;

    public CheckInLevelRemind(Context context, int theme, DTGetDoDailyCheckinResponse response){
        super(context, theme);
        this.context = context;
        this.response = response;
    }

    /**
     * Copies what showRemindState needs out of the response. For example, level 1 with one-level
     * minCheckInTimes 5 and minCreditsEarn 10 yields minCheckInTimes 5 and upgradeMinCreditsEarn
     * 10.
     */
    public void bindResponse(){
        // curentUserLevel and checkinWindow are dereferenced directly, so the response must carry
        // both, along with the level-info block chosen below.
        UserCheckinLevel curentUserLevel = response.curentUserLevel;
        UserCheckinWindow checkinWindow = response.checkinWindow;
        earnCredits = checkinWindow.earnCredits;
        purchasedCredits = checkinWindow.purchasedCredits;

        currentLevel = curentUserLevel.level;
        if(currentLevel == 0){
            CheckinLevelInfo checkinLevelInfo = response.checkinZeroLevelInfo;
            upgradeMinCreditsEarn = checkinLevelInfo.minCreditsEarn;
            minCheckInTimes = checkinLevelInfo.minCheckInTimes;

        } else if(currentLevel == 1){
            CheckinLevelInfo checkinLevelInfo = response.checkinOneLevelInfo;
            upgradeMinCreditsEarn = checkinLevelInfo.minCreditsEarn;
            minCheckInTimes = checkinLevelInfo.minCheckInTimes;
        }else {
            CheckinLevelInfo checkinLevelInfo = response.checkinTwoLevelInfo;
            upgradeMinCreditsEarn = checkinLevelInfo.minCreditsEarn;
            minCheckInTimes = checkinLevelInfo.minCheckInTimes;
        }

        levelChangeTriggered = curentUserLevel.levelChangeTriggered;
        lastCheckin = checkinWindow.isLastCheckin;
        lastLevel = curentUserLevel.lastLevel;
        checkInTimes = checkinWindow.checkinTimes;


        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind curentUserLevel " + curentUserLevel.toString());
        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind checkinWindow " + checkinWindow.toString());


        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind earnCredits " + earnCredits + "purchasedCredits =" + purchasedCredits + "currentLevel = " + currentLevel);
        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind levelChangeTriggered " + levelChangeTriggered + "isLastCheckIn =" + lastCheckin + "lastLevel = " + lastLevel);
        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind checkInTimes " + checkInTimes);
        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind upgradeMinCreditsEarn " + upgradeMinCreditsEarn);
        TZLog.i("Checkin_CheckInLevelRemind", "checkin CheckInLevelRemind minCheckInTimes " + minCheckInTimes);

    }


    /**
     * Entry point used by onCreate; all branching lives in showRemindState.
     */
    public void showRemind(){
        showRemindState();
    }

    /**
     * Inflates the remind layout and binds its views. It must run before showRemindState touches
     * starOne or the text views, which are null until then.
     */
    public void initRemindView(){
        setContentView(R.layout.activity_checkin_level_change_remind);
        closeButton = (Button) findViewById(R.id.button_close_all);

        oneStarTitle = (TextView) findViewById(R.id.checkin_onestar);
        oneStarMessage = (TextView) findViewById(R.id.checkin_onestar_message);
        twoStarTitle = (TextView) findViewById(R.id.checkin_twostar);
        twoStarMessage = (TextView) findViewById(R.id.checkin_twostar_message);

        oneStarTimes = (TextView)findViewById(R.id.checkin_onestar_times);

        starOne = (ImageView) findViewById(R.id.star_one);
        starTwo = (ImageView) findViewById(R.id.star_two);
        starThree = (ImageView) findViewById(R.id.star_three);

        closeButton.setOnClickListener(this);
    }

    /**
     * Shows the star-lost layout with a keep-rule message and a recovery message. Level 2 reads
     * the three-level info and every other level reads the two-level info. If that block is null,
     * both messages keep their layout text. Afterwards it stores change type -1 and logs a down
     * event with the stored level.
     */
    public void showStarLostView(){
        CheckinDayRecord checkinDayRecord;
        setContentView(R.layout.activity_checkin_level_change_starlost);
        TextView lostMessage = (TextView) findViewById(R.id.lost_message);
        TextView lostMessageRecovery = (TextView) findViewById(R.id.lost_message_recovery);
        if(currentLevel == 2){
            if(response.checkinThreeLevelInfo != null) {
                checkinDayRecord = new CheckinDayRecord();
                int size = response.checkinThreeLevelInfo.keepRules.size();
                // Scans every rule without breaking, so a later rule with a positive check-in
                // count overwrites an earlier one. Rules with 0, 3 and 2 check-ins yield the one
                // with 2. If none qualifies, the empty CheckinDayRecord created above is used.
                for(int i = 0; i < size; i++){
                    CheckinDayRecord temp;
                    temp = (CheckinDayRecord) response.checkinThreeLevelInfo.keepRules.get(i);
                    if(temp.getMinCheckInTimes() > 0){
                        checkinDayRecord = (CheckinDayRecord) response.checkinThreeLevelInfo.keepRules.get(i);
                    }
                }
                lostMessageRecovery.setText(context.getString(R.string.lost_star_dialog_tip_2, response.checkinThreeLevelInfo.recoverMinCheckInTimes, response.checkinWindow.days));
                // The formatted tip, plus the window days and the rule's check-in count as
                // strings, go to CheckinManager.highlightNumbers. A null result leaves the layout
                // text in place.
                SpannableString conditionsSpannable = CheckinManager.highlightNumbers(context.getString(R.string.lost_star_dialog_tip_1, checkinDayRecord.getMinCheckInTimes(), response.checkinWindow.days), response.checkinWindow.days + "", checkinDayRecord.getMinCheckInTimes() + "");
                if(conditionsSpannable != null) {
                    lostMessage.setText(conditionsSpannable);
                }
            }

        } else {
            if(response.checkinTwoLevelInfo != null){
                checkinDayRecord = new CheckinDayRecord();
                int size = response.checkinTwoLevelInfo.keepRules.size();
                for(int i = 0; i < size; i++){
                    CheckinDayRecord temp;
                    temp = (CheckinDayRecord) response.checkinTwoLevelInfo.keepRules.get(i);
                    if(temp.getMinCheckInTimes() > 0){
                        checkinDayRecord = (CheckinDayRecord) response.checkinTwoLevelInfo.keepRules.get(i);
                    }
                }
                lostMessageRecovery.setText(context.getString(R.string.lost_star_dialog_tip_2, response.checkinTwoLevelInfo.recoverMinCheckInTimes, response.checkinWindow.days));
                SpannableString conditionsSpannable = CheckinManager.highlightNumbers(context.getString(R.string.lost_star_dialog_tip_1, checkinDayRecord.getMinCheckInTimes(), response.checkinWindow.days), response.checkinWindow.days + "", checkinDayRecord.getMinCheckInTimes() + "");
                if(conditionsSpannable != null) {
                    lostMessage.setText(conditionsSpannable);
                }

            }

        }



        // Bound after both branches, so the close button works even when the level-info block was
        // null.
        closeButton = (Button) findViewById(R.id.button_close_all);
        closeButton.setOnClickListener(this);

        // Stores -1 here, while showStarUpgrade stores 1.
        SharedPreferencesUtilCheckin.saveChangeType(-1);
        GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_down", SharedPreferencesUtilCheckin.getCurrentLevel() + "", 0L);
    }

    /**
     * Picks the view. With a triggered change, a level above lastLevel shows the upgrade, and an
     * equal or lower level shows the star-lost view, so a triggered change with an unchanged level
     * counts as a loss. Without a triggered change, the remind view appears only on the last
     * check-in. Otherwise no layout is set, and the dialog has no close button to tap.
     */
    public void showRemindState(){
        if(levelChangeTriggered){
            if(currentLevel > lastLevel){
                showStarUpgrade();
            } else {
                showStarLostView();
            }
        } else {
            if(lastCheckin) {
                initRemindView();
                GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_last", currentLevel + "", 0L);
                // Stars are set only for levels 1 to 3; at level 0 the layout's images remain.
                if (currentLevel == 1) {
                    starOne.setImageResource(R.drawable.icon_star_tip);
                    starTwo.setImageResource(R.drawable.icon_star_tip_no);
                    starThree.setImageResource(R.drawable.icon_star_tip_no);
                } else if (currentLevel == 2) {
                    starOne.setImageResource(R.drawable.icon_star_tip);
                    starTwo.setImageResource(R.drawable.icon_star_tip);
                    starThree.setImageResource(R.drawable.icon_star_tip_no);
                } else if (currentLevel == 3) {
                    starOne.setImageResource(R.drawable.icon_star_tip);
                    starTwo.setImageResource(R.drawable.icon_star_tip);
                    starThree.setImageResource(R.drawable.icon_star_tip);
                }
                SpannableString oneMessageSpannable, oneTimeSpannable, twoMessageSpannable, twoTimeSpannable;

                TZLog.i("Checkin_CheckInLevelRemind", "checkin showChangeMessage currentLevel =" + currentLevel + "checkInTimes = " + checkInTimes + " minCheckInTimes = " + minCheckInTimes);
                TZLog.i("Checkin_CheckInLevelRemind", "checkin showChangeMessage earnCredits =" + earnCredits + "purchasedCredits = " + purchasedCredits + "upgradeMinCreditsEarn = " + upgradeMinCreditsEarn);

                // At level 1 or 2 with too few check-ins, the times message is shown. Otherwise,
                // when check-ins exactly equal the minimum and total credits fall short, the
                // credits message is shown. For example, level 1 with 3 of 5 check-ins shows the
                // one-star times text. With 5 of 5 and 4 earned plus 2 purchased against 10, it
                // shows the credits text and relabels the button.
                if ((currentLevel == 1) && (checkInTimes < minCheckInTimes)) {
                    twoStarTitle.setVisibility(View.GONE);
                    twoStarMessage.setVisibility(View.GONE);
                    oneStarMessage.setVisibility(View.GONE);

                    GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_last_time", currentLevel + "", 0L);

                    oneTimeSpannable = CheckinManager.getOneStarTimesSpannable();
                    if (oneTimeSpannable != null) {
                        oneStarTimes.setText(oneTimeSpannable);
                    } else {
                        // A null spannable leaves the times view with its layout text.
                        return;
                    }
                } else if ((currentLevel == 2) && (checkInTimes < minCheckInTimes)) {
                    twoStarTitle.setVisibility(View.GONE);
                    twoStarMessage.setVisibility(View.GONE);
                    oneStarMessage.setVisibility(View.GONE);

                    GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_last_time", currentLevel + "", 0L);

                    twoTimeSpannable = CheckinManager.getTwoStarTimesSpannable();
                    if (twoTimeSpannable != null) {
                        oneStarTimes.setText(twoTimeSpannable);
                    } else {
                        return;
                    }
                } else if ((checkInTimes == minCheckInTimes) && (earnCredits + purchasedCredits < upgradeMinCreditsEarn)) {
                    GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_last_credits", currentLevel + "", 0L);
                    if (currentLevel == 1) {
                        twoStarTitle.setVisibility(View.GONE);
                        twoStarMessage.setVisibility(View.GONE);
                        oneStarTimes.setVisibility(View.GONE);

                        oneMessageSpannable = CheckinManager.getOneStarMessageSpannable();
                        if (oneMessageSpannable != null) {
                            oneStarMessage.setText(oneMessageSpannable);
                            // The label also acts as a mode flag: onClick compares it with this
                            // string to decide whether to open the credit chooser.
                            closeButton.setText(context.getString(R.string.check_in_earn_now));
                        } else {
                            return;
                        }
                    } else if (currentLevel == 2) {
                        oneStarTitle.setVisibility(View.GONE);
                        oneStarMessage.setVisibility(View.GONE);
                        oneStarTimes.setVisibility(View.GONE);

                        twoMessageSpannable = CheckinManager.getTwoStarMessageSpannable();
                        if (twoMessageSpannable != null) {
                            twoStarMessage.setText(twoMessageSpannable);
                            closeButton.setText(context.getString(R.string.check_in_earn_now));
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }
    /**
     * Sets the upgrade layout and rebinds closeButton to its button. It must run before
     * showStarUpgrade touches the upgrade stars.
     */
    public void initStarUpgradeView(){
        setContentView(R.layout.activity_checkin_level_change_starupgrade);
        upgradeStarOne = (ImageView) findViewById(R.id.star_one);
        upgradeStarTwo = (ImageView) findViewById(R.id.star_two);
        upgradeStarThree = (ImageView) findViewById(R.id.star_three);
        closeButton = (Button) findViewById(R.id.button_close_all);
        closeButton.setOnClickListener(this);
    }
    /**
     * Shows one star per level for levels 1 to 3 and logs the new level. At level 1 it sets isPop
     * to true only while isTwo is false, and CheckInLevelPop.onCreate sets isTwo. Change type 1
     * and the secretary message are sent for any level, including levels outside 1 to 3.
     */
    public void showStarUpgrade(){
        initStarUpgradeView();
        if(currentLevel == 1){
            GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_up", "1", 0L);
            upgradeStarOne.setVisibility(View.VISIBLE);
            if(!SharedPreferencesUtilCheckin.getIsTwo()){
                SharedPreferencesUtilCheckin.saveIsPop(true);
            }

        } else if(currentLevel == 2){
            GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_up", "2", 0L);
            upgradeStarOne.setVisibility(View.VISIBLE);
            upgradeStarTwo.setVisibility(View.VISIBLE);
        } else if(currentLevel == 3){
            GaTracker.getInstance().sendRoutedEvent("checkin", "pop_after_check_in_up", "3", 0L);
            upgradeStarOne.setVisibility(View.VISIBLE);
            upgradeStarTwo.setVisibility(View.VISIBLE);
            upgradeStarThree.setVisibility(View.VISIBLE);
        }
        SharedPreferencesUtilCheckin.saveChangeType(1);
        UtilSecretary.postUserLevelUpgradeSecretaryMessage(currentLevel);

    }


    /**
     * Dismisses first, then routes by the button's label. The earn-now label opens the credit
     * chooser on the current activity. Any other label posts CheckinLevelRemindDismissEvent, but
     * only while an activity is current and the app is in the foreground.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_close_all) {
            dismiss();

                if(closeButton.getText().toString().equals(context.getString(R.string.check_in_earn_now))){
                    DialogUtil.createSelectGetCreditView(DTApplication.getInstance().getCurrentActivity());
                } else {
                    if(DTApplication.getInstance().getCurrentActivity() != null && !DTApplication.getInstance().isAppInBackground()) {
                        EventBus.getDefault().post(new CheckinLevelRemindDismissEvent());

                    }
                }

        }
    }

    /**
     * bindResponse must run before showRemind, because the view choice reads the fields it fills.
     * Cancelling with back and by touching outside is disabled, so only the close button ends the
     * dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindResponse();
        showRemind();
        setCancelable(false);
        setCanceledOnTouchOutside(false);

    }

}
