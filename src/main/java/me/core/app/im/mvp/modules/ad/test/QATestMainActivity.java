/*
 * Hosts one FragmentADList in the fl_content container and gives it the integer list that arrives
 * with the launch intent. launch stores the list under INTENT_videoAdList_TAG. onCreate reads the
 * list back, finds or adds the fragment, and one second later passes the list and an empty list to
 * setupConfigurations. The data-bound click handler and onDestroy also act on that same fragment
 * field, so initFragment has to run before any of them.
 */
package me.core.app.im.mvp.modules.ad.test;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import app.binding.QATestActivityBinding;

import java.util.ArrayList;

import me.core.app.im.mvp.modules.ad.test.utils.FragmentUtils;
import me.elrania.app.im.core.R;

public class QATestMainActivity extends FragmentActivity {
    private Context mContext;

    public static final String INTENT_videoAdList_TAG = "videoAdList";
    ArrayList<Integer> videoAdList;

    private static final String TAG = QATestMainActivity.class.getSimpleName();

    private QATestActivityBinding mBinding;

    FragmentADList fragment;

    /**
     * Reuses a fragment that is already in fl_content, such as one the fragment manager restored
     * after the activity was recreated, so a second copy is not stacked on top of it.
     */
    private void initFragment() {
        fragment = (FragmentADList) getSupportFragmentManager().findFragmentById(R.id.fl_content);

        if (fragment == null) {
            fragment = FragmentADList.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.fl_content);
        }
    }

    public static void launch(Context context, ArrayList<Integer> videoAdList) {
        Intent intent = new Intent();
        // Pass the list of video ads that need to be tested
        intent.putIntegerArrayListExtra(INTENT_videoAdList_TAG, videoAdList);
        intent.setClass(context, QATestMainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only the load button does anything here: btn_load1 calls loadAllAds on the fragment,
     * btn_init1 returns at once, and other ids fall through with no effect.
     */
    public void click(View view) {
        if (view.getId() == R.id.btn_init1) {
            return;
        }
        if (view.getId() == R.id.btn_load1) {
            fragment.loadAllAds();
        }
    }

    /********************* Life cycle Methods ********************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_qatest_main);
        mBinding.setActivity(this);

        videoAdList = getIntent().getIntegerArrayListExtra(INTENT_videoAdList_TAG);
        initFragment();

        // commit in FragmentUtils schedules the transaction instead of running it at once. The
        // handler therefore waits 1000 ms on the main thread before it hands the list and an empty
        // second list to the fragment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fragment.setupConfigurations(videoAdList, new ArrayList<>(0));
            }
        }, 1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        fragment.resetConfigurations2();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
