/*
 * Asks why the user is leaving the offer wall, using four reason rows and an OK text. Tapping the
 * storage or not-easy row marks its checkbox, strikes through its text, shows a matching solution
 * block, and hides the other rows and dividers, leaving that reason and OK. Tapping not-like or
 * no-reason marks the box and closes at once. Each reason tap sends an analytics event and writes
 * a log line. The dialog cannot be cancelled, so it closes only through these taps.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stats.GaTracker;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class ConfirmQuitSuperOfferWallDialog extends SuperDialog implements View.OnClickListener{
    //Layouts
    public LinearLayout reasonStorageLayout;
    public LinearLayout reasonNotEasyLayout;
    public LinearLayout reasonNotLikeLayout;
    public LinearLayout reasonNoReasonLayout;

    //Image views
    public ImageView checkboxStorage;
    public ImageView checkboxNotEasy;
    public ImageView checkboxNotLike;
    public ImageView checkboxNoReason;

    //Dividers
    public View dividerUnderStorage;
    public View dividerUnderNotEasy;
    public View dividerUnderNotLike;
    /**
     * Made visible together with okText once a reason that has a solution is chosen.
     */
    public View dividerAboveOk;

    //Solution layouts
    public LinearLayout solutionStorage;
    /**
     * Solution blocks, each made visible only when its reason row is tapped.
     */
    public LinearLayout solutionNotEasy;

    //Text views
    public TextView reasonStorageText;
    public TextView reasonNotEasyText;
    public TextView okText;

    /**
     * Passes its context and theme on to SuperDialog. Being protected, it can only be called
     * from subclasses or this package.
     */
    protected ConfirmQuitSuperOfferWallDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm_quit_offerwall);
        setCancelable(false);

        // initView must run before setListeners, which dereferences the views it finds.
        initView();

        setListeners();
    }

    private void setListeners() {
        reasonStorageLayout.setOnClickListener(this);
        reasonNotEasyLayout.setOnClickListener(this);
        reasonNotLikeLayout.setOnClickListener(this);
        reasonNoReasonLayout.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    private void initView() {
        reasonStorageLayout = (LinearLayout) findViewById(R.id.ll_reason_storage);
        reasonNotEasyLayout = (LinearLayout) findViewById(R.id.ll_reason_not_easy);
        reasonNotLikeLayout = (LinearLayout) findViewById(R.id.ll_reason_not_like);
        reasonNoReasonLayout = (LinearLayout) findViewById(R.id.ll_reason_no_reason);

        checkboxStorage = (ImageView) findViewById(R.id.iv_checkbox_storage);
        checkboxNotEasy = (ImageView) findViewById(R.id.iv_checkbox_not_easy);
        checkboxNotLike = (ImageView) findViewById(R.id.iv_checkbox_not_like);
        checkboxNoReason = (ImageView) findViewById(R.id.iv_checkbox_no_reason);

        dividerUnderStorage = findViewById(R.id.divider_under_reason_storage);
        dividerUnderNotEasy = findViewById(R.id.divider_under_reason_not_easy);
        dividerUnderNotLike = findViewById(R.id.divider_under_reason_not_like);
        dividerAboveOk = findViewById(R.id.divider_above_ok);

        solutionStorage = (LinearLayout) findViewById(R.id.ll_solution_to_storage);
        solutionNotEasy = (LinearLayout) findViewById(R.id.ll_solution_to_not_easy);

        reasonStorageText = (TextView) findViewById(R.id.tv_reason_storage);
        reasonNotEasyText = (TextView) findViewById(R.id.tv_reason_not_easy);
        okText = (TextView) findViewById(R.id.tv_ok);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.ll_reason_storage){
            checkboxStorage.setImageResource(R.drawable.icon_offerwall_dialog_sel);
            solutionStorage.setVisibility(View.VISIBLE);
            // setFlags replaces all paint flags with strike-through alone, which is why
            // anti-aliasing is turned back on right after.
            reasonStorageText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            reasonStorageText.getPaint().setAntiAlias(true);

            // Collapses the list to this reason: the other rows and the three row dividers are
            // hidden, and the divider above OK and OK itself are shown, since OK is then the way
            // to close.
            reasonNotEasyLayout.setVisibility(View.GONE);
            reasonNotLikeLayout.setVisibility(View.GONE);
            reasonNoReasonLayout.setVisibility(View.GONE);

            dividerUnderStorage.setVisibility(View.GONE);
            dividerUnderNotEasy.setVisibility(View.GONE);
            dividerUnderNotLike.setVisibility(View.GONE);
            dividerAboveOk.setVisibility(View.VISIBLE);

            okText.setVisibility(View.VISIBLE);

            // Each reason sends its own event name under the super_offerwall category.
            GaTracker.getInstance().sendRoutedEvent("super_offerwall", "quit_reason_space_not_enough", null, 0L);
            TZLog.i("ConfirmQuitSuperOfferWallDialog", "quit reason: space not enough");

        }else if(id == R.id.ll_reason_not_easy){
            checkboxNotEasy.setImageResource(R.drawable.icon_offerwall_dialog_sel);
            solutionNotEasy.setVisibility(View.VISIBLE);
            reasonNotEasyText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            reasonNotEasyText.getPaint().setAntiAlias(true);

            // Same collapse as the storage branch, keeping only the not-easy row and its solution.
            reasonStorageLayout.setVisibility(View.GONE);
            reasonNotLikeLayout.setVisibility(View.GONE);
            reasonNoReasonLayout.setVisibility(View.GONE);

            dividerUnderStorage.setVisibility(View.GONE);
            dividerUnderNotEasy.setVisibility(View.GONE);
            dividerUnderNotLike.setVisibility(View.GONE);
            dividerAboveOk.setVisibility(View.VISIBLE);

            okText.setVisibility(View.VISIBLE);

            GaTracker.getInstance().sendRoutedEvent("super_offerwall", "quit_reason_not_easy", null, 0L);
            TZLog.i("ConfirmQuitSuperOfferWallDialog", "quit reason: offer not easy");

        }else if(id == R.id.ll_reason_not_like){
            checkboxNotLike.setImageResource(R.drawable.icon_offerwall_dialog_sel);
            // The checkbox image is set just before the dialog closes, and the event is sent after
            // dismiss.
            dismiss();

            GaTracker.getInstance().sendRoutedEvent("super_offerwall", "quit_reason_not_like", null, 0L);
            TZLog.i("ConfirmQuitSuperOfferWallDialog", "quit reason: user not like");

        }else if(id == R.id.ll_reason_no_reason){
            checkboxNoReason.setImageResource(R.drawable.icon_offerwall_dialog_sel);
            dismiss();

            GaTracker.getInstance().sendRoutedEvent("super_offerwall", "quit_reason_no_reason", null, 0L);
            TZLog.i("ConfirmQuitSuperOfferWallDialog", "quit reason: no reason");

        }else if(id == R.id.tv_ok){
            // OK only dismisses and sends no event of its own.
            dismiss();

        }
    }
}
