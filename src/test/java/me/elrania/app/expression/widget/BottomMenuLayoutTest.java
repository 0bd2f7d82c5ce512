package me.elrania.app.expression.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import me.elrania.app.expression.R;
import me.elrania.app.expression.util.ExpressionMenuState;

/** The expression menu remembers the tab tapped last: GIF, then emoji. */
@RunWith(RobolectricTestRunner.class)
public class BottomMenuLayoutTest {

    @Test
    public void tappedTabIsTheOneRemembered() {
        BottomMenuLayout menu = new BottomMenuLayout(Robolectric.buildActivity(Activity.class).setup().get());
        menu.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        RecyclerView tabs = menu.findViewById(R.id.expression_rv_menu);

        tabs.getChildAt(1).performClick();
        assertTrue("GIF tapped", ExpressionMenuState.INSTANCE.isGif());
        tabs.getChildAt(0).performClick();
        assertTrue("emoji tapped", ExpressionMenuState.INSTANCE.isEmoji());
    }
}
