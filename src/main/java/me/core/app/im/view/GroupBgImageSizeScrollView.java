/*
 * A scroll view that fades in a title bar background as a contact info view scrolls up.
 * setContactInfoView records that view's screen y after layout as its resting position. On each
 * scroll while zoomView is visible, the upward distance from that position sets how opaque the
 * title background is. Both setContactInfoView and setTitleView must have been called before such
 * scrolls.
 */
package me.core.app.im.view;

import app.telbezo.views.ZoomScrollView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import me.elrania.app.im.core.R;

public class GroupBgImageSizeScrollView extends ZoomScrollView {

    private View contactInfoView;
    private float contactInfoTop;
    private View titleView;
    private float titleHeight;
    private int titleColor;

    public GroupBgImageSizeScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        titleHeight = context.getResources().getDimension(R.dimen.chat_settings_info_item_height);
        titleColor = context.getResources().getColor(R.color.app_theme_base_blue);
    }

    private void setTitleViewColor() {

        int[] loc = new int[2];

        contactInfoView.getLocationOnScreen(loc);

        // Positive once the view has moved up from its resting position.
        float y = contactInfoTop - loc[1];

        float alpha = 1;
        if (y <= 0) {
            titleView.setBackgroundColor(Color.TRANSPARENT);
            return;

        }
        else {
            if (y < titleHeight) {
                // Example: with a titleHeight of 48 px and 12 px scrolled, alpha is 0.25 and the
                // background alpha becomes 63; at 48 px or more the background stays fully opaque.
                alpha = y / titleHeight;
            }

            titleView.setBackgroundColor(titleColor);

            int a = (int)(alpha * 255.f);
            // Applied after setBackgroundColor every time, because the color is set again on each
            // scroll.
            titleView.getBackground().setAlpha(a);
        }


    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (zoomView == null || zoomView.getVisibility() != View.VISIBLE)
            return;
        setTitleViewColor();
    }

    public void setContactInfoView(View v) {
        contactInfoView = v;
        contactInfoView.post(new Runnable() {
            @Override
            public void run() {
                int[] loc = new int[2];
                contactInfoView.getLocationOnScreen(loc);
                contactInfoTop = loc[1];
            }
        });
    }

    public void setTitleView(View v) {
        titleView = v;
    }
}
