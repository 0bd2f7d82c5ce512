package me.elrania.app.im.core;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import me.elrania.app.expression.ExpressionManager;

/** Every screen's layout inflates in the app's theme, and none holds a bare or own View that takes its siblings' room. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void everyLayoutOfTheAppInflatesInItsThemeWithNoBareWrapView() throws Exception {
        Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The chat screen readies the expression module before it inflates its layout.
        ExpressionManager.INSTANCE.init(activity.getApplicationContext(), false, null);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field f : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout", f.getName() + ".xml").exists()) {
                continue; // a library's own layout
            }
            count++;
            try {
                bareWrapViews(f.getName(), inflater.inflate(f.getInt(null), new FrameLayout(activity), true), failed);
            } catch (RuntimeException e) {
                Throwable c = e;
                while (c.getCause() != null) {
                    c = c.getCause();
                }
                failed.add(f.getName() + ": " + e.getMessage() + " <- " + c);
            }
        }
        assertEquals(String.join("\n", failed), 0, failed.size());
        assertEquals(new File("src/main/res/layout").list().length, count);
    }

    /**
     * A plain View sized wrap_content measures to all the room it is offered and leaves its later siblings none;
     * so does the app's own View subclass that measures like it (a side bar, a round time view).
     */
    private static void bareWrapViews(String layout, View v, List<String> failed) {
        ViewGroup.LayoutParams p = v.getLayoutParams();
        if (v.getClass() == View.class && p != null
                && (p.width == ViewGroup.LayoutParams.WRAP_CONTENT || p.height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
            failed.add(layout + ": bare View " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + " is wrap_content");
        }
        if (v.getClass().getName().startsWith("me.") && !(v instanceof ViewGroup) && p != null && p.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            if (v.getMeasuredHeight() >= 470) {
                failed.add(layout + ": " + v.getClass().getSimpleName() + " " + (v.getId() == View.NO_ID ? "" : v.getResources().getResourceEntryName(v.getId())) + " is wrap_content and takes all the height");
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            bareWrapViews(layout, ((ViewGroup) v).getChildAt(i), failed);
        }
    }
}
