/*
 * Asks the user why an offer's reward has not arrived, through five radio-style options and an OK
 * button that is enabled only once an option is chosen. Wording depends on offerType: type 1 uses
 * one set of strings, every other type a survey set. On OK, type 1 offers with a package name map
 * the choice to a tracking event and to a follow-up: launching the app, showing a floating
 * reminder, or switching the dialog to a "give up" round. For other cases, OK opens a follow-up
 * dialog or nothing before closing; gaveUp records the switch so the second OK press takes its own
 * branch.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import app.stats.GaTracker;
import app.floatwindow.FloatWindowManager;
import app.floatwindow.ServiceEvent;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.DialogUtilSponsorpay;
import me.elrania.app.im.core.R;

import offer.InstallTracker;
import offer.OfferMonitor;

public class OfferCompletedDialog extends Dialog implements View.OnClickListener {

    public Activity activity;

    public DTSuperOfferWallObject offer;

    public Button okButton;

    /**
     * Read once from the offer in the constructor; 1 selects the non-survey texts and the
     * package-based handling.
     */
    public int offerType;

    /**
     * Index 0 to 4 of the chosen option, or -1 when none is chosen.
     */
    public int selectedIndex = -1;

    public TextView dialogText;

    /**
     * Set after the user picks the fifth option on a type 1 offer; the next OK press then takes
     * the give-up branch.
     */
    public boolean gaveUp = false;

    public TextView tvOne;
    public TextView tvTwo;
    public TextView tvThree;
    public TextView tvFour;
    public TextView tvFive;

    public OfferCompletedDialog(Activity a, DTSuperOfferWallObject offer) {
        super(a, R.style.dialog_new);
        this.activity = a;
        this.offerType = offer.getOffertype();
        this.offer = offer;
        // The user must close the dialog through its own controls rather than by tapping outside
        // it.
        setCanceledOnTouchOutside(false);
    }

    public final void bindViews() {
        okButton = (Button) this.findViewById(R.id.btn_ok);
        dialogText = (TextView) this.findViewById(R.id.dialog_text);
        tvOne = (TextView) findViewById(R.id.tv_one);
        tvTwo = (TextView) findViewById(R.id.tv_two);
        tvThree = (TextView) findViewById(R.id.tv_three);
        tvFour = (TextView) findViewById(R.id.tv_four);
        tvFive = (TextView) findViewById(R.id.tv_five);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_sponsorpay_offer_completed);

        // Views must be bound before the texts and selection state are applied, since both write
        // to them.
        bindViews();

        updateTexts();

        // Starts with nothing chosen, which also disables and dims the OK button.
        selectOption(-1);

        bindClickListeners();
    }

    /**
     * Keeps the five radio buttons, the OK button and selectedIndex in step; for example, index 2
     * checks only the third button, enables OK at full alpha 255 and stores 2.
     */
    public final void selectOption(int index) {
        ((RadioButton) this.findViewById(R.id.rb_one)).setChecked(index == 0);
        ((RadioButton) this.findViewById(R.id.rb_two)).setChecked(index == 1);
        ((RadioButton) this.findViewById(R.id.rb_three)).setChecked(index == 2);
        ((RadioButton) this.findViewById(R.id.rb_four)).setChecked(index == 3);
        ((RadioButton) this.findViewById(R.id.rb_five)).setChecked(index == 4);

        okButton.setEnabled(index != -1);
        if (index == -1) {
            // An alpha of 100 out of 255 dims the disabled OK button.
            okButton.getBackground().setAlpha(100);
        } else {
            okButton.getBackground().setAlpha(255);
        }

        this.selectedIndex = index;
    }

    public final void bindClickListeners() {
        okButton.setOnClickListener(this);
        this.findViewById(R.id.ll_one).setOnClickListener(this);
        this.findViewById(R.id.ll_two).setOnClickListener(this);
        this.findViewById(R.id.ll_three).setOnClickListener(this);
        this.findViewById(R.id.ll_four).setOnClickListener(this);
        this.findViewById(R.id.ll_five).setOnClickListener(this);
    }

    public final void updateTexts() {
        dialogText.setText(R.string.sponsorpay_balance_no_changed_dialog_text);

        if (this.offerType == 1) {
            tvOne.setText(R.string.sponsorpay_balance_no_changed_dialog_text1);
            tvTwo.setText(R.string.sponsorpay_balance_no_changed_dialog_text2);
            tvThree.setText(R.string.sponsorpay_balance_no_changed_dialog_text3);
            tvThree.setTextColor(activity.getResources().getColor(R.color.call_quality_feedback_poor));
            tvFour.setText(R.string.sponsorpay_balance_no_changed_dialog_text4);
            tvFive.setText(R.string.sponsorpay_balance_no_changed_dialog_text5);
        } else {
            tvOne.setText(R.string.sponsorpay_balance_no_changed_survey_dialog_text1);
            tvTwo.setText(R.string.sponsorpay_balance_no_changed_survey_dialog_text2);
            tvThree.setText(R.string.sponsorpay_balance_no_changed_survey_dialog_text3);
            tvThree.setTextColor(activity.getResources().getColor(R.color.black));
            tvFour.setText(R.string.sponsorpay_balance_no_changed_survey_dialog_text4);
            tvFive.setText(R.string.sponsorpay_balance_no_changed_survey_dialog_text5);
        }
    }

    /**
     * Changes the texts only for type 1 offers after a give-up choice; in every other case the
     * current texts stay.
     */
    public final void updateGiveUpTexts() {
        if (this.offerType == 1 && gaveUp) {
            dialogText.setText(R.string.sponsorpay_balance_no_changed_dialog_give_up_text);
            tvOne.setText(R.string.sponsorpay_balance_no_changed_dialog_give_up_text1);
            tvTwo.setText(R.string.sponsorpay_balance_no_changed_dialog_give_up_text2);
            tvThree.setText(R.string.sponsorpay_balance_no_changed_dialog_give_up_text3);
            tvThree.setTextColor(activity.getResources().getColor(R.color.call_quality_feedback_poor));
            tvFour.setText(R.string.sponsorpay_balance_no_changed_dialog_give_up_text4);
            tvFive.setText(R.string.sponsorpay_balance_no_changed_dialog_give_up_text5);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.iv_close) {
            this.dismiss();
        } else if (i == R.id.ll_one) {
            selectOption(0);
        } else if (i == R.id.ll_two) {
            selectOption(1);
        } else if (i == R.id.ll_three) {
            selectOption(2);
        } else if (i == R.id.ll_four) {
            selectOption(3);
        } else if (i == R.id.ll_five) {
            selectOption(4);
        } else if (i == R.id.btn_ok) {

            // In the give-up round only the first two options open the delete-tips dialog; the
            // others just close.
            if (gaveUp) {
                if (selectedIndex == 0 || selectedIndex == 1) {
                    DialogUtilSponsorpay.showDialogForDeleteTips(activity, offer);
                }
            } else {
                if (offerType == 1) {
                    if (TextUtils.isEmpty(offer.getPackageName())) {
                        // Without a package name the installed and running checks cannot be made,
                        // so the choice goes straight to a follow-up dialog instead.
                        GaTracker.getInstance().sendRoutedEvent("super_offerwall", "feed_back", "package_name_is_null type=" + offerType, 0L);
                        if (selectedIndex == 0) {
                            DialogUtilSponsorpay.ShowDialogForOfferCompleted(activity, offerType);
                        } else if (selectedIndex == 1 || selectedIndex == 2) {
                            //restart
                            DialogUtilSponsorpay.ShowDialogForRestartOffer(activity, offerType, offer);
                        }
                    } else {
                        String eventValue = null;
                        // Option mapping when a package name is present: 4 gives up, 3 records
                        // nothing, 2 reminds to download, and 0 or 1 depend on whether the app is
                        // installed and running.
                        if (4 == selectedIndex) {
                            eventValue = "give_up_offer";
                        } else if (3 == selectedIndex) {
                            // nothing to do;
                        } else if (2 == selectedIndex) {
                            eventValue = "remind_not_dowload";
                        } else if (selectedIndex == 0 || 1 == selectedIndex) {
                            // Example: option 1, app installed but not running, gives "auto_open"
                            // and launches it; the same state with option 0 gives "remind_open".
                            // If the app is already running, no event is sent.
                            boolean installed = InstallTracker.isPackageInstalled(offer.getPackageName());
                            if (!installed) {
                                eventValue = "remind_install";
                            } else {
                                if (!OfferMonitor.isProcessRunning(offer.getPackageName())) {
                                    if (selectedIndex == 0) {
                                        eventValue = "remind_open";
                                    } else {
                                        eventValue = "auto_open";
                                    }
                                }
                            }
                        }
                        if (eventValue != null) {
                            GaTracker.getInstance().sendRoutedEvent("super_offerwall", "feed_back", eventValue, 0L);
                            // A give-up keeps the dialog open with new texts and a cleared
                            // selection, so the user answers a second time.
                            if ("give_up_offer".equals(eventValue)) {
                                gaveUp = true;
                                updateGiveUpTexts();
                                selectOption(-1);
                                return;
                            } else {
                                if ("auto_open".equals(eventValue)) {
                                    launchApp(offer.getPackageName());
                                } else if ("remind_open".equals(eventValue)) {
                                    // The floating window's second argument is true when the app
                                    // is installed and false for the install and download
                                    // reminders.
                                    FloatWindowManager.getInstance().showWindow(new ServiceEvent(offer.getPackageName(), true, "offer_feedback_", true));
                                } else if ("remind_install".equals(eventValue) || "remind_not_dowload".equals(eventValue)) {
                                    FloatWindowManager.getInstance().showWindow(new ServiceEvent(offer.getPackageName(), false, "offer_feedback_", true));
                                }

                            }
                        }

                    }

                }

            }

            // Reached for every OK outcome except the give-up switch, which returns early.
            this.dismiss();
        }
    }

    /**
     * Does nothing for an empty name, a missing package manager or a package whose info cannot be
     * found.
     */
    public final void launchApp(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = DTApplication.getInstance().getApplicationContext().getPackageManager();
            if (packageManager != null) {
                PackageInfo packageInfo = null;
                try {
                    // A NameNotFoundException leaves packageInfo null, so the launch below is
                    // skipped.
                    packageInfo = packageManager.getPackageInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                if (packageInfo != null) {
                    final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.setPackage(packageInfo.packageName);

                    // Starts the first launcher activity of the package. Any exception, such as
                    // no launcher activity being found, is printed and nothing starts.
                    try {
                        ActivityInfo act = packageManager.queryIntentActivities(intent, 0).get(0).activityInfo;
                        String name = act.packageName;
                        String activityName = act.name;
                        Intent intent_open = new Intent(Intent.ACTION_MAIN);
                        intent_open.addCategory(Intent.CATEGORY_LAUNCHER);
                        // The activity is started from the application context rather than an
                        // activity, which needs FLAG_ACTIVITY_NEW_TASK.
                        intent_open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ComponentName cn = new ComponentName(name, activityName);
                        intent_open.setComponent(cn);
                        DTApplication.getInstance().startActivity(intent_open);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
