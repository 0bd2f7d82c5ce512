/*
 * Shows a list of strings one at a time with a vertical slide, the new text entering from below as
 * the old one leaves upward, each move lasting 500 ms. setTextList stores the list, installs the
 * view factory and starts a SwitchHandler that sets the next string and reschedules itself every
 * 2000 ms. The handler keeps only a weak reference, so once the switcher is collected the next
 * message finds null and the cycle stops.
 */
package me.core.app.im.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class VertScrollTextSwitcher extends TextSwitcher {

    public ArrayList<String> textList = new ArrayList<String>();
    public boolean textListSet = false;


    public void initView() {
        // Offsets are in multiples of the view's own height: the incoming text moves from 1 (one
        // height below) to 0, the outgoing one from 0 to -1.
        Animation tranInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
                0);
        Animation tranOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1);
        tranInAnimation.setDuration(500);
        tranOutAnimation.setDuration(500);
        setInAnimation(tranInAnimation);
        setOutAnimation(tranOutAnimation);

    }

    public void setTextList(final ArrayList<String> textList, final int heightId, final int textColorId) {
        // Only the first call takes effect; later calls, with any list, are ignored.
        if (textListSet) return;
        textListSet = true;
        this.textList = textList;
        setFactory(new ViewSwitcher.ViewFactory() {

            @Override
            public View makeView() {
                TextView tv = new TextView(getContext());
                // The dimension is read in pixels and divided by density so setTextSize, which
                // takes scaled units, gets a dp-sized value; ids of 0 or less keep the TextView
                // defaults.
                if (heightId > 0) tv.setTextSize(getResources().getDimensionPixelOffset(heightId) / getResources().getDisplayMetrics().density);
                if (textColorId > 0) tv.setTextColor(getResources().getColor(textColorId));
                return tv;

            }
        });

        new SwitchHandler(this).sendEmptyMessage(0);
    }

    public void setTextSize(final int heightId) {
        ViewGroup.LayoutParams lp = this.getLayoutParams();
        int targetHeight = getResources().getDimensionPixelOffset(heightId);
        // The dimension is doubled, so a 20 px dimension gives a 40 px tall switcher; the method
        // sets height, not text size.
        lp.height = targetHeight * 2;//暂定2行
        this.setLayoutParams(lp);
    }

    public VertScrollTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VertScrollTextSwitcher(Context context) {
        super(context);
        initView();
    }

    public static class SwitchHandler extends Handler {

        public int index = 0;
        public WeakReference<VertScrollTextSwitcher> switcherRef;

        public SwitchHandler(VertScrollTextSwitcher vertScrollTextSwitcher) {
            switcherRef = new WeakReference<VertScrollTextSwitcher>(vertScrollTextSwitcher);
        }

        @Override
        public void handleMessage(Message msg) {
            VertScrollTextSwitcher switcher = switcherRef.get();
            if (switcher == null) {
                return;
            }
            ArrayList<String> textList = switcher.textList;
            // The index grows without bound and wraps by list size, so with 3 strings the indices
            // 0, 1, 2, 3 show strings 0, 1, 2, 0.
            switcher.setText(textList.get(index % textList.size()));
            index++;
            // Rescheduling after each switch keeps the rotation running for as long as the
            // switcher is reachable.
            sendEmptyMessageDelayed(0, 2000);
        }
    }

}
