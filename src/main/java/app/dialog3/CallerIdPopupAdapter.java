/*
 * Fills a popup list with one row per caller-ID phone number. Each getView call inflates a row
 * layout only when no recycled view is given, caches its child views in a ViewHolder stored as the
 * view tag, and then on every call rebinds the background, the formatted number with its
 * display-name suffix, an optional icon and an optional premium notice for that position. The
 * numbers array sets the row count and must be non-null; icons, when non-null, is indexed by the
 * same position.
 */
package app.dialog3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dateutil.DateUtils2;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class CallerIdPopupAdapter extends BaseAdapter {
    public Context context;
    public String[] numbers;
    public int[] icons;

    /**
     * When true, rows whose number AdBuyPhoneNumberManager reports as an unlimited-plan number
     * show the premium notice; when false the notice is hidden on every row.
     */
    public boolean showPremiumNotice = false;


    public CallerIdPopupAdapter(Context context, String[] numbers, int[] icons,boolean showPremiumNotice) {
        this.context = context;
        this.numbers = numbers;
        this.icons = icons;
        this.showPremiumNotice = showPremiumNotice;
    }

    @Override
    public int getCount() {
        return numbers.length;
    }

    @Override
    public Object getItem(int index) {
        return null;
    }

    @Override
    public long getItemId(int index) {
        return 0;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout variant is chosen only when a new view is inflated; a recycled view keeps
            // the variant it was first inflated with.
            int layoutId = R.layout.alert_dialog_menu_list_layout_for_callerid_setting;
            if(DateUtils2.isProfileActivity(context)){
                layoutId = R.layout.alert_dialog_menu_list_layout_for_callerid_setting_new;
            }
            convertView = View.inflate(context, layoutId, null);
            RelativeLayout mItem = (RelativeLayout) convertView.findViewById(R.id.popup_layout_listview_item);
            View line = convertView.findViewById(R.id.dilive_line);


            mItem.setBackgroundResource(R.drawable.bg_white_table_mid);
            line.setVisibility(View.VISIBLE);

            TextView numberText = (TextView) convertView.findViewById(R.id.popup_text);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.popup_icon);
            holder.numberText = numberText;
           holder.iconView = iconView;
            holder.itemLayout = mItem;
            holder.premiumNoticeText = (TextView) convertView.findViewById(R.id.tv_premium_number);
            // Views inflated here always carry this holder, which is what the cast in the else
            // branch relies on to skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Only the final position gets the bottom background; e.g. with three numbers index 2 is
        // bottom and indexes 0 and 1 are mid. Both branches set it, so a recycled view never keeps
        // a bottom edge from another position.
        if (index == numbers.length - 1) {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_white_table_bottom);
        } else {
            holder.itemLayout.setBackgroundResource(R.drawable.bg_white_table_mid);
        }

        // In the profile variant this single background replaces either choice above, so no row
        // gets a distinct bottom edge.
        if(DateUtils2.isProfileActivity(context)){
            holder.itemLayout.setBackgroundResource(R.drawable.bg_white_table_mid_new);
        }
        holder.numberText.setText(DtUtil.getFormatedPrivatePhoneNumber(numbers[index]) + PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(numbers[index])) ;

        // A null icons array or a non-positive entry hides the icon; a non-null array must be at
        // least as long as numbers.
        if (icons != null && icons[index] > 0) {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setBackgroundResource(icons[index]);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        // Visibility is set in both branches because a reused holder may still show the notice
        // from another number.
        if (showPremiumNotice && AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanNumber(numbers[index])) {
            holder.premiumNoticeText.setText(R.string.callerId_premium_notice);
            holder.premiumNoticeText.setVisibility(View.VISIBLE);
            TZLog.d("TEST", "package number " + numbers[index]);

        } else {
            TZLog.d("TEST", "not package number" + numbers[index]);
            holder.premiumNoticeText.setVisibility(View.GONE);
        }






        return convertView;
    }

    public static class ViewHolder {
        public TextView numberText;
        public ImageView iconView;
        public RelativeLayout itemLayout;
        public TextView premiumNoticeText;
    }
}
