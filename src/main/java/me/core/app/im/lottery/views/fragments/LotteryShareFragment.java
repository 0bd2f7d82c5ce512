/*
 * Inflates the not-win layout afresh on each onCreateView and returns it as is: bindViews and
 * onClick have empty bodies, so no text is set and no listener is attached.
 */
package me.core.app.im.lottery.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.elrania.app.im.core.R;

public class LotteryShareFragment extends LotteryFragment implements View.OnClickListener {
    public View rootView;

    private void bindViews(View rootView) {
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lottery_not_win, container, false);

        bindViews(rootView);
        return rootView;
    }
}
