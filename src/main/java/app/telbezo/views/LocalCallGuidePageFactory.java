/*
 * Builds the pages of a local-call guide pager, one view per position, and keeps references to the
 * widgets of the pages it builds so callers can change them later. Position 0 uses one layout, and
 * every other position uses a second layout whose icons and texts are replaced for position 2. The
 * widget fields are reassigned on each call, so they point at the most recently created page of
 * that kind.
 */
package app.telbezo.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import me.elrania.app.im.core.R;

public class LocalCallGuidePageFactory {
    public Activity activity;
    public ViewPager viewPager = null;

    public TextView titleView1;
    public TextView titleView2;
    public TextView titleView3x;
    public TextView titleView4;
    public ImageView guideImage;
    public ImageView imageView1;
    public ImageView imageView2;
    public ImageView imageView3x;

    public TextView titleView3;
    public TextView descView3;
    public ImageView imageView3;

    public LocalCallGuidePageFactory(Activity act) {
        this.activity = act;
    }

    /**
     * Views are inflated with a null root, so the caller must attach the returned view to a
     * container.
     */
    public View createPage(int position) {
        LayoutInflater factory = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View lastGuideView = factory.inflate(R.layout.ls_localcall_guide, null);

        // Position 0 returns the first layout's view. Any other value, including a negative one,
        // takes the second layout.
        if (position == 0) {
            titleView3 = (TextView) lastGuideView.findViewById(R.id.tv_3);
            descView3 = (TextView) lastGuideView.findViewById(R.id.tv_3_desc);
            imageView3 = (ImageView) lastGuideView.findViewById(R.id.iv_3);
            return lastGuideView;
        } else {
            View v = factory.inflate(R.layout.ls_localcall_guide_2, null);
            titleView1 = (TextView) v.findViewById(R.id.tv_1x);
            titleView2 = (TextView) v.findViewById(R.id.tv_2x);
            titleView3x = (TextView) v.findViewById(R.id.tv_3x);

            guideImage = (ImageView) v.findViewById(R.id.imageView1xguide);

            imageView1 = (ImageView) v.findViewById(R.id.iv_1x);
            imageView2 = (ImageView) v.findViewById(R.id.iv_2x);
            imageView3x = (ImageView) v.findViewById(R.id.iv_3x);

            titleView4 = (TextView) v.findViewById(R.id.tv_4x);

            // Only position 2 replaces content. Position 1 and positions above 2 keep the layout's
            // default icons and texts.
            switch (position) {
                case 0:
                    break;
                case 1:
                    break;
                case 2:
                    imageView1.setImageResource(R.drawable.icon_callback_callback);
                    imageView2.setImageResource(R.drawable.icon_callback_time);
                    imageView3x.setImageResource(R.drawable.icon_callback_good);
                    titleView1.setText(R.string.c_call_1);
                    titleView2.setText(R.string.c_call_2);
                    titleView3x.setText(R.string.c_call_3);
                    guideImage.setImageResource(R.drawable.img_callback_pic);
                    // titleView4 is made visible only for position 2. Other pages leave it as the
                    // layout defines it.
                    titleView4.setVisibility(View.VISIBLE);
                    break;
            }
            return v;
        }
    }

    /**
     * Stores the pager for callers; createPage does not read it.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


}
