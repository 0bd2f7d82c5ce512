/*
 * Shows a two-tab screen of friend requests and friend suggestions, and keeps a TabLayout and a
 * ViewPager in step: picking a tab moves the pager, and swiping the pager selects the tab. Each
 * tab's custom view is restyled when it is selected or unselected. The requests tab carries a
 * badge with the pending request count, set during setup and again whenever the requests fragment
 * reports a change through its listener. Backing out, by system back or the title back view,
 * clears added friend requests in InviteFriendMgr and, when launched from a notification, opens
 * the main activity before finishing.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import apptype.UrlConstants;
import me.core.app.im.adapter.NewFriendsAdapter;
import me.core.app.im.fragment.FriendsRequestFragment;
import me.core.app.im.fragment.FriendsSuggestFragment;
import me.core.app.im.invite.InviteFriendMgr;
import me.elrania.app.im.core.R;

public class NewFriendsActivity extends DTActivity implements View.OnClickListener,
        TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener, FriendsRequestFragment.RequestDataListener {

    /**
     * Boolean intent extra key; when true, backing out starts the main activity before this screen
     * finishes.
     */
    public static final String START_ACTIVITY_FROM_NOTIFICATION = "START_ACTIVITY_FROM_NOTIFICATION";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    /**
     * Tab indices; they must match the order in which initViews adds tabs and fragments, requests
     * first and suggestions second.
     */
    public static final int TAB_REQUEST = 0;
    public static final int TAB_SUGGEST = 1;

    /**
     * Pager pages, index-aligned with the tabs.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private boolean mStartActivityFromNotification = false;

    public static void start(Context context) {
        start(context, TAB_REQUEST);
    }

    /**
     * initPosition goes into the "tab" extra that initViews reads, so it must be one of the two
     * tab indices.
     */
    public static void start(Context context, int initPosition) {
        Intent i = new Intent(context, NewFriendsActivity.class);
        i.putExtra("tab", initPosition);
        context.startActivity(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_new_friends);

        initViews();

        // Read only when backing out, so reading it after initViews is enough.
        mStartActivityFromNotification = getIntent().getBooleanExtra(START_ACTIVITY_FROM_NOTIFICATION, false);

        // Routes system back presses through dealBackPressed, so they get the same cleanup and
        // notification handling as the title back view.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                NewFriendsActivity.runBackPressed(NewFriendsActivity.this);
            }
        });
    }

    /**
     * 处理返回操作
     */
    public static void runBackPressed(NewFriendsActivity activity) {
        activity.dealBackPressed();
    }

    private void dealBackPressed() {
        // Runs on every exit path, before choosing where to go.
        InviteFriendMgr.getInstance().removeAddedFriendRequest();
        if(mStartActivityFromNotification) {
            // Launched from a notification: open the main activity class held in UrlConstants,
            // then close this screen.
            Intent intent = new Intent(this, UrlConstants.mainActivityClass);
            startActivity(intent);
            finish();
        } else {
            finish();
        }
    }

    private void initViews() {

        findViewById(R.id.title_back).setOnClickListener(this);

        mTabLayout = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.view_pager);

        String[] titles = {getString(R.string.contact_friends_requests), getString(R.string.contact_friends_suggestions)};
        // Listeners are attached before any tab exists, so when TabLayout auto-selects the first
        // added tab, onTabSelected already styles it.
        mTabLayout.addOnTabSelectedListener(this);
        mViewPager.addOnPageChangeListener(this);

        for (String title : titles) {
            TabLayout.Tab tab = mTabLayout.newTab();
            // Inflated with no parent, so the root layout params of the tab item layout are not
            // applied.
            View view = LayoutInflater.from(this).inflate(R.layout.new_friends_tab_item_layout, null);
            TextView titleTextView = view.findViewById(R.id.tab_title);
            titleTextView.setText(title);
            // Every tab starts unstyled; setCustomTabLayout adds the background once a tab is
            // selected.
            view.setBackground(null);
            tab.setCustomView(view);
            mTabLayout.addTab(tab);
        }

        // setListener returns the fragment, so it can be added directly; the fragment then reports
        // count changes to onRequestDataChange.
        mFragments.add(new FriendsRequestFragment().setListener(this));
        mFragments.add(new FriendsSuggestFragment());

        NewFriendsAdapter adapter = new NewFriendsAdapter(getSupportFragmentManager(), mFragments, titles);
        mViewPager.setAdapter(adapter);

        // Called only after the tabs and their custom views exist, because it looks up the badge
        // inside the requests tab's view.
        onRequestDataChange();

        int position = getIntent().getIntExtra("tab", TAB_REQUEST);

        // Selecting the requested tab fires onTabSelected, which moves the pager to the same
        // index.
        mTabLayout.getTabAt(position).select();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.title_back) {
            // Takes the back-navigation path rather than calling finish directly.
            dispatchBackPressed();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        setCustomTabLayout(tab, true);
        // Tab and pager update each other. The loop ends because reselecting the current tab only
        // fires onTabReselected, which is empty.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        setCustomTabLayout(tab, false);
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mTabLayout.getTabAt(position).select();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onRequestDataChange() {
        // Badge example: a count of 3 shows "3"; 0 or below hides the badge with GONE, so it takes
        // no space.
        int count = InviteFriendMgr.getInstance().getFriendRequestCount();

        View customView = mTabLayout.getTabAt(TAB_REQUEST).getCustomView();
        if (customView != null) {
            TextView textView = customView.findViewById(R.id.tab_badge);
            if (count > 0) {
                String request = String.valueOf(count);
                textView.setText(request);
                textView.setVisibility(View.VISIBLE);
            } else {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selected tabs get the title text color and the tab item background; unselected tabs get the
     * message text color and no background. Every tab needs a custom view, which initViews gives
     * each one.
     */
    private void setCustomTabLayout(TabLayout.Tab tab, boolean select) {
        View view = tab.getCustomView();

        TextView title = view.findViewById(R.id.tab_title);
        if (select) {
            title.setTextColor(getResources().getColor(R.color.contact_item_title_text_color));
            view.setBackgroundResource(R.drawable.new_friends_tab_item_bg);
        } else {
            title.setTextColor(getResources().getColor(R.color.contact_item_message_text_color));
            view.setBackground(null);
        }
    }
}
