/*
 * Full-screen preview of a list of ImageItems on top of CommonImagePreviewBaseActivity, with
 * videos played through Jzvd. Taps on an image or video show or hide the back header. Back presses
 * go to Jzvd first, and any playing video is released when the page changes or the activity
 * pauses.
 */
package me.core.app.im.newprofile.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.CommonImagePreviewBaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.elrania.app.im.core.R;

public class CoverImagePreviewActivity extends CommonImagePreviewBaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private static final String TAG = "CommonImagePreview";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent status bar, so the preview fills the screen.
        tintManager.setStatusBarTintResource(Color.TRANSPARENT);
        // Back presses go through handleBackNavigation, so Jzvd gets the first chance to consume
        // them.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                handleBackNavigation();
            }
        });
    }

    public static void startActivity(Activity activity, List<ImageItem> images, int position) {
        Intent intent = new Intent(activity, CoverImagePreviewActivity.class);
        // The cast needs an ArrayList at run time; any other List type throws ClassCastException
        // here.
        intent.putExtra("extra_image_items", (ArrayList<ImageItem>) images);
        intent.putExtra("extra_from_items", true);
        intent.putExtra("selected_image_position", position);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.scale_in_fast, R.anim.base_slide_remain_fast);
    }

    @Override
    public void onInitUI() {
        /**
         * 初始化View
         */
        topLLBack.setOnClickListener(this);
        // Hides the view-all, more and save controls, leaving only the back header.
        findViewById(R.id.top_view_all).setVisibility(View.GONE);
        findViewById(R.id.bottom_view_more).setVisibility(View.GONE);
        findViewById(R.id.bottom_view_save).setVisibility(View.GONE);

        // One listener tracks the current page; this activity is also set as the pager's main
        // listener so it can release videos on page change.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
            }
        });
        mViewPager.setOnPageChangeListener(this);
    }

    private void handleBackNavigation() {
        // If Jzvd.backPress() returns true, the press is consumed and the activity stays open.
        if (Jzvd.backPress()) {
            return;
        }
        finish();
        overridePendingTransition(R.anim.base_slide_remain_fast, R.anim.scale_out_fast);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_ll_back) {
            dispatchBackPressed();
        }
    }

    @Override
    public void onImageSingleTap() {
        handleUI();
    }

    private void handleUI() {
        // Toggles the header together with fullscreen mode, hiding the status bar whenever the
        // header is hidden.
        if (topLLBack.getVisibility() == View.VISIBLE) {
            topLLBack.setVisibility(View.GONE);
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            topLLBack.setVisibility(View.VISIBLE);
            content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void onVideoTap(int tapType) {
        // Codes 101 and 102 always toggle the header, 6 only shows it when hidden, and 1001 only
        // hides it when shown.
        if (tapType == 101) {
            handleUI();
        } else if (tapType == 6) {
            if (topLLBack.getVisibility() == View.VISIBLE) {
            } else {
                handleUI();
            }
        } else if (tapType == 102) {
            handleUI();
        } else if (tapType == 1001) {
            if (topLLBack.getVisibility() == View.VISIBLE) {
                handleUI();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops video playback while the screen is not in front.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
