/*
 * Empty talk screen with ways to start a talk: pick members, open talk settings, or tap a
 * background-mode button whose popup shows the current mode. The popup hides itself after 3
 * seconds through a Handler created in onCreate, and every manual hide cancels that pending task.
 * updateBgModeView reads the mode from TalkManager on each resume, so a change made in the
 * settings screen shows on return.
 */
package me.core.app.im.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import me.core.app.im.activity.TalkSelectMemberActivity;
import me.core.app.im.activity.TalkSettingActivity;
import me.elrania.app.im.core.R;

import app.talk.TalkManager;

import app.stats.GaTracker;

// 暂时没有对讲
public class TalkNoneChannelFragment extends Fragment implements View.OnClickListener {
    public String firstArg;
    public String secondArg;
    public ImageButton bgModeButton;
    public View bgModePopup;
    public ImageView bgModeIcon;
    public TextView bgModeText;

    /**
     * Created in onCreate with no looper argument, so it uses the main thread's looper and the
     * hide task runs on the UI thread.
     */
    public Handler handler;

    /**
     * Posted when the popup opens and removed on every other path that hides it, so an old task
     * cannot hide a later popup. For example: open at 0 s, close at 1 s, open again at 2 s.
     * Without the removal, the first task would fire at 3 s and hide the new popup after one
     * second.
     */
    public Runnable hidePopupTask = new Runnable() {
        @Override
        public void run() {
            bgModePopup.setVisibility(View.GONE);
        }
    };

    public TalkNoneChannelFragment() {
        // Required empty public constructor
    }

    public static TalkNoneChannelFragment newInstance(String param1, String param2) {
        TalkNoneChannelFragment fragment = new TalkNoneChannelFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
        handler = new Handler();

        // Sends one analytics event each time the fragment is created.
        GaTracker.getInstance().sendRoutedEvent("Talk", "empty_fragment_opened", null, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_talk_none_channel, container, false);

        View addUserView = root.findViewById(R.id.ll_add_user);
        View talkView = root.findViewById(R.id.ib_talk);
        View settingView = root.findViewById(R.id.ib_talk_setting);
        bgModeButton = root.findViewById(R.id.ib_talk_bg_mode);
        bgModePopup = root.findViewById(R.id.ll_bg_mode_pop);
        bgModeText = root.findViewById(R.id.tv_bg_mode);
        // Uses the same id as bgModeButton, so both fields point to one view, and that view is
        // given this listener twice below.
        bgModeIcon = root.findViewById(R.id.ib_talk_bg_mode);

        bgModeIcon.setOnClickListener(this);
        addUserView.setOnClickListener(this);
        talkView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        bgModeButton.setOnClickListener(this);
        bgModePopup.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBgModeView();
    }

    /**
     * Switches icon and label together so both reflect TalkManager's current background-mode
     * state.
     */
    public final void updateBgModeView() {
        if (TalkManager.getInstance().isBackgroundMode()) {
            bgModeIcon.setImageResource(R.drawable.bg_talk_bgmm);
            bgModeText.setText(R.string.talk_bg_mode_on);
        } else {
            bgModeIcon.setImageResource(R.drawable.bg_talk_bgmm_off);
            bgModeText.setText(R.string.talk_bg_mode_off);
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.ll_add_user || vId == R.id.ib_talk) {
            GaTracker.getInstance().sendRoutedEvent("Talk", "start_select_member_from_empty_fragment", null, 0L);
            // Started through the activity, so result code 1010 goes to the host activity's
            // onActivityResult rather than this fragment's.
            getActivity().startActivityForResult(new Intent(getActivity(), TalkSelectMemberActivity.class), 1010);
        } else if (vId == R.id.ib_talk_bg_mode) {
            if (bgModePopup.getVisibility() != View.VISIBLE) {
                bgModePopup.setVisibility(View.VISIBLE);
                // The popup auto-hides after 3000 ms unless a tap hides it first and cancels the
                // task.
                handler.postDelayed(hidePopupTask, 3000);
            } else {
                bgModePopup.setVisibility(View.GONE);
                handler.removeCallbacks(hidePopupTask);
            }
            return;
        } else if (vId == R.id.ib_talk_setting) {
            getActivity().startActivity(new Intent(getActivity(), TalkSettingActivity.class));
        } else if (vId == R.id.ll_bg_mode_pop) {
            bgModePopup.setVisibility(View.GONE);
            handler.removeCallbacks(hidePopupTask);
            startActivity(new Intent(getActivity(), TalkSettingActivity.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending hide so it does not run after the fragment is destroyed.
        handler.removeCallbacks(hidePopupTask);
    }
}
