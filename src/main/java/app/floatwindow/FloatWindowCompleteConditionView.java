/*
 * Shows a tip overlay on completing an offer. Construction tags the view with TAG, sends a show
 * event to GaTracker, inflates dialog_complete_condition and sets the tip to two string resources
 * joined by a space. Both the open button and the close icon remove the window through
 * FloatWindowManager and record which one was pressed.
 */
package app.floatwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.stats.GaTracker;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class FloatWindowCompleteConditionView extends BaseFloatWindowView implements View.OnClickListener {
    public static String TAG = "FloatWindowViewCompleteCondition";

    public FloatWindowCompleteConditionView() {
        this.setIdentifier(TAG);
        initView();
    }

    private void initView() {
        TZLog.i(TAG, "complete condition window init view");
        GaTracker.getInstance().sendRoutedEvent("super_offerwall", "install_offer_show_complete_tips",  "", 0l);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_complete_condition, this);
        findViewById(R.id.tv_open_app).setOnClickListener(this);
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        String firstWords = getResources().getString(R.string.complete_offer_condition_first_words);
        String firstConditon = getResources().getString(R.string.complete_offer_condition_default);
        String completeConditionText = firstWords + " " + firstConditon;
        TextView tipsTxt = findViewById(R.id.tv_tips_txt);
        tipsTxt.setText(completeConditionText);
    }

    @Override
    public void onClick(View v) {
        //关闭view
        if (v.getId() == R.id.tv_open_app || v.getId() == R.id.iv_close_dialog) {
            // When the manager holds no windows, a click does nothing, not even the analytics
            // event.
            if (FloatWindowManager.getInstance().hasWindows()) {
                FloatWindowManager.getInstance().removeViewWithIdentifier(TAG);
                // The event label is clickOKBtn for the open button and clickCloseBtn for the
                // close icon.
                String action = v.getId() == R.id.tv_open_app ? "clickOKBtn" : "clickCloseBtn";
                GaTracker.getInstance().sendRoutedEvent("super_offerwall", "install_offer_close_complete_tips",  action, 0l);
            }
        }
    }
}
