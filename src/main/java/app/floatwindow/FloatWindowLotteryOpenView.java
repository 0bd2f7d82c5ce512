/*
 * Builds an overlay whose tip is a string resource formatted with totalPips, and forwards clicks
 * to a FloatWindowCallback with itself as the argument. It never removes itself, so the callback
 * decides what happens next.
 */
package app.floatwindow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public class FloatWindowLotteryOpenView extends BaseFloatWindowView implements View.OnClickListener {

    public FloatWindowCallback listener;

    public TextView tipsView;

    public FloatWindowLotteryOpenView(FloatWindowCallback listener, String totalPips) {
        this.listener = listener;
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_float_window_lottery_open, this);
        initViews();
        String openGift = getContext().getString(R.string.lottery_push_results_open_without_check_result, totalPips);
        tipsView.setText(openGift);
        setIdentifier("FloatWindowLotteryOpenView");
    }


    public void initViews() {
        tipsView = (TextView) findViewById(R.id.tv_tips_txt);
        findViewById(R.id.iv_close_dialog).setOnClickListener(this);
        findViewById(R.id.tv_open_app).setOnClickListener(this);
        findViewById(R.id.rl_close).setOnClickListener(this);
    }

    /**
     * The close icon and rl_close both report clickCancel and the open button reports clickSure;
     * with a null listener every click is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close_dialog) {
            if (listener!= null){
                listener.clickCancel(this);
            }
        } else if (v.getId() == R.id.tv_open_app) {
            if (listener!= null){
                listener.clickSure(this);
            }
        } else if (v.getId() == R.id.rl_close) {
            if (listener!= null){
                listener.clickCancel(this);
            }
        }
    }
}
