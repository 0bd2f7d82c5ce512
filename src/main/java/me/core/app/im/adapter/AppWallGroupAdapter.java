/*
 * Shows a list of group rows, each an AppWallContactsModel of type 0, with the group's head image,
 * its name and a selection radio. setData supplies the rows and a selected count that is only
 * stored and returned. getView reuses recycled views through a ViewHolder tag and binds by
 * position.
 */
package me.core.app.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.datatype.AppWallContactsModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.elrania.app.im.core.R;

public class AppWallGroupAdapter extends BaseAdapter {
    /**
     * Kept by reference from setData; getCount calls size() on it directly, so setData must run
     * before the list first asks for a count.
     */
    public ArrayList groupList;
    public int selectedCount = 0;
    public Context context;

    public AppWallGroupAdapter(Context context) {
        this.context = context;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    public void setData(int selectedCount, ArrayList groupList) {
        this.selectedCount = selectedCount;
        this.groupList = groupList;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int i) {
        return groupList.get(i);
    }

    @Override
    public View getView(int i, View view, ViewGroup group) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.app_wall_group_list_item, null);
            holder = new ViewHolder();
            holder.photo = (ImageView) view.findViewById(R.id.compose_all_item_photo);
            holder.facebookIcon = (ImageView) view.findViewById(R.id.compose_all_item_photo_iv_fb);
            holder.name = (TextView) view.findViewById(R.id.compose_all_item_name);
            holder.radio = (RadioButton) view.findViewById(R.id.compose_sms_item_radio);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Rows that are not type 0 or have no groupModel are returned without binding, so a
        // recycled view keeps the previous row's image, name and radio state.
        AppWallContactsModel model = (AppWallContactsModel) groupList.get(i);
        if (model.contactType == 0 && model.groupModel != null) {
            HeadImgMgr.getInstance().displayHeadImg(model.groupModel.getGroupId(), HeadImgMgr.HeaderType.Elrania, holder.photo);
            holder.name.setText(model.groupModel.getGroupName());
            if (model.bSelected) {
                holder.radio.setChecked(true);
                return view;
            }
            holder.radio.setChecked(false);
        }
        return view;
    }

    /**
     * Every row reports ID 0.
     */
    @Override
    public long getItemId(int i) {
        return 0L;
    }

    public static class ViewHolder {
        public ImageView photo;
        public ImageView facebookIcon;
        public TextView name;
        public RadioButton radio;
    }
}
