/*
 * Shows a confirmation screen listing the members of a group model passed in the intent as a
 * serializable extra. Group types 8 and 9 get the broadcast icon, wording and recipients title.
 * Rows resolve avatars and names differently for hybrid groups and for others. Confirming finishes
 * this screen and opens CreateGroupActivity with the group id as its conversation id.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import grouptype.GroupTypeUtil;
import app.stats.GaTracker;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.GroupModel;
import me.core.app.im.group.HybridGroupMember;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ContactDataManager;
import me.elrania.app.im.core.R;

public class CreateSMSGroupActivity extends DTActivity {
    ListView listView;
    /**
     * Read once in onCreate. When it is null, initView sets no texts and no adapter.
     */
    GroupModel mGroup;

    public static final String EXTRA_GROUP_MODEL = "GROUP_MODEL";

    private static final String screenTag = "CreateSMSGroupActivity";

    public static class ViewHolder {
        public ImageView avatarView;
        public TextView nameView;
        public TextView inviterView;
    }

    public class GroupMemberAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The adapter reads the model's member list on every call instead of copying it, so
            // counts and rows always reflect that list.
            return mGroup.getSubUserList().size();
        }

        @Override
        public Object getItem(int position) {
            return mGroup.getSubUserList().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Rows are inflated only when no recycled view is offered. A recycled view reuses the
            // ViewHolder stored in its tag and skips the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(CreateSMSGroupActivity.this).inflate(R.layout.contacts_elrania_groups_edit_item, null);
                holder = new ViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.groups_edit_item_photo);
                holder.nameView = (TextView) convertView.findViewById(R.id.groups_edit_item_name);
                holder.inviterView = (TextView) convertView.findViewById(R.id.groups_edit_item_inviter_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ContactListItemModel item = mGroup.getSubUserList().get(position);
            String displayName = item.getDisplayName();

            if (GroupTypeUtil.isHybridGroupType(mGroup.getGroupType())) {
                // Hybrid group members are cast to HybridGroupMember. Their raw id serves both as
                // the number for the contact lookup and as an input to displayHead, with the
                // contact id left at 0 when no contact matches.
                HybridGroupMember member = (HybridGroupMember) item;
                ContactListItemModel c = ContactDataManager.getInstance().findContactByNumber(member.getRawId());
                long contactId = 0;
                if (c != null) {
                    contactId = c.getContactId();
                }
                HeadImgMgr.getInstance().displayHead(contactId, item.getUserId(), 0, null, member.getRawId(), member.getContactNameForUI(), holder.avatarView);

            } else {
                // For non-hybrid groups, a local contact with the same user id supplies the
                // display name. Otherwise the member's own display name is kept.
                ContactListItemModel c = ContactDataManager.getInstance().getContactByUserId(item.getUserId());
                if (c != null) {
                    displayName = c.getDisplayName();
                }

                HeadImgMgr.getInstance().displayHeadById(item.getUserId(), HeadImgMgr.HeaderType.Elrania, holder.avatarView);
            }

            // The inviter line in the shared row layout is always hidden on this screen.
            holder.inviterView.setVisibility(View.GONE);

            holder.nameView.setText(displayName);

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_sms_group);
        GaTracker.getInstance().trackScreen(screenTag);

        mGroup = (GroupModel) getIntent().getSerializableExtra(EXTRA_GROUP_MODEL);
        initView();
    }

    private void initView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        ImageView iv_icon = (ImageView) findViewById(R.id.iv_group_icon);
        TextView tv_create_tip = (TextView) findViewById(R.id.tv_create_tip);
        TextView tv_member_title = (TextView) findViewById(R.id.tv_member_title);
        TextView tv_member_count = (TextView) findViewById(R.id.tv_member_count);
        listView = (ListView) findViewById(R.id.listview);

        if (mGroup != null) {
            // Types 9 and 8 replace the icon, tip, member title and page title. Every other type
            // only gets the generic group tip, with the remaining views left as the layout defines
            // them.
            if ((mGroup.getGroupType() == 9)
                    || (mGroup.getGroupType() == 8)) {
                iv_icon.setImageResource(R.drawable.icon_broadcast_sms);
                tv_create_tip.setText(getString(R.string.broadcast_create_tip, mGroup.getSubUserList().size()));

                tv_member_title.setText(R.string.recipients);

                tv_title.setText(R.string.sms_group_create_title);
            } else {
                tv_create_tip.setText(getString(R.string.group_create_tip, mGroup.getSubUserList().size()));
            }

            // The member count is shown in parentheses, for example "(3)" for three members.
            tv_member_count.setText(String.format("(%d)", mGroup.getSubUserList().size()));

            final GroupMemberAdapter adapter = new GroupMemberAdapter();
            listView.setAdapter(adapter);

            listView.setClickable(false);
        }
    }

    public void onClickNo(View v) {
        finish();
        overridePendingTransition(R.anim.base_slide_remain, R.anim.push_down_out);
    }

    /**
     * The group id is passed as CreateGroupActivity's conversation id, which selects that
     * activity's conversation-based paths instead of the member picker.
     */
    public void onClickYes(View v) {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_down_out);

        Intent intent = new Intent(this, CreateGroupActivity.class);
        intent.putExtra(CreateGroupActivity.CONVERSATION_ID, mGroup.getGroupId());
        startActivity(intent);
    }
}
