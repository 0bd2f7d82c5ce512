/*
 * Backs a list of phone numbers that can be applied for, where each row shows the formatted
 * number, an optional recommend badge and a divider. Data is replaced with setListData or extended
 * with appendListData. getView recycles rows through a ViewHolder kept in each row's tag.
 */
package me.core.app.im.phonenumberadbuy.choose;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import me.core.app.im.util.DtUtil;
import me.core.app.im.util.StrUtils;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply;

public class AdBuyPhoneNumberChooseAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<PrivatePhoneInfoCanApply> dataList = new ArrayList<>();
    /**
     * When false, as with the one-argument constructor, the recommend badge is never shown.
     */
    private boolean canShowRecommend;

    public AdBuyPhoneNumberChooseAdapter(Activity activity) {
        this.activity = activity;
    }

    public AdBuyPhoneNumberChooseAdapter(Activity activity, boolean canShowRecommend) {
        this.activity = activity;
        this.canShowRecommend = canShowRecommend;
    }

    /**
     * A list whose StrUtils.size is zero adds nothing and fires no change notification.
     */
    public void appendListData(List<PrivatePhoneInfoCanApply> list) {
        if (StrUtils.size(list) > 0) {
            dataList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Clears and notifies even when the new list's size is zero, so the view ends up empty.
     */
    public void setListData(List<PrivatePhoneInfoCanApply> list) {
        dataList.clear();
        if (StrUtils.size(list) > 0) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public PrivatePhoneInfoCanApply getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;

        // A new row is inflated and its child views are cached in a ViewHolder stored as the tag,
        // and recycled rows reuse that holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_ad_buy_phone_number_choose, null);

            vh = new ViewHolder();
            vh.viewMidDivider = convertView.findViewById(R.id.view_mid_divider);
            vh.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
            vh.ivRecommend = (ImageView) convertView.findViewById(R.id.iv_recommend);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        PrivatePhoneInfoCanApply item = getItem(position);

        String number = DtUtil.getFormatedPrivatePhoneNumber(item.phoneNumber);
        vh.tvNumber.setText(number);

        // Reset to GONE first because a recycled row may still show the badge from an earlier
        // item. The badge then appears only when enabled and goodNumberLevel is above zero.
        vh.ivRecommend.setVisibility(View.GONE);
        if (canShowRecommend) {
            if (item.goodNumberLevel > 0) {
                vh.ivRecommend.setVisibility(View.VISIBLE);
            }
        }

        // Position 0 hides the divider, and every later row, such as position 1, shows it.
        if (position == 0) {
            vh.viewMidDivider.setVisibility(View.GONE);
        } else {
            vh.viewMidDivider.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public static class ViewHolder {
        TextView tvNumber;
        ImageView ivRecommend;
        View viewMidDivider;
    }

}
