package me.core.app.im.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.stats.GaTracker;
import app.talk.GroupMemberAdapter;
import app.talk.SessionMember;
import app.talk.TalkBuddyAdapter;
import app.talk.TalkListener;
import app.talk.TalkManager;
import app.talk.TalkSession;
import app.talk.VoiceUiUtil;

import me.core.app.im.activity.TalkSelectMemberActivity;
import me.core.app.im.activity.TalkSettingActivity;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.event.TalkMainMenuShowEvent;
import me.core.app.im.event.TalkMemberStateChangedEvent;
import me.core.app.im.event.TalkMissVoiceMessageLoadedEvent;
import me.core.app.im.event.TalkRefreshMemberUIEvent;
import me.core.app.im.event.TalkResetMissVoiceEvent;
import me.core.app.im.event.TalkSendVoiceFromChatEvent;
import me.core.app.im.event.TalkStopTalkingByOfflineEvent;
import me.core.app.im.event.TalkUserJoinedEvent;
import me.core.app.im.event.UserPresenceChangedEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.ptt.VoiceMessageAudioRouteSetting;
import me.core.app.im.ptt.PushToTalkManager;
import me.core.app.im.talk.TalkSoundType;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.view.HorizontalListView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTFriend;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class TalkTalkingFragment extends Fragment implements View.OnClickListener, TalkSessionListFragment.OnUpClickListener, TalkListener {

    private static final String TAG = "TalkTalkingFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public String argument1;
    public String argument2;

    public TalkFragmentListener listener;

    public View rootView;
    public View pullDownButton;
    public TalkSessionListFragment sessionListFragment;
    public View sessionListContainer;
    public View singleMemberLayout;
    public ImageView headImage;
    public TextView nameText;
    public HorizontalListView memberListView;
    public GroupMemberAdapter memberAdapter;
    public View recordsLayout;
    public ListView recordListView;
    public TalkBuddyAdapter recordAdapter;
    public View recordEmptyView;
    public View addMemberButton;
    public View beepMenu;
    public TextView beepText;
    public ImageView talkImage;
    public ImageView beepIcon;
    public View triangleView;
    public ImageView linkBrokenIcon;
    public View talkingIndicator;
    public View memberMenu;
    public View kickoutMenu;
    public View pullBackLayout;
    public boolean isTalking = false;
    public Handler handler;
    public ImageView volumeImage;
    public View microPhoneLayout;
    public View voiceUnreadLayout;
    public ImageView voicePlayIcon;
    public NumberProgressBar voiceProgressBar;
    public TextView voiceTimeText;
    public TextView listenTipText;
    public int missVoiceProgress;
    public int missVoiceTotalSeconds;
    public ImageView lightImage;
    public ImageView microImage;
    public TextView talkTimeText;
    public ContactListItemModel selectedMember;
    public long lastHideTime;
    public TextView waitJoinText;
    public int[] volumeIcons = new int[] {R.drawable.icon_talk_volume1,
            R.drawable.icon_talk_volume2,
            R.drawable.icon_talk_volume3,
            R.drawable.icon_talk_volume4,
            R.drawable.icon_talk_volume5,
            R.drawable.icon_talk_volume6,
            R.drawable.icon_talk_volume7,
            R.drawable.icon_talk_volume8,
            R.drawable.icon_talk_volume9};
    public ListView topRecordList;
    public TalkBuddyAdapter topRecordAdapter;
    public View disableView;
    public ImageView bgModeIcon;
    public View bgModePopup;
    public TextView bgModeText;
    public ImageView earModeIcon;

    /**
     * The parameters go into the arguments Bundle so they survive recreation; onCreate reads them
     * back.
     */
    public static TalkTalkingFragment newInstance(String param1, String param2) {
        TalkTalkingFragment fragment = new TalkTalkingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Resets the button UI first and then stops the talk that was started.
     */
    private void stopTalkingUi() {
        showIdleState();
        TalkManager.getInstance().stopStartedTalk();
    }

    private void updateBgModeView() {
        if (TalkManager.getInstance().isBackgroundMode()) {
            bgModeIcon.setImageResource(R.drawable.bg_talk_bgmm);
            bgModeText.setText(R.string.talk_bg_mode_on);
        } else {
            bgModeIcon.setImageResource(R.drawable.bg_talk_bgmm_off);
            bgModeText.setText(R.string.talk_bg_mode_off);
        }
    }

    public Runnable hideBgModeRunnable = new Runnable() {
        @Override
        public void run() {
            bgModePopup.setVisibility(View.GONE);
        }
    };

    public interface TalkFragmentListener {
    }

    public void setListener(TalkFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString(ARG_PARAM1);
            argument2 = getArguments().getString(ARG_PARAM2);
        }
        // Created in onCreate on the main thread, so the runnables it posts touch views on that
        // thread.
        handler = new Handler();
        GaTracker.getInstance().sendRoutedEvent("Talk", "talking_fragment_opened", null, 0l);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_talk_talking, container, false);
        sessionListContainer = rootView.findViewById(R.id.container);
        pullDownButton = rootView.findViewById(R.id.iv_pull_down);
        pullDownButton.setOnClickListener(this);
        addMemberButton = rootView.findViewById(R.id.ib_add_member);
        addMemberButton.setOnClickListener(this);
        rootView.findViewById(R.id.ll_menu_chat).setOnClickListener(this);
        beepMenu = rootView.findViewById(R.id.ll_menu_beep);
        beepMenu.setOnClickListener(this);
        kickoutMenu = rootView.findViewById(R.id.ll_menu_kickout);
        kickoutMenu.setOnClickListener(this);
        talkImage = (ImageView) rootView.findViewById(R.id.iv_talk);
        volumeImage = (ImageView) rootView.findViewById(R.id.iv_talk_volume);
        lightImage = (ImageView) rootView.findViewById(R.id.iv_light);
        microPhoneLayout = rootView.findViewById(R.id.ll_micro_phone);
        microImage = (ImageView) rootView.findViewById(R.id.iv_talk_micro);
        talkTimeText = (TextView) rootView.findViewById(R.id.tv_talk_time);
        waitJoinText = (TextView) rootView.findViewById(R.id.tv_wait_join);
        bgModeIcon = (ImageView) rootView.findViewById(R.id.ib_talk_bg_mode);
        bgModePopup = rootView.findViewById(R.id.ll_bg_mode_pop);
        bgModeText = (TextView) rootView.findViewById(R.id.tv_bg_mode);
        earModeIcon = (ImageView) rootView.findViewById(R.id.ib_talk_ear);
        beepIcon = (ImageView) rootView.findViewById(R.id.iv_send_beep);
        beepText = (TextView) rootView.findViewById(R.id.tv_send_beep);
        memberMenu = rootView.findViewById(R.id.ll_member_menu);
        initRecordsView(rootView);
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            initMemberView(rootView);
            if (session.isGroup() && !DtAppInfo.getInstance().getUserIdValue().equals(session.getOwnerId())) {
                waitJoinText.setVisibility(View.GONE);
            }

            // Rebuilds the speaking UI when the view is recreated during a push-to-talk that
            // belongs to this session. The talk id is compared with the current user id as text.
            // This also sets isTalking, so the next press on the talk button stops the talk
            // instead of starting another.
            if (PushToTalkManager.getInstance().isTalking()
                    && TalkManager.getInstance().getCurrentSession().getTalkId().equals(String.valueOf(PushToTalkManager.getInstance().getCurrentUserIdLong()))) {
                faceSpeakingState();
            }
        }

        // Returns false so touches still reach child views; ACTION_DOWN anywhere closes the member
        // menu.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideMemberMenu();
                }
                return false;
            }
        });

        bgModeIcon.setOnClickListener(this);
        bgModePopup.setOnClickListener(this);
        earModeIcon.setOnClickListener(this);
        updateBgModeView();
        TalkManager.getInstance().setTalkListener(this);
        EventBus.getDefault().register(this);
        // Touch on the talk button toggles rather than holds. ACTION_DOWN stops an ongoing talk,
        // otherwise it starts one and posts the long-press tip for 5000 ms. Only that starting
        // ACTION_DOWN returns true, which keeps the rest of the gesture coming to this listener so
        // ACTION_UP can cancel the tip. The tip therefore shows only if the finger stays down a
        // full 5 s.
        talkImage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isTalking) {
                        stopTalkingUi();
                    } else {
                        startSpeaking();

                        handler.postDelayed(longPressTipRunnable, 5000);
                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(longPressTipRunnable);
                }
                return false;
            }
        });
        // Beep starts enabled only when nobody is speaking and no push-to-talk is in progress.
        setBeepEnabled(!TalkManager.getInstance().hasActiveSpeakers() && !TalkManager.getInstance().isInPttTalk());
        // With no cached missed messages a load is requested. The layout then appears from
        // handleTalkMissVoiceMessageLoadedEvent, and only if that event finds a non-empty list.
        ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissVoiceMessages();
        if (list == null || list.isEmpty()) {
            TalkManager.getInstance().loadMissVoiceMessages();
        } else {
            // show miss voice layout
            showMissVoiceLayout(list);
        }
        return rootView;
    }

    /**
     * Undoes what onCreateView registered, so TalkManager callbacks and EventBus events reach this
     * fragment only while its view exists. The selection flag lives on the shared contact model,
     * so it is cleared here or a recreated view would start with a member highlighted.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        TalkManager.getInstance().setTalkListener(null);
        if (memberAdapter != null) {
            memberAdapter.recycleBitmap();
        }
        if (selectedMember != null) {
            selectedMember.isSelected = false;
        }
        TalkManager.getInstance().stopMissVoicePlayer();
    }

    /**
     * Restores the speaking indicators that onStop may have hidden. setTalkActive(true) and
     * resumeMissVoiceList run only when talk was inactive, not on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (memberAdapter != null) {
            memberAdapter.setShowSpeaking(true);
            memberAdapter.notifyObservers();
        }
        updateBgModeView();
        updateEarMode();
        if (!TalkManager.getInstance().isTalkActive()) {
            TalkManager.getInstance().setTalkActive(true);
            resumeMissVoiceList();
        }
    }

    /**
     * Speaking indicators are hidden only while someone is speaking. The pending popup hide is
     * removed so it does not fire after the fragment stops.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (TalkManager.getInstance().hasActiveSpeakers()) {
            if (memberAdapter != null) {
                memberAdapter.setShowSpeaking(false);
                memberAdapter.notifyObservers();
            }
        }
        handler.removeCallbacks(hideBgModeRunnable);
    }

    public final void initRecordsView(View rootView) {
        recordsLayout = rootView.findViewById(R.id.rl_records);
        recordListView = (ListView) rootView.findViewById(R.id.record_listview);
        recordEmptyView = rootView.findViewById(R.id.tv_record_empty);
        pullBackLayout = rootView.findViewById(R.id.ll_pull_back);
        recordAdapter = new TalkBuddyAdapter(getActivity());
        // The states may be null. The empty view stays visible for null or empty states.
        ArrayList states = TalkManager.getInstance().getCurrentTalkStates();
        if (states != null && !states.isEmpty()) {
            recordEmptyView.setVisibility(View.GONE);
        }
        recordAdapter.setRecords(states);
        recordListView.setAdapter(recordAdapter);
        pullBackLayout.setOnClickListener(this);
    }

    /**
     * Requires a current session; the caller checks for null. A one-to-one session shows the
     * single member layout, and a group shows the horizontal member list.
     */
    public final void initMemberView(View rootView) {
        topRecordList = (ListView) rootView.findViewById(R.id.top_record_list);
        singleMemberLayout = rootView.findViewById(R.id.ll_single_member);
        memberListView = (HorizontalListView) rootView.findViewById(R.id.listview);
        final TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (!session.isGroup()) {
            singleMemberLayout.setVisibility(View.VISIBLE);
            memberListView.setVisibility(View.GONE);
            headImage = (ImageView) rootView.findViewById(R.id.iv_head);
            nameText = (TextView) rootView.findViewById(R.id.tv_name);
            triangleView = rootView.findViewById(R.id.v_triangle);
            disableView = rootView.findViewById(R.id.v_disable);
            linkBrokenIcon = (ImageView) rootView.findViewById(R.id.iv_link_broken);
            talkingIndicator = rootView.findViewById(R.id.v_talking);
            // In a one-to-one session the talk id is parsed as the peer's user id. A non-numeric
            // id throws NumberFormatException.
            ContactListItemModel item = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(session.getTalkId()));
            if (item != null) {
                HeadImgMgr.getInstance().displayContactHead(item.getContactId(), item.getUserId(), item.getSocialID(), item.getPhotoUrl(), headImage);
                nameText.setText(item.getContactNameForUI());
            } else {
                long userId = Long.parseLong(session.getTalkId());
                HeadImgMgr.getInstance().displayHeadFile(userId, HeadImgMgr.HeaderType.Elrania, headImage, session.getDisplayName());
                nameText.setText(session.getDisplayName());
            }
            ArrayList<SessionMember> members = TalkManager.getInstance().getCurrentSession().getMembers();
            if (members == null || members.isEmpty()) {
                nameText.setEnabled(false);
                disableView.setVisibility(View.VISIBLE);
            } else {
                // Only the first member's state is read. State 0 disables the name, state 1 shows
                // the member online, and any other value leaves the layout as inflated.
                SessionMember sessionMember = members.get(0);
                if (sessionMember.getState() == 0) {
                    nameText.setEnabled(false);
                    disableView.setVisibility(View.VISIBLE);
                } else if (sessionMember.getState() == 1) {
                    updateSingleMemberOnline();
                }
            }
            if (TalkManager.getInstance().hasActiveSpeakers()) {
                showVoicePlayingState();
            }
            // The decoded source bitmap is recycled once converted. Only the converted bitmap is
            // set on the view.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_talk_broken_link);
            linkBrokenIcon.setImageBitmap(HeadImgMgr.getInstance().convertToCircleImage(bitmap));
            bitmap.recycle();
            setupGestureDetector(singleMemberLayout);
            // Clickable is needed because the gesture listener's onDown returns false. A clickable
            // view still consumes ACTION_DOWN in its own onTouchEvent, so the later move and up
            // events arrive and taps and flings get detected.
            singleMemberLayout.setClickable(true);
            updateLinkBroken();
            updateMemberLeftState(session.getTalkId());
        } else {
            singleMemberLayout.setVisibility(View.GONE);
            memberListView.setVisibility(View.VISIBLE);
            ArrayList<ContactListItemModel> memberList = null;
            // The adapter is created only for a non-empty member list; an empty list switches to
            // the top record list instead. A null group model leaves memberAdapter null, and later
            // group paths that guard on memberAdapter then do nothing.
            GroupModel groupModel = TalkManager.getInstance().getGroupModel(session.getSessionId());
            if (groupModel != null) {
                memberList = groupModel.getSubUserList();
                if (memberList != null && !memberList.isEmpty()) {
                    memberAdapter = new GroupMemberAdapter(getActivity(), memberList);
                    memberListView.setAdapter(memberAdapter);
                    memberListView.setOnItemClickListener(memberItemClickListener);
                } else {
                    refreshTopRecordList();
                }
            }
            // Only the session owner gets the swipe gesture on the list and the add button. Others
            // see kickout disabled and dimmed to alpha 120 of 255.
            if (session.getOwnerId().equals(DtAppInfo.getInstance().getUserIdValue())) {
                setupGestureDetector(memberListView);
                addMemberButton.setVisibility(View.VISIBLE);
            } else {
                addMemberButton.setVisibility(View.GONE);
                kickoutMenu.setEnabled(false);
                ImageView kickoutImage = (ImageView) rootView.findViewById(R.id.iv_kickout);
                TextView kickoutText = (TextView) rootView.findViewById(R.id.tv_kickout);
                kickoutText.setTextColor(getResources().getColor(R.color.gray));
                kickoutImage.getDrawable().setAlpha(120);
            }
            // This lookup uses the talk id, not the group id. More than one user in that group
            // hides the wait text. Otherwise the text shows only when the member list is
            // non-empty.
            GroupModel groupModel1 = TalkManager.getInstance().getGroupModel(session.getSessionId());
            if (groupModel1 != null && groupModel1.getGroupUserCount() > 1) {
                waitJoinText.setVisibility(View.GONE);
            } else {
                if (memberList != null && !memberList.isEmpty()) {
                    waitJoinText.setVisibility(View.VISIBLE);
                } else {
                    waitJoinText.setVisibility(View.GONE);
                }
            }
        }
    }

    public Runnable longPressTipRunnable = new Runnable() {
        @Override
        public void run() {
            Toast toast = Toast.makeText(getActivity(), R.string.talk_talk_btn_long_press_tip, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP, 0, 10);
            toast.show();
        }
    };

    /**
     * A ViewStub can be inflated only once, so callers inflate only while voiceUnreadLayout is
     * still null.
     */
    public final void inflateVoiceUnreadLayout() {
        ViewStub stub = (ViewStub)rootView.findViewById(R.id.voice_unread_layout);
        voiceUnreadLayout = stub.inflate();
        voicePlayIcon = (ImageView)voiceUnreadLayout.findViewById(R.id.iv_voice_play);
        View voiceCancelButton = voiceUnreadLayout.findViewById(R.id.ib_voice_cancel);
        voiceProgressBar = (NumberProgressBar)voiceUnreadLayout.findViewById(R.id.progress);
        listenTipText = (TextView)voiceUnreadLayout.findViewById(R.id.tv_listen_tip);
        voiceTimeText = (TextView)voiceUnreadLayout.findViewById(R.id.tv_voice_time);
        voicePlayIcon.setOnClickListener(this);
        voiceCancelButton.setOnClickListener(this);
    }

    /**
     * Replaces the view's touch listener with one that feeds every event to the detector and
     * returns its result. When the detector returns false, the view's own onTouchEvent still runs.
     */
    public final void setupGestureDetector(View view) {
        final GestureDetector gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent event) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // A visible single member layout means a one-to-one session, where a tap toggles
                // the menu. In a group a tap only closes an open menu.
                if (singleMemberLayout.getVisibility() != View.GONE) {
                    if (triangleView.getVisibility() == View.GONE) {
                        showMemberMenu();
                    } else {
                        hideMemberMenu();
                    }
                } else {
                    if (memberMenu.getVisibility() == View.VISIBLE) {
                        hideMemberMenu();
                    }
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent event, MotionEvent event1, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent event) {

            }

            @Override
            public boolean onFling(MotionEvent event, MotionEvent event1, float velocityX, float velocityY) {
                if (recordsLayout.getVisibility() != View.VISIBLE) {
                    // A downward fling opens the records panel only if the panel is not already
                    // showing and the end Y exceeds the start Y by more than 25 px. For example,
                    // down at y=100 and up at y=140 gives 40 > 25, so the panel opens. Upward or
                    // shorter flings are ignored.
                    if (event1.getY() - event.getY() > 25) {
                        // drop down
                        showRecordsPanel();
                        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
                            triangleView.setVisibility(View.GONE);
                        } else {
                            ContactListItemModel selected = selectedMember;
                            if (selected != null) {
                                selected.isSelected = false;
                                memberAdapter.notifyObservers();
                            }
                        }

                        memberMenu.setVisibility(View.GONE);
                        pullDownButton.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Tapping the selected member deselects it and closes the menu, and hideMemberMenu also clears
     * selectedMember. Tapping another member selects it, shows the menu and clears the previous
     * member's flag, so at most one member stays flagged.
     */
    public AdapterView.OnItemClickListener memberItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ContactListItemModel item = (ContactListItemModel) memberAdapter.getItem(position);
            if (item == null) {
                return;
            }
            if (item.isSelected) {
                item.isSelected = false;
                hideMemberMenu();
            } else {
                item.isSelected = true;
                showMemberMenu();
                ContactListItemModel oldSelected = selectedMember;
                if (oldSelected != null) {
                    oldSelected.isSelected = false;
                }
                selectedMember = item;
            }

        }
    };

    /**
     * Sums the missed message durations in ms and integer-divides to whole seconds. For example,
     * 2500 + 1800 = 4300 ms gives 4 s, and the fraction is dropped. The bar's max and
     * missVoiceTotalSeconds are both that total. If a message is already playing, progress becomes
     * total minus that message's remaining seconds: total 4 and 1500 ms remaining gives 4 - 1 = 3,
     * and the time shows 1 s.
     */
    public final void showMissVoiceLayout(ArrayList<DtVoiceMessage> list) {
        if (voiceUnreadLayout == null) {
            inflateVoiceUnreadLayout();
        }
        listenTipText.setText(Html.fromHtml(getString(R.string.talk_unread_replay, list.size())));
        voiceProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        int duration = 0;
        for (DtVoiceMessage m : list) {
            duration += m.getDuration();
        }
        int seconds = (int)(duration/1000);
        TZLog.d(TAG, "showVoiceMsgMissLayout duration: " + seconds);
        voiceProgressBar.setMax(seconds);
        voiceUnreadLayout.setVisibility(View.VISIBLE);
        missVoiceProgress = 0;
        missVoiceTotalSeconds = seconds;
        DtVoiceMessage currentMsg = TalkManager.getInstance().getCurrentMissVoiceMessage();
        if (currentMsg != null) {
            voiceProgressBar.setProgress((missVoiceTotalSeconds - currentMsg.getRemainPlayingTime()/1000));
            missVoiceProgress = voiceProgressBar.getProgress();
            voiceTimeText.setText(VoiceUiUtil.formatVoiceDuration(missVoiceTotalSeconds - voiceProgressBar.getProgress()));
        } else {
            voiceTimeText.setText(VoiceUiUtil.formatVoiceDuration(seconds));
        }
    }

    /**
     * Does nothing without a session. A group hides the records with animation, while a one-to-one
     * session hides them directly and also hides the pull-down button.
     */
    public final void showMemberMenu() {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            if (session.isGroup()) {
                memberMenu.setVisibility(View.VISIBLE);
                sessionListContainer.setVisibility(View.GONE);
                hideRecordsPanel();
                memberAdapter.notifyObservers();
            } else {
                triangleView.setVisibility(View.VISIBLE);
                memberMenu.setVisibility(View.VISIBLE);
                pullDownButton.setVisibility(View.GONE);
                recordsLayout.setVisibility(View.GONE);
                sessionListContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing unless the menu is visible. For a group both the flag and selectedMember are
     * cleared; for a one-to-one session only the triangle is hidden.
     */
    public final void hideMemberMenu() {
        if (memberMenu.getVisibility() == View.VISIBLE) {
            memberMenu.setVisibility(View.GONE);
            pullDownButton.setVisibility(View.VISIBLE);
            if (TalkManager.getInstance().getCurrentSession().isGroup()) {
                ContactListItemModel selected = selectedMember;
                if (selected != null) {
                    selected.isSelected = false;
                    selectedMember = null;
                }
                memberAdapter.notifyObservers();
            } else {
                triangleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows the session list, not the voice layout, and only when pending sessions exist.
     */
    public final void resumeMissVoiceList() {
        ArrayList list = TalkManager.getInstance().getPendingSessions();
        if (list != null && !list.isEmpty()) {
            showSessionList(true);
            TalkManager.getInstance().setTalkActive(true);
        }
    }

    public final void showRecordsPanel() {
        recordAdapter.setRecords(TalkManager.getInstance().getCurrentTalkStates());
        recordAdapter.notifyDataSetChanged();
        // The empty view is only hidden here, never shown again.
        if (recordAdapter.getCount() > 0) {
            recordEmptyView.setVisibility(View.GONE);
        }
        recordsLayout.setVisibility(View.VISIBLE);
        recordsLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_in));
    }

    /**
     * A negative duration shows the preparing text instead of a time. Beep is disabled while
     * speaking and re-enabled by showIdleState.
     */
    public final void faceSpeakingState() {
        isTalking = true;
        talkImage.setImageResource(R.drawable.icon_talk_speaking_bg);
        microImage.setVisibility(View.GONE);
        microPhoneLayout.setVisibility(View.VISIBLE);
        volumeImage.setVisibility(View.VISIBLE);
        lightImage.setVisibility(View.VISIBLE);
        int duration = PushToTalkManager.getInstance().getCurrentDuration();
        if (duration < 0) {
            talkTimeText.setText(R.string.messages_chat_voice_preparing);
        } else {
            String str = DtUtil.secondsToCallTimeFormat(duration);
            talkTimeText.setText(str);
        }
        setBeepEnabled(false);
    }

    /**
     * The child fragment is created and added once and reused afterwards. The flag is true when
     * shown from resumeMissVoiceList and false from the pull-down button.
     */
    public final void showSessionList(boolean flag) {
        if (sessionListFragment == null) {
            sessionListFragment = TalkSessionListFragment.newInstance("talking", "");
            getChildFragmentManager().beginTransaction().add(R.id.container, sessionListFragment).commit();
            sessionListFragment.setUpClickListener(this);
        }
        sessionListFragment.applyFlag(flag);
        sessionListContainer.setVisibility(View.VISIBLE);
        sessionListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_in));
    }

    public final void refreshTopRecordList() {
        singleMemberLayout.setVisibility(View.GONE);
        memberListView.setVisibility(View.GONE);
        topRecordList.setVisibility(View.VISIBLE);
        if (topRecordAdapter == null) {
            topRecordAdapter = new TalkBuddyAdapter(getActivity());
            topRecordAdapter.setRecords(TalkManager.getInstance().getCurrentTalkStates());
            topRecordAdapter.setBackgroundColor(getResources().getColor(R.color.transparent));
            topRecordList.setAdapter(topRecordAdapter);
        } else {
            topRecordAdapter.setRecords(TalkManager.getInstance().getCurrentTalkStates());
            topRecordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a volume level to one of the nine icons. Volume 2 to 9 use index volume - 1. Volume 0,
     * 1 and any negative value all show the first icon. The highest value that has an icon is 9,
     * at index 8.
     */
    public final void setVolumeIcon(int volume) {
        TZLog.d(TAG, "showVolumeAnim volume = " + volume);

        volumeImage.setVisibility(View.VISIBLE);
        if (volume == 0) {
            volumeImage.setImageDrawable(getResources().getDrawable(volumeIcons[volume]));
        } else {
            int i = volume -1;
            if (i < 0) {
                i = 0;
            }
            volumeImage.setImageDrawable(getResources().getDrawable(volumeIcons[i]));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_pull_down) {
            showSessionList(false);
        } else if (v.getId() == R.id.ib_add_member) {
            if (ToolsForConnect.CheckNetworkStatusForLogined(getActivity())) {
                GaTracker.getInstance().sendRoutedEvent("Talk", "start_select_member_from_talking_fragment", null, 0l);
                // Started through the activity, so the result for request code 1010 goes to the
                // activity's onActivityResult, not to this fragment.
                getActivity().startActivityForResult(new Intent(getActivity(), TalkSelectMemberActivity.class), 1010);
            }
        } else if (v.getId() == R.id.ll_menu_chat) {
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            String id = null;
            if (session.isGroup()) {
                ContactListItemModel selected = selectedMember;
                if (selected != null) {
                    id = String.valueOf(selected.getUserId());
                }
            } else {
                id = session.getTalkId();
            }
            ChatMgr.getInstance().startChat(id, getActivity());
            hideMemberMenu();
        } else if (v.getId() == R.id.ll_menu_beep) {
            if (ToolsForConnect.CheckNetworkStatusForLogined(getActivity())) {
                TalkSession session = TalkManager.getInstance().getCurrentSession();
                if (!session.isGroup()) {
                    // In a one-to-one session the peer's talk id is passed both as the session and
                    // as the target.
                    TalkManager.getInstance().sendBeepMessage(session.getTalkId(), session.getTalkId(), false);
                } else {
                    if (selectedMember != null) {
                        TalkManager.getInstance().sendBeepMessage(session.getGroupId(), String.valueOf(selectedMember.getUserId()), false);
                    }
                }

            }
        } else if (v.getId() == R.id.ll_menu_kickout) {
            // The selected group member is kicked by user id. With no selection the current
            // session's talk id is kicked, and the top record list is shown.
            if (selectedMember != null) {
                TalkManager.getInstance().kickOutMember(String.valueOf(selectedMember.getUserId()));
                selectedMember.isSelected = false;
                selectedMember = null;
            } else {
                TalkManager.getInstance().kickOutMember(TalkManager.getInstance().getCurrentSession().getTalkId());
                refreshTopRecordList();
            }
            hideMemberMenu();
        } else if (v.getId() == R.id.ll_pull_back) {
            hideRecordsPanel();
        } else if (v.getId() == R.id.ib_talk_bg_mode) {
            // The popup auto-hides 3000 ms after it opens. Closing it by hand removes the pending
            // runnable, so an old timer cannot cut short a popup that is reopened within those 3
            // s.
            if (bgModePopup.getVisibility() != View.VISIBLE) {
                bgModePopup.setVisibility(View.VISIBLE);
                handler.postDelayed(hideBgModeRunnable, 3000);
            } else {
                bgModePopup.setVisibility(View.GONE);
                handler.removeCallbacks(hideBgModeRunnable);
            }
        } else if (v.getId() == R.id.ll_bg_mode_pop) {
            bgModePopup.setVisibility(View.GONE);
            handler.removeCallbacks(hideBgModeRunnable);
            startActivity(new Intent(getActivity(), TalkSettingActivity.class));
        } else if (v.getId() == R.id.ib_talk_ear) {
            toggleEarMode();
        } else if (v.getId() == R.id.iv_voice_play) {
            // The icon shows the action the next tap will take.
            if (TalkManager.getInstance().isMissVoicePlaying()) {
                TalkManager.getInstance().pauseMissVoice();
                voicePlayIcon.setImageResource(R.drawable.talk_invitaion_voice_play_bg);
            } else {
                TalkManager.getInstance().playNextMissVoiceMessage();
                voicePlayIcon.setImageResource(R.drawable.talk_invitaion_voice_pause_bg);
            }
        } else if (v.getId() == R.id.ib_voice_cancel) {
            voiceUnreadLayout.setVisibility(View.GONE);
            TalkManager.getInstance().clearMissVoiceMessages();
        }
    }

    public final boolean hasOnlineMembers() {
        if (!TalkManager.getInstance().hasJoinedBuddy()) {
            DialogUtil.showTalkNoOneInTalkDialog(getActivity());
            return false;
        }
        return true;
    }

    /**
     * Network and online checks come first; either one failing leaves the UI idle. The UI switches
     * before startTalking so the button responds at once, and the timing logs measure each stage.
     */
    public final void startSpeaking() {
        long startTime = System.currentTimeMillis();
        if (ToolsForConnect.CheckNetworkStatusForLogined(getActivity())) {
            if (!hasOnlineMembers()) {
                return;
            }
            TZLog.d(TAG, "check connection time: " + (System.currentTimeMillis() - startTime));
            faceSpeakingState();
            AnimationDrawable frameAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_talk_volume);
            volumeImage.setImageDrawable(frameAnimation);
            frameAnimation.start();
            // The start animation is hidden after 1000 ms. onVolumeUpdate makes the image visible
            // again through setVolumeIcon.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumeImage.setVisibility(View.GONE);
                }
            }, 1000);
            TZLog.d(TAG, "startSpeaking update view time: " + (System.currentTimeMillis() - startTime));
            TalkManager.getInstance().startTalking();
            TZLog.d(TAG, "startSpeaking use time: " + (System.currentTimeMillis() - startTime));
        }
    }

    public final void refreshRecordList() {
        recordEmptyView.setVisibility(View.GONE);
        recordAdapter.setRecords(TalkManager.getInstance().getCurrentTalkStates());
        recordAdapter.notifyDataSetChanged();
    }

    public final void hideRecordsPanel() {
        recordsLayout.setVisibility(View.GONE);
        recordsLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up_out));
    }

    @Override
    public void onUpClick() {
        // Debounces hiding by 1000 ms. A click at t=0 hides the list, and a second click at t=600
        // ms is ignored, so the out-animation is not restarted.
        if (System.currentTimeMillis() - lastHideTime > 1000) {
            lastHideTime = System.currentTimeMillis();
            sessionListContainer.setVisibility(View.GONE);
            sessionListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_up_out));
        }
    }

    // stop talking, show idle UI
    public final void showIdleState() {
        isTalking = false;
        talkImage.setImageResource(R.drawable.icon_talk_talking_bg);
        microImage.setVisibility(View.VISIBLE);
        microPhoneLayout.setVisibility(View.GONE);
        volumeImage.setVisibility(View.GONE);
        lightImage.setVisibility(View.GONE);
        setBeepEnabled(true);
    }

    public final void showVoicePlayingState() {
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            if (nameText != null && talkingIndicator != null) {
                nameText.setTextColor(getResources().getColor(R.color.orange));
                talkingIndicator.setVisibility(View.VISIBLE);
            }
        } else {
            if (memberAdapter != null) {
                TalkSession session = TalkManager.getInstance().getCurrentSession();
                GroupModel groupModel = TalkManager.getInstance().getGroupModel(session.getSessionId());
                memberAdapter.refreshMembers(groupModel.getSubUserList());
                memberAdapter.notifyObservers();
            }
        }
    }

    public final void updateSingleMemberOnline() {
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            headImage.setEnabled(true);
            nameText.setTextColor(getResources().getColor(R.color.keypad_blue_light));
            ContactListItemModel item = ContactDataManager.getInstance().getContactByUserId(Long.parseLong(TalkManager.getInstance().getCurrentSession().getTalkId()));
            if (item != null) {
                nameText.setText(item.getContactNameForUI());
            } else {
                nameText.setText(TalkManager.getInstance().getCurrentSession().getDisplayName());
            }
            waitJoinText.setVisibility(View.GONE);
            disableView.setVisibility(View.GONE);
            singleMemberLayout.setVisibility(View.VISIBLE);
            topRecordList.setVisibility(View.GONE);
        }
    }

    /**
     * Applies only to one-to-one sessions. State 2 marks the peer as left and appends the left
     * text to the shown name. States 3 and 4 switch to the top record list.
     */
    public final void updateMemberLeftState(String talkSessionId) {
        SessionMember member = TalkManager.getInstance().findBuddy(TalkManager.getInstance().getCurrentSession(), talkSessionId);
        if (member != null && !TalkManager.getInstance().getCurrentSession().isGroup()) {
            if (member.getState() == 2) {
                waitJoinText.setVisibility(View.VISIBLE);
                waitJoinText.setText(R.string.talk_user_leave);
                disableView.setVisibility(View.VISIBLE);
                nameText.setText(nameText.getText().toString().trim() + getString(R.string.talk_left));
                nameText.setTextColor(getResources().getColor(R.color.gray));
            } else {
                if (member.getState() == 3
                        || member.getState() == 4) {
                    refreshTopRecordList();
                    waitJoinText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The peer counts as locally online when the first member's state is 1. The icon shows when
     * that holds and the friend's presence status is 0 or 1. An unknown friend leaves the icon
     * unchanged.
     */
    public final void updateLinkBroken() {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session.isGroup()) {
            memberAdapter.notifyObservers();
        } else {
            ArrayList<SessionMember> members = session.getMembers();
            boolean localOnline = members != null
                    && !members.isEmpty()
                    && members.get(0).getState() == 1;
            DTFriend dtFriend = ContactDataManager.getInstance().getFriendById(Long.parseLong(session.getTalkId()));
            if (dtFriend != null) {
                if ((dtFriend.presenceStatus == 1
                        || dtFriend.presenceStatus == 0)
                        && localOnline) {
                    linkBrokenIcon.setVisibility(View.VISIBLE);
                } else {
                    linkBrokenIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onVoicePlayerStarted(String talkSessionId, String buddyId) {
        showVoicePlayingState();
        setBeepEnabled(false);
    }

    @Override
    public void onTalkStopped() {
        showIdleState();
        TalkManager.getInstance().playTalkSound(TalkSoundType.TALK_SOUND_TALK_STOP);
    }

    @Override
    public void onTimeUpdate(int time) {
        TZLog.d(TAG, "onTimeUpdate time: " + time);
        String timeStr = DtUtil.secondsToCallTimeFormat(time);
        talkTimeText.setText(timeStr);
    }

    @Override
    public void onVolumeUpdate(int volume) {
        TZLog.d(TAG, "onVolumeUpdate volume: " + volume);
        if (!TalkManager.getInstance().isMissVoicePlaying()) {
            setVolumeIcon(volume);
        }
    }

    /**
     * While missed voice plays and the update comes from the current message's sender, only the
     * remaining count is refreshed, and the layout is hidden once the list is empty. Every other
     * update refreshes the member UI. Beep is re-enabled in every case.
     */
    @Override
    public void onSpeakerUpdated(String userId) {
        if (TalkManager.getInstance().isMissVoicePlaying()) {
            if (userId.equals(TalkManager.getInstance().getCurrentMissVoiceMessage().getSenderId())) {
                ArrayList<DtVoiceMessage> messages = TalkManager.getInstance().getMissVoiceMessages();
                if (!messages.isEmpty()) {
                    listenTipText.setText(Html.fromHtml(getString(R.string.talk_unread_replay, messages.size())));
                } else {
                    voiceUnreadLayout.setVisibility(View.GONE);
                }
            } else {
                refreshMemberUi();
            }
        } else {
            refreshMemberUi();
        }
        setBeepEnabled(true);
    }

    /**
     * Counts only callbacks for the message now playing, matched by both id and sender. Each one
     * adds 1 to the progress, so the bar advances in the same unit as missVoiceTotalSeconds. The
     * remaining time is clamped at 0: total 4 and progress 5 shows 0, not -1.
     */
    @Override
    public void onMissVoicePlayed(int resultCode, String msgId, String senderId) {
        if (TalkManager.getInstance().isMissVoicePlaying()) {
            DTMessage message = TalkManager.getInstance().getCurrentMissVoiceMessage();
            if (msgId.equals(message.getMsgId())) {
                if (senderId.equals(message.getSenderId())) {
                    ++missVoiceProgress;
                    voiceProgressBar.setProgress(missVoiceProgress);
                    int duration = missVoiceTotalSeconds - missVoiceProgress;
                    if (duration < 0) {
                        duration = 0;
                    }
                    voiceTimeText.setText(VoiceUiUtil.formatVoiceDuration(duration));
                }
            }
        }
    }

    public final void refreshMemberUi() {
        if (!TalkManager.getInstance().getCurrentSession().isGroup()) {
            if (nameText != null) {
                nameText.setTextColor(getResources().getColor(R.color.keypad_blue_light));
                talkingIndicator.setVisibility(View.GONE);
            }
        } else {
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            if (memberAdapter != null) {
                memberAdapter.refreshMembers(TalkManager.getInstance().getGroupModel(session.getSessionId()).getSubUserList());
                memberAdapter.notifyObservers();
            }
        }
    }

    /**
     * An alpha of 255 is fully opaque and 120 is the dimmed look, the same value used for the
     * disabled kickout icon.
     */
    public final void setBeepEnabled(boolean enabled) {
        beepMenu.setEnabled(enabled);
        if (enabled) {
            beepText.setTextColor(getResources().getColor(R.color.white));
            beepIcon.getDrawable().setAlpha(255);
        } else {
            beepText.setTextColor(getResources().getColor(R.color.gray));
            beepIcon.getDrawable().setAlpha(120);
        }
    }

    /**
     * The ear-mode icon reads "off" when the route is SPEAKER and "on" for any other route.
     */
    public final void updateEarMode() {
        VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
        TZLog.d(TAG, String.format("updateEarMode audio route(%s)", route.toString()));
        if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
            earModeIcon.setImageResource(R.drawable.bg_talk_ear_mode_off);
        } else {
            earModeIcon.setImageResource(R.drawable.bg_talk_ear_mode_on);
        }
    }

    /**
     * The speaker is switched to match the new route before the route is stored, and then the icon
     * is refreshed. Routes other than SPEAKER and EARPHONE only refresh the icon.
     */
    public final void toggleEarMode() {
        VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute route = VoiceMessageAudioRouteSetting.getInstance().getAudioRoute();
        TZLog.d(TAG, String.format("changeEarMode audio route(%s)", route.toString()));
        if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER) {
            if (DTAudioUtility.isSpeakerOpened()) {
                TZLog.i(TAG, "changeEarMode closeSpeaker");
                DTAudioUtility.closeSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE);
            Toast.makeText(getActivity(), R.string.talk_toast_ear_mode_on, Toast.LENGTH_SHORT).show();
        } else if (route == VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.EARPHONE) {
            if (!DTAudioUtility.isSpeakerOpened()) {
                TZLog.i(TAG, "changeEarMode openSpeaker");
                DTAudioUtility.openSpeaker();
            }
            VoiceMessageAudioRouteSetting.getInstance().setAudioRoute(VoiceMessageAudioRouteSetting.VoiceMessageAudioRoute.SPEAKER);
            Toast.makeText(getActivity(), R.string.talk_toast_ear_mode_off, Toast.LENGTH_SHORT).show();
        }
        updateEarMode();
    }

    // Begin EventBus Subscriber.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkMainMenuShowEvent(TalkMainMenuShowEvent e) {
        hideMemberMenu();
    }

    /**
     * The left state updates only for events of the current session, but the record list refreshes
     * for any event while a session exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkMemberStateChangedEvent(TalkMemberStateChangedEvent e) {
        TalkSession oldSession = TalkManager.getInstance().getCurrentSession();
        if (oldSession != null) {
            if (oldSession.getTalkId().equals(e.getTalkSessionId())) {
                updateMemberLeftState(e.getUserId());
            }
            refreshRecordList();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkMissVoiceMessageLoadedEvent(TalkMissVoiceMessageLoadedEvent e) {
        ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissVoiceMessages();
        if (list != null && !list.isEmpty()) {
            TZLog.d(TAG, "on miss voice messages loaded event, message size: " + list.size());
            showMissVoiceLayout(list);
        }
    }

    /**
     * Acts only when a group adapter exists. A non-empty list hides the wait text and the top
     * record list. An empty list shows the top record list, but only to the owner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkRefreshMemberUIEvent(TalkRefreshMemberUIEvent e) {
        if (memberAdapter != null) {
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            GroupModel groupModel = TalkManager.getInstance().getGroupModel(session.getSessionId());
            if (groupModel != null) {
                ArrayList<ContactListItemModel> members = groupModel.getSubUserList();
                memberAdapter.refreshMembers(members);
                memberAdapter.notifyObservers();
                if (members != null && !members.isEmpty()) {
                    waitJoinText.setVisibility(View.GONE);
                    hideTopRecordList();
                } else {
                    TalkSession currentSession = TalkManager.getInstance().getCurrentSession();
                    if (currentSession != null) {
                        if (currentSession.getOwnerId().equals(DtAppInfo.getInstance().getUserIdValue())) {
                            refreshTopRecordList();
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes the remaining seconds from the messages still in the list and sets progress to
     * the total minus that. For example, a total of 10 s with 6 s left gives progress 4. The play
     * icon returns to the play state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkResetMissVoiceEvent(TalkResetMissVoiceEvent e) {
        ArrayList<DtVoiceMessage> list = TalkManager.getInstance().getMissVoiceMessages();
        if (list != null && !list.isEmpty()) {
            int duration = 0;
            for (DtVoiceMessage m : list) {
                duration += m.getDuration();
            }
            int seconds = (int)(duration/1000);
            missVoiceProgress = missVoiceTotalSeconds - seconds;
            voiceProgressBar.setProgress(missVoiceProgress);
            voiceTimeText.setText(VoiceUiUtil.formatVoiceDuration(seconds));
            voicePlayIcon.setImageResource(R.drawable.talk_invitaion_voice_play_bg);
        }
    }

    /**
     * Ignored while already talking, so the event cannot stop a talk in progress.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkSendVoiceFromChatEvent(TalkSendVoiceFromChatEvent e) {
        if (!isTalking) {
            startSpeaking();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkStopTalkingByOfflineEvent(TalkStopTalkingByOfflineEvent e) {
        refreshMemberUi();
    }

    /**
     * A join in a one-to-one session switches back from the top record list to the member layout.
     * In a group the adapter is only notified.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkUserJoinedEvent(TalkUserJoinedEvent e) {
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        if (session != null) {
            if (!session.isGroup()) {
                updateSingleMemberOnline();
                hideTopRecordList();
            } else if (memberAdapter != null) {
                memberAdapter.notifyObservers();
            }
            refreshRecordList();
        }
    }

    /**
     * Only presence changes of the one-to-one peer update the link-broken icon. A group just
     * redraws its list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUserPresenceChangedEvent(UserPresenceChangedEvent e) {
        TZLog.i(TAG, "on user presence changed, userid: " + e.getUserId() + ", status: " + e.getStatus());
        TalkSession session = TalkManager.getInstance().getCurrentSession();
        String userId = String.valueOf(e.getUserId());
        if (session.isGroup()) {
            if (memberAdapter != null) {
                memberAdapter.notifyObservers();
            }
        } else {
            if (session.getTalkId().equals(userId)) {
                updateLinkBroken();
            }
        }
    }
    // End EventBus Subscriber.

    public final void hideTopRecordList() {
        // Acts only while the top record list is visible, and restores the member view that
        // matches the session type.
        if (topRecordList.getVisibility() == View.VISIBLE) {
            TalkSession session = TalkManager.getInstance().getCurrentSession();
            if (session != null) {
                if (session.isGroup()) {
                    memberListView.setVisibility(View.VISIBLE);
                } else {
                    singleMemberLayout.setVisibility(View.VISIBLE);
                }
            }
            topRecordList.setVisibility(View.GONE);
        }
    }
}
