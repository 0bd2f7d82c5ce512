/*
 * Binds ContactAndGroupModel rows from the inherited items list into rows that show a head image,
 * a badge, a name, a section header or divider, and a radio button. Inflated views are reused
 * through a holder stored as each view's tag. A row shows its section header only when its section
 * title differs from the previous row's. onScroll passes the title of the first visible row to the
 * side bar while that bar is shown. getView depends on items, context, sideBar, getSectionTitle
 * and isSectionHeader from BaseContactAdapter.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.datatype.ContactAndGroupModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.core.R;

public class ElraniaUserListAdapter extends BaseContactAdapter {


    public ElraniaUserListAdapter(Context context, ArrayList items) {
        super(context, items);
    }

    /**
     * Returns null for every position, so this adapter gives no section tag; the headers drawn in
     * getView come from getSectionTitle instead.
     */
    @Override
    public String getSectionTag(int position){
        return null;
    }

    @Override
    public View  getView(int position, View view, ViewGroup iViewGroup) {
        View convertView = view;

        ElraniaUserViewHolder elraniaUserViewHolder;
        // A fresh view gets its holder built and stored as the tag, and a recycled view reads that
        // holder back, so any view passed in must carry an ElraniaUserViewHolder tag.
        if (null == view) {
            convertView = LayoutInflater.from(context).inflate(R.layout.messages_compose_elrania_users_item, null);
            elraniaUserViewHolder = new ElraniaUserViewHolder();
            elraniaUserViewHolder.photoView = (ImageView) convertView.findViewById(R.id.messages_elrania_item_photo);
            elraniaUserViewHolder.fbBadgeView = (ImageView) convertView.findViewById(R.id.messages_elrania_item_photo_iv_fb);
            elraniaUserViewHolder.nameView = (TextView) convertView.findViewById(R.id.messages_elrania_item_name);
            elraniaUserViewHolder.numView = (TextView) convertView.findViewById(R.id.messages_elrania_item_num);
            elraniaUserViewHolder.checkBox = (RadioButton) convertView.findViewById(R.id.messages_elrania_item_radio);
            elraniaUserViewHolder.headerView = (TextView) convertView.findViewById(R.id.contact_header_text);
            elraniaUserViewHolder.dividerView = (LinearLayout) convertView.findViewById(R.id.v_divider_top_ll);
            convertView.setTag(elraniaUserViewHolder);
        } else {
            elraniaUserViewHolder = (ElraniaUserViewHolder) convertView.getTag();
        }

        // items must hold ContactAndGroupModel objects, or this cast throws.
        ContactAndGroupModel mContactAndGroup = (ContactAndGroupModel)items.get(position);

        // getSectionTitle must give a non-null title here, because equals is called on it below;
        // for titles "A", "A", "B", row 0 shows header A, row 1 hides the header and shows the
        // divider, and row 2 shows header B.
        String root = getSectionTitle(position);
        // The first row has no previous row to compare with, so it always gets a header and no
        // divider.
        if (position == 0) {
            elraniaUserViewHolder.headerView.setVisibility(View.VISIBLE);
            elraniaUserViewHolder.headerView.setText(root);
            elraniaUserViewHolder.dividerView.setVisibility(View.GONE);
        } else {
            String previousLetter = getSectionTitle(position - 1);
            if (root.equals(previousLetter)) {
                elraniaUserViewHolder.headerView.setVisibility(View.GONE);
                elraniaUserViewHolder.dividerView.setVisibility(View.VISIBLE);
            } else {
                elraniaUserViewHolder.headerView.setVisibility(View.VISIBLE);
                elraniaUserViewHolder.dividerView.setVisibility(View.GONE);
                elraniaUserViewHolder.headerView.setText(root);
            }
        }

        // A contact takes precedence over a group; when both are null, the photo, badge and name
        // are not set in this call.
        if(null != mContactAndGroup.contactModel){
            HeadImgMgr.getInstance().displayContactHead(mContactAndGroup.contactModel.getContactId(),
                    mContactAndGroup.contactModel.getUserId(),
                    mContactAndGroup.contactModel.getSocialID(),
                    mContactAndGroup.contactModel.getPhotoUrl(), elraniaUserViewHolder.photoView);

            // The badge appears only for a social ID above zero, so 0 or a negative ID hides it.
            if (0 < mContactAndGroup.contactModel.getSocialID()) {
                elraniaUserViewHolder.fbBadgeView.setVisibility(View.VISIBLE);
            } else {
                elraniaUserViewHolder.fbBadgeView.setVisibility(View.GONE);
            }

            elraniaUserViewHolder.nameView.setText(mContactAndGroup.contactModel.getDisplayName());
        }else if(null != mContactAndGroup.groupModel){
            HeadImgMgr.getInstance().displayHeadImg(mContactAndGroup.groupModel.getGroupId(), HeadImgMgr.HeaderType.Elrania, elraniaUserViewHolder.photoView);
            elraniaUserViewHolder.fbBadgeView.setVisibility(View.GONE);
            elraniaUserViewHolder.nameView.setText(mContactAndGroup.groupModel.getGroupName());
        }

        // Set on every bind so that new and reused rows all get the same name color.
        elraniaUserViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.black));


        // Both branches set the check state, so a reused row never keeps the state of the row it
        // showed before; only rows where isSectionHeader is true are checked.
        if(isSectionHeader(position)){
            elraniaUserViewHolder.checkBox.setChecked(true);
        }else {
            elraniaUserViewHolder.checkBox.setChecked(false);
        }
        return convertView;
    }

    /**
     * firstVisibleItem is used directly as an adapter position to pick the title shown in the side
     * bar.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(null != sideBar){
            if(sideBar.isShown()){
                sideBar.showCatalog(getSectionTitle(firstVisibleItem));
            }
        }
    }

    /**
     * Scroll state changes need no action; only onScroll updates the side bar.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Keeps the row's child views so findViewById runs only when a row is inflated.
     */
    public static class ElraniaUserViewHolder{
        public ImageView photoView;
        public ImageView fbBadgeView;
        public TextView nameView;
        public TextView numView;
        public RadioButton checkBox;
        public TextView headerView;
        public LinearLayout dividerView;
    }
}
