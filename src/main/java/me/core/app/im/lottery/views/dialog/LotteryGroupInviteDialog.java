/*
 * Shows a modal invite dialog with a styled message and a gift image, and reports which of its two
 * buttons was tapped. The caller passes the text and a ClickCallback to the constructor. onCreate
 * inflates the layout, and then initView wires both buttons to onClick and fills the views.
 * Tapping either button first dismisses the dialog and then hands that view's id to the callback,
 * so the caller tells join from close by id. Back presses and outside touches are ignored, so the
 * buttons are the only way out.
 */
package me.core.app.im.lottery.views.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.dialog.ShowGalleryAlert.ClickCallback;

import me.core.app.im.dialog.SuperDialog;
import me.core.app.im.util.ScreenUtils;
import me.elrania.app.im.core.R;
import me.dt.imageloader.ImageLoadOptions;
import me.dt.imageloader.ImageLoader;
import me.dt.imageloader.transformation.RoundedCornerTransformation;

public class LotteryGroupInviteDialog extends SuperDialog implements View.OnClickListener {
    public Activity activity;
    public SpannableString content;
    public ClickCallback listener;

    public LotteryGroupInviteDialog(Activity activity, SpannableString spannableString, ClickCallback clickCallback) {
        super(activity, R.style.TranslucentFloatDialog);
        this.activity = activity;
        this.content = spannableString;
        this.listener = clickCallback;
    }

    private void initView() {
        findViewById(R.id.btn_join).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_content)).setText(this.content);
        // 8 dp is turned into pixels for the screen density, and only the image's top corners are
        // rounded with it.
        int cornerSize = ScreenUtils.convertDip2Px(8f);
        ImageView ivAdIcon = (ImageView) findViewById(R.id.iv_img);
        // The same drawable is both the image source and the placeholder, so the view never shows
        // an empty frame while loading.
        ImageLoader.INSTANCE.loadImage(this.activity, Integer.valueOf(R.drawable.lottery_img_gift_join), ivAdIcon,
                new ImageLoadOptions.Builder()
                        .placeholder(R.drawable.lottery_img_gift_join)
                        .centerCrop()
                        .setRoundingRadius(cornerSize, RoundedCornerTransformation.CornerType.TOP)
                        .build());
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View v) {
        final int resId = v.getId();
        // The dialog is dismissed before the callback runs, so a callback that opens another
        // screen does so with this dialog already gone.
        if (resId == R.id.btn_join || resId == R.id.iv_close) {
            this.dismiss();
            if (this.listener != null) {
                this.listener.onClick(resId);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because its findViewById calls search this
        // content.
        setContentView(R.layout.lottery_group_invite_dialog);
        initView();
        // The enabled callback has an empty body, so it consumes back presses and back never
        // closes the dialog.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
    }
}
