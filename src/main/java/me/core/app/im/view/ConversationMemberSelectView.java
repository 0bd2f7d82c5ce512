/*
 * Shows a conversation's members in a list so the user can pick one, with a search box that
 * filters members by display name on a background thread. Picking a member or pressing back hides
 * the view with a slide-down animation. The listener then receives either the member's display
 * name and user id, or a cancel. Search results swap a second adapter into the list, and clearing
 * the box puts the full-member adapter back. While one filter task runs, newer keywords wait in a
 * second field, and only the newest of them runs next.
 */
package me.core.app.im.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Locale;

import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.SmsConversationMember;

import conversationtype.ConversationTypes;

import me.core.app.im.adapter.GroupMemberAdapter;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;

public class ConversationMemberSelectView extends FrameLayout {
    public ListView listView;
    public GroupMemberAdapter adapter;
    public MemberSelectListener memberSelectListener;
    public Conversation conversation;

    /**
     * Created lazily for the first search result and reused for later searches.
     */
    public GroupMemberAdapter searchAdapter;
    /**
     * Written by the background filter. While it is null or empty, clicks index into the
     * conversation's full member list.
     */
    public ArrayList filteredMembers;
    /**
     * True while the search box holds non-blank text. It is checked on the main thread after each
     * filter finishes, so results that arrive after the box was cleared are dropped.
     */
    public boolean searching = false;
    /**
     * The newest keyword's task, waiting for the running one to finish. Each keystroke replaces
     * it.
     */
    public FilterTask filterTask;
    /**
     * The task currently posted to the background thread. When it is null, the next keystroke
     * posts its task immediately.
     */
    public FilterTask pendingFilterTask;

    public ConversationMemberSelectView(Context context) {
        super(context);
        initView(context);
    }

    public ConversationMemberSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ConversationMemberSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_groupchat_at_menbers, this);

        listView = (ListView) findViewById(R.id.listview);
        adapter = new GroupMemberAdapter(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        View iv_search_back = findViewById(R.id.iv_search_back);
        // The search layout's own back icon is hidden; the separate v_back view handles going
        // back.
        iv_search_back.setVisibility(View.GONE);

        EditText search = (EditText) findViewById(R.id.search_contact_edit);
        search.addTextChangedListener(textWatcher);

        // Back hides the view first and then reports onCancel.
        findViewById(R.id.v_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setGone();
                if (memberSelectListener != null) {
                    memberSelectListener.onCancel();
                }
            }
        });
    }

    /**
     * A null conversation is stored, but the adapter keeps its previous members.
     */
    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (conversation != null) {
            adapter.updateFromList(conversation);
            adapter.notifyDataSetChanged();
        }
    }

    public void setGone() {
        setVisibility(GONE);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_down_out));
    }

    public void setOnMemberSelecteListener(MemberSelectListener listener) {
        memberSelectListener = listener;
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // get the selected member
            ConversationMember item = null;
            if (filteredMembers == null || filteredMembers.isEmpty()) {
                item = (ConversationMember) conversation.getMembers().get(position);
            } else {
                item = (ConversationMember) filteredMembers.get(position);
            }

            // get the display Name
            int type = conversation.getType();
            String memberId = item.getUserId();
            String memberDeviceId = memberId;
            // In group conversations, the name lookup uses the member's source raw id, which
            // requires the member to be an SmsConversationMember. Other conversation types use the
            // user id.
            if (ConversationTypes.isGroupConversation(type)) {
                memberDeviceId = ((SmsConversationMember)item).getSrcRawId();
            }
            String memberRealName = ToolsForMessage.getConversationAtMemberRealName(conversation.getType(), conversation.getConversationId(), memberDeviceId);

            // The view is hidden before the listener runs, so the listener sees it already gone.
            setGone();

            // invoke the callback
            MemberSelectListener listener = memberSelectListener;
            if (listener != null) {
                // The listener receives the user id, not the device id used for the name lookup.
                listener.onMemberSelected(memberRealName, item.getUserId());
            }
        }
    };

    /**
     * One filter pass over a snapshot of the members, followed by a hand-off to the main thread
     * that shows the results and starts any queued task.
     */
    public class FilterTask implements Runnable {

        /**
         * Despite the names, keyword holds a copy of the members taken at creation, and members
         * holds the lowercased search text.
         */
        public ArrayList keyword = new ArrayList<>();
        public String members;

        public FilterTask(ArrayList members, String membersLower) {
            this.keyword.addAll(members);
            this.members = membersLower;
        }

        /**
         * Returns null for an empty member list. Otherwise it keeps each member whose US-locale
         * lowercased display name contains the text; for example, "an" matches "Dan" and "Anna".
         * Each user id must parse as a long, or Long.parseLong throws NumberFormatException.
         */
        public final ArrayList filterMembers() {
            if (keyword.isEmpty()) {
                return null;
            }

            ArrayList results = new ArrayList<>();
            for (Object o : keyword) {
                ConversationMember member = (ConversationMember) o;
                long uid = Long.parseLong(member.getUserId());
                String displayName = ToolsForMessage.GetNameForUserId(uid);
                String lowerCaseName = displayName.toLowerCase(Locale.US);
                if (lowerCaseName.contains(members)) {
                    results.add(member);
                }
            }

            return results;
        }

        @Override
        public void run() {
            final ArrayList results = filterMembers();
            // This is assigned on the background thread, before the main-thread hand-off runs.
            filteredMembers = results;

            // back to main-thread, update the UI
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    // The box was cleared while this task ran, so its results are discarded and
                    // the task state is reset.
                    if (!searching) {
                        filteredMembers = null;
                        pendingFilterTask = null;
                        return;
                    }

                    if (searchAdapter == null) {
                        searchAdapter = new GroupMemberAdapter(getContext(), results, conversation.getType());
                    } else {
                        searchAdapter.setMembers(results);
                    }

                    // The adapter receives the search text together with the results.
                    searchAdapter.setKeyword(FilterTask.this.members);
                    listView.setAdapter(searchAdapter);

                    // execute the pending task, if not empty.
                    // if not, then reset the state.
                    FilterTask fTask = filterTask;
                    if (fTask != null) {
                        pendingFilterTask = fTask;
                        filterTask = null;
                        DTBackgroundThread.getInstance().post(pendingFilterTask);
                    } else {
                        pendingFilterTask = null;
                    }
                }
            });
        }
    }

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Example: "  Bo " becomes "bo". Text that is empty after trimming leaves search mode
            // and restores the full-member adapter.
            String lowerCaseKeyword = s.toString().trim().toLowerCase(Locale.US);
            if (lowerCaseKeyword.isEmpty()) {
                searching = false;
                filteredMembers = null;
                filterTask = null;
                pendingFilterTask = null;
                listView.setAdapter(adapter);
            } else {
                searching = true;

                // start the new task now if none is running, otherwise keep it queued.
                filterTask = new FilterTask(conversation.getMembers(), lowerCaseKeyword);
                if (pendingFilterTask == null) {
                    pendingFilterTask = filterTask;
                    filterTask = null;
                    DTBackgroundThread.getInstance().post(pendingFilterTask);
                }
            }
        }
    };

    /**
     * interface - MemberSelectListener
     */
    public interface MemberSelectListener {
        /**
         * displayName comes from ToolsForMessage's at-member name lookup, and userId is the
         * member's user id.
         */
        void onMemberSelected(String displayName, String userId);

        void onCancel();
    }
}
