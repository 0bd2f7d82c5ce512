package app.telbezo.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import apptype.UrlConstants;
import me.core.app.im.StartHarness;

/** A guide shown before its target is laid out points once at the target when it is. */
@RunWith(RobolectricTestRunner.class)
public class GuideViewTest {

    @Test
    public void guideShownBeforeTheTargetIsLaidOutPlacesOneArrowAtIt() throws Exception {
        Activity main = StartHarness.tap(StartHarness.boot(new Intent(RuntimeEnvironment.getApplication(), UrlConstants.activationActivityClass)), "welcome_signup_btn");
        // A target not laid out yet: added to the screen hidden.
        TextView target = new TextView(main);
        target.setText("+1");
        target.setVisibility(View.GONE);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(target);
        // Frames only as the clock moves.
        ShadowChoreographer.setPaused(true);
        GuideView guide = new GuideView.Builder(main).target(target).build();
        guide.show();
        // Some layout passes run while the target still has no size; then it shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        target.setVisibility(View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ShadowChoreographer.setPaused(false);

        assertEquals(1, guide.getChildCount());
        int[] at = new int[2];
        target.getLocationOnScreen(at);
        ViewGroup.MarginLayoutParams arrow = (ViewGroup.MarginLayoutParams) guide.getChildAt(0).getLayoutParams();
        assertEquals(at[0] + target.getWidth() / 2, arrow.leftMargin);
        assertEquals(at[1] + target.getHeight() + 20, arrow.topMargin);
        guide.hide();
    }
}
