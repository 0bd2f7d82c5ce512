/*
 * Base for the lottery screens: bind copies the list response, the latest lottery and the lottery
 * setting from the hosting LotteryView, and onResume reports the fragment back to that host.
 */
package me.core.app.im.lottery.views.fragments;

import androidx.fragment.app.Fragment;

import app.lottery2.LotterySetting;
import lottery.ui.LotteryView;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.manager.AppConfig;
import me.syvovik.app.im.log.TZLog;

public class LotteryFragment extends Fragment {
    public LotteryView callback;
    public DTLotteryGetLotteryListResponse lotteryListResponse;
    public Lottery lottery;
    public LotterySetting lotteryHelper;
    public boolean dataLoaded = false;

    /**
     * Call this before the view is created, because subclasses read lottery, lotteryListResponse
     * and lotteryHelper while building views and fall back to defaults when they are null.
     */
    public void bind(LotteryView callback){
        this.callback = callback;
        this.lotteryListResponse = callback.getGetLotteryListResponse();
        this.lottery = callback.getLatestLottery();
        this.lotteryHelper = AppConfig.getInstance().getLotterySetting();
    }



    @Override
    public void onResume() {
        super.onResume();
        TZLog.i("LotteryFragment","onResume");
        if (callback != null) {
            callback.onFragmentResume(this);
        }
    }
}
