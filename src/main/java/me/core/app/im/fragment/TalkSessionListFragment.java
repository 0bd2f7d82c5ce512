/*
 * Lists talk sessions through TalkSessionAdapter in one of two layouts, chosen by the "ComeFrom"
 * argument: "main" shows the bottom start-new bar, while "talking" shows an up button and a
 * pre-list empty text. Tapping a session opens a group or one-to-one chat, and a long press offers
 * delete. EventBus events for received or ignored invites refresh the list while the view exists.
 * The host gets up-button taps through setUpClickListener.
 */
package me.core.app.im.fragment;

import app.dialog.CustomDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.TalkSelectMemberActivity;
import me.core.app.im.event.TalkIgnoreInviteEvent;
import me.core.app.im.event.TalkReceivedInvitationEvent;
import me.core.app.im.event.TalkSessionStateChangedEvent;
import me.core.app.im.manager.ChatMgr;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.ThreadMode;

import app.talk.TalkManager;
import app.talk.TalkSessionAdapter;
import app.talk.TalkSession;

import app.stats.GaTracker;

public class TalkSessionListFragment extends Fragment implements View.OnClickListener {
    /**
     * Read from the "ComeFrom" argument. Any value other than "main" or "talking" leaves the
     * layout's default visibilities unchanged.
     */
    public String comeFrom;
    public String secondArg;
    public ListView listView;
    public TalkSessionAdapter adapter;
    public TextView startNewView;
    public TextView preEmptyText;
    public ImageButton upButton;
    /**
     * Holds the last value given to applyFlag. It is handed to the adapter when the view is
     * created.
     */
    public boolean pendingFlag;
    /**
     * Null until the host sets it. Up taps do nothing until then.
     */
    public OnUpClickListener upClickListener;

    public TalkSessionListFragment() {
        // Required empty public constructor
    }

    /**
     * The first value is stored under "ComeFrom", the key onCreate reads to choose the layout.
     */
    public static TalkSessionListFragment newInstance(String comeFrom, String param2) {
        TalkSessionListFragment fragment = new TalkSessionListFragment();
        Bundle args = new Bundle();
        args.putString("ComeFrom", comeFrom);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            comeFrom = getArguments().getString("ComeFrom");
            secondArg = getArguments().getString("param2");
        }

        GaTracker.getInstance().sendRoutedEvent("Talk", "session_list_fragment_opened", null, 0L);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_talk_session_list, container, false);

        startNewView = root.findViewById(R.id.tv_start_new);
        listView = root.findViewById(R.id.talk_listview);
        preEmptyText = root.findViewById(R.id.tv_pre_empty);
        upButton = root.findViewById(R.id.ib_up);
        View bottomView = root.findViewById(R.id.rl_bottom);
        View dividerView = root.findViewById(R.id.v_divider_top);

        if ("main".equals(comeFrom)) {
            preEmptyText.setVisibility(View.GONE);
            upButton.setVisibility(View.GONE);
            bottomView.setVisibility(View.VISIBLE);
        } else if ("talking".equals(comeFrom)) {
            bottomView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            upButton.setVisibility(View.VISIBLE);
            upButton.setOnClickListener(this);
            // Checked only once, when the view is created, so this text does not change as
            // sessions are later added or removed.
            ArrayList<TalkSession> sessions = TalkManager.getInstance().getSortedTalkSessions();
            if (sessions == null || sessions.isEmpty()) {
                preEmptyText.setVisibility(View.VISIBLE);
            } else {
                preEmptyText.setVisibility(View.GONE);
            }
        }

        // pendingFlag already holds any value given to applyFlag before this point.
        adapter = new TalkSessionAdapter(getActivity(), pendingFlag);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        startNewView.setOnClickListener(this);

        // Registered for each new view and unregistered in onDestroyView. The subscribers below
        // therefore only receive events while the adapter they use exists.
        EventBus.getDefault().register(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws the current items without calling loadItems.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkIgnoreInviteEvent(TalkIgnoreInviteEvent e) {
        // Redraws without reloading. The invitation handler below, by contrast, calls loadItems
        // first.
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleTalkReceivedInvitationEvent(TalkReceivedInvitationEvent e) {
        // Rebuilds the adapter's items before redrawing.
        adapter.loadItems();
        adapter.notifyDataSetChanged();
    }

    public void setUpClickListener(OnUpClickListener upClickListener) {
        this.upClickListener = upClickListener;
    }

    /**
     * Callback for the up button, which is only shown and wired in the "talking" layout.
     */
    public interface OnUpClickListener {
        void onUpClick();
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
            // A null item is ignored, so the tap opens nothing.
            TalkSession session = (TalkSession) adapter.getItem(position);
            if (session != null) {
                if (session.isGroup()) {
                    ChatMgr.getInstance().startGroupChatFromTalk(session.getSessionId(), getActivity());
                } else {
                    ChatMgr.getInstance().startChat(session.getSessionId(), getActivity());
                }
            }
        }
    };

    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // A one-entry menu whose only choice deletes the pressed session.
            String items[] = {getString(R.string.delete)};
            final TalkSession pressed = (TalkSession) adapter.getItem(position);
            CustomDialog.Builder builder = new CustomDialog.Builder(getActivity()).setTitle(getString(R.string.info));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The item is read when the dialog opens, not when delete is chosen. A null
                    // result deletes nothing.
                    TalkSession session = pressed;
                    if (session != null) {
                        // The session is removed from TalkManager and the items reloaded. If the
                        // list is then empty, a TalkSessionStateChangedEvent is posted so
                        // subscribers learn that no sessions remain.
                        TalkManager.getInstance().removeSession(session.getSessionId());
                        adapter.loadItems();
                        adapter.notifyDataSetChanged();

                        if(adapter.getCount() <= 0){
                            EventBus.getDefault().post(new TalkSessionStateChangedEvent());
                        }
                    }
                }
            });
            CustomDialog dialog = builder.createAndShow();
            dialog.setCanceledOnTouchOutside(true);
            // Returning true consumes the long press, so the item click listener does not also
            // fire.
            return true;
        }
    };

    /**
     * Before the view exists the flag is only stored. Afterwards it is stored and also goes
     * straight to the adapter.
     */
    public void applyFlag(boolean flag) {
        if (adapter != null) {
            pendingFlag = flag;
            adapter.setFlag(flag);
            adapter.notifyDataSetChanged();
        } else {
            pendingFlag = flag;
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.tv_start_new) {
            GaTracker.getInstance().sendRoutedEvent("Talk", "start_select_member_from_session_list_fragment", null, 0L);
            Intent intent = new Intent(getActivity(), TalkSelectMemberActivity.class);
            // The extra marks the member picker as creating a new talk. As with the empty screen,
            // request code 1010 goes to the host activity's result handler.
            intent.putExtra("extra_create_new", true);
            getActivity().startActivityForResult(intent, 1010);
        } else if (vId == R.id.ib_up) {
            // Without a listener set, the up tap is ignored.
            if (upClickListener != null) {
                upClickListener.onUpClick();
            }
        }
    }
}
