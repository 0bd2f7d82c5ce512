/*
 * Shows a list of PrivatePhoneItemOfMine entries as Android list rows, inflating one row layout
 * per item and reusing rows through a ViewHolder kept in each row's tag. The adapter keeps its own
 * ArrayList, filled by setListData from the constructor or later calls, and getCount, getItem and
 * getView all read that list by position. getView fills the name, formatted number, country flag
 * and a date line. It then builds one status line in expiredView by checking expiry, suspension,
 * pay type, phone type, expiry windows and credit balance, and finally adds status icons and a
 * port-out alert. Most decisions are asked of PrivatePhoneNumberManager and other singleton
 * managers, so each row reflects their state at the moment it is drawn.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.stats.GaTracker;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

public class PrivatePhoneListAdapter extends BaseAdapter {
    /**
     * Used both as the log tag and as the prefix of the flag sent to GaTracker when setListData
     * fails.
     */
    public final String tag = "PrivatePhoneMgrAdapter";

    /**
     * Raw list whose elements are cast to PrivatePhoneItemOfMine in getItem and getView, so an
     * element of any other type throws ClassCastException only when its row is requested.
     */
    public ArrayList items = new ArrayList<>();
    public Activity activity;

    /**
     * The activity is used for inflating rows, reading strings, colours and resources, and
     * creating icon views; a null list leaves the adapter empty.
     */
    public PrivatePhoneListAdapter(Activity activity, ArrayList list) {
        this.activity = activity;
        setListData(list);
    }

    /**
     * Holds the row's subviews so findViewById runs only when a row is first inflated; recycled
     * rows get the same holder back from the view tag.
     */
    public static class ViewHolder {
        public TextView nameView;
        public TextView phoneNumView;
        public ImageView countryIconView;
        public TextView dateView;
        public LinearLayout expiredLayout;
        public TextView expiredView;
        public TextView premiumView;
        public TextView rightDateView;
        public LinearLayout iconLayout;
        public TextView rightPrimaryView;
        public ImageView phoneNumAlertIcon;
    }

    @Override
    public int getCount() {
        // setListData does not notify observers itself, so a caller that changes the data must
        // also tell the list view before the new count is read.
        return items.size();
    }

    @Override
    public PrivatePhoneItemOfMine getItem(int position) {
        return (PrivatePhoneItemOfMine) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a slot rather than a particular phone
        // number across data changes.
        return position;
    }

    /**
     * Clears before copying, so a null list empties the adapter; if copying throws, a flag with
     * the thread id is recorded and items may be left partly filled or empty.
     */
    public void setListData(ArrayList list){
        try {
            items.clear();
            if (list != null) {
                items.addAll(list);
            }
        } catch (Exception e) {
            GaTracker.getInstance().setFlag(this.tag + "...setListData...Exception...Thread id ="+ Thread.currentThread().getId(), false);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_private_phone_mgr_item, null);
            holder = new ViewHolder();
            holder.iconLayout = convertView.findViewById(R.id.item_icon_layout);
            holder.nameView = convertView.findViewById(R.id.item_name);
            holder.rightPrimaryView = convertView.findViewById(R.id.item_right_primary);
            holder.phoneNumView = convertView.findViewById(R.id.item_phone_num);
            holder.countryIconView =  convertView.findViewById(R.id.item_country_icon);
            holder.expiredLayout = convertView.findViewById(R.id.item_right_expired_layout);
            holder.expiredView = convertView.findViewById(R.id.item_right_expired);
            holder.rightDateView = convertView.findViewById(R.id.item_right_date);
            holder.dateView = convertView.findViewById(R.id.item_date);
            holder.phoneNumAlertIcon = convertView.findViewById(R.id.item_phone_num_alert);
            holder.premiumView = convertView.findViewById(R.id.item_tv_premium);
            // Stored so the recycled branch below can recover the same holder without looking up
            // views again.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PrivatePhoneItemOfMine data = (PrivatePhoneItemOfMine) items.get(position);

        // Name choice: a non-empty displayName wins; otherwise pay type 7 gets a fixed title
        // string and every other pay type falls back to getGivenName().
        activity.getString(R.string.private_phone_mgr_name);
        String givenName = data.displayName;
        if (givenName != null && !givenName.isEmpty()) {
            holder.nameView.setText(givenName);
        } else {
            if (data.getPayType() == 7) {
                givenName = activity.getString(R.string.transfer_gv_bind_title);
                holder.nameView.setText(givenName);
            } else {
                holder.nameView.setText(data.getGivenName());
            }
        }

        // Both flags are computed once per row and reused later: isPackageNumber drives the
        // premium badge and canChangeNumber drives the fallback hint when the status line would
        // otherwise be empty.
        boolean isPackageNumber = PrivatePhoneNumberBuyMethodModel.INSTANCE.isPackageNumber(data.getPhoneNumber());
        boolean canChangeNumber = SubsBurnHelper.INSTANCE.canChangeNumber(data.getPhoneNumber());
        TZLog.i(tag, "phone number=" + data.phoneNumber+",purchaseType="+ data.purchaseType+",subs status="+ data.subscriptionStatus + ",isExpire=" + data.getIsExpire() + ",expireTime=" + data.expireTime + ",isPackageNumber=" + isPackageNumber + ", canChangeNumber=" + canChangeNumber);

        holder.phoneNumView.setText(DtUtil.getFormatedPrivatePhoneNumber(data.getPhoneNumber()));
        holder.countryIconView.setImageResource(PrivatePhoneNumberManager.getInstance().getFlagResByItem(data));

        // The colour is set in both branches because recycled rows keep the colour of the item
        // they showed before.
        if(!PrivatePhoneNumberManager.getInstance().isTypeRenewable(data)){
            holder.dateView.setTextColor(activity.getResources().getColor(R.color.red));
            holder.dateView.setText(activity.getString(R.string.unsupported_private_phone_tip));
        }else {
            holder.dateView.setTextColor(activity.getResources().getColor(R.color.gray));
            // Where StringUtils.isEmpty is false for forwardNumber, the forwarding description is shown instead
            // of the expiry date.
            if(!org.apache.commons.lang.StringUtils.isEmpty(data.forwardNumber)){
                holder.dateView.setText(activity.getString(R.string.history_call_forward_description , DtUtil.getFormatedPrivatePhoneNumber(data.forwardNumber)));
            } else{
                // When no forward number is set, the expiry time is formatted as a date; in
                // advertising mode the provider id is appended, replacing the text set just above.
                String date = ToolsForTime.getSystemLongTime((long) data.expireTime);
                String expired = activity.getResources().getString(R.string.number_valid_until, date);
                holder.dateView.setText(expired);
                if (DtAppInfo.getInstance().isAdvertising()) {
                    holder.dateView.setText(String.format("%s (PID:%s)", expired, data.providerId));
                }
            }
        }

        // Reset first because a recycled row keeps its old text, and the visibility decision
        // further down depends only on whether this text ends up empty.
        holder.expiredView.setText("");

        if(data.primaryFlag){
            holder.rightPrimaryView.setVisibility(View.VISIBLE);
        }else{
            holder.rightPrimaryView.setVisibility(View.GONE);
        }
        if (isPackageNumber) {
            holder.premiumView.setVisibility(View.VISIBLE);
        }else{
            holder.premiumView.setVisibility(View.GONE);
        }
        // Phone types 2 and 3 never show remaining provision minutes; other types show them only
        // when more than zero remain and the pay type is not 7.
        int phoneType = PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(data);
        if (!(phoneType ==2 || phoneType ==3)) {
            int restProvisionMinutes = PrivatePhoneNumberManager.getInstance().getRestProvisionMinutes(data);
            if(restProvisionMinutes> 0 && data.getPayType() != 7) {
                String provision = activity.getString(R.string.private_phone_mgr_provision);
                holder.rightDateView.setText(String.format(provision, restProvisionMinutes));
                holder.rightDateView.setVisibility(View.VISIBLE);
            } else {
                holder.rightDateView.setVisibility(View.GONE);
            }
        } else {
            holder.rightDateView.setVisibility(View.GONE);
        }
        // Status priority: an expired number shows the expired text, then gvSuspend equal to 1
        // shows the days left, and only otherwise are the renewal hints below considered; special
        // numbers get no hint from this branch.
        if(data.getIsExpire() == 1){
            holder.expiredView.setText(R.string.private_phone_expired);
        }else if(data.gvSuspend == 1){
            int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
            holder.expiredView.setText(activity.getString(R.string.private_phone_expire_days, TimeUtil.getDayInfo(restDate)));
        } else {
            float accountBalance = PrivatePhoneNumberManager.getInstance().getCreditBalance();
            boolean expired7Days = PrivatePhoneNumberManager.getInstance().isExpiringWithin7Days(data);
            boolean expired15Days = PrivatePhoneNumberManager.getInstance().isExpiringWithin15Days(data);
            int payType = data.getPayType();
            if (!PrivatePhoneNumberManager.isSpecialNumber(data.phoneNumber)) {
                // Subscribed numbers show only the package-expired tip when isPackageExpired is
                // true, and nothing otherwise.
                if (PrivatePhoneNumberManager.getInstance().isSubscribed(data)) {
                    boolean isProductNormalExpired = PrivatePhoneNumberManager.getInstance().isPackageExpired(data);
                    TZLog.d(tag, "Private Phone, text hide, in subscription and isProductNormalExpired=" + isProductNormalExpired);
                    if (isProductNormalExpired) {
                        holder.expiredView.setText(R.string.not_us_user_number_entry_expire_tip);
                    } else {
                        holder.expiredView.setText("");
                    }
                } else {
                    // Pay type 1: new free numbers get a linked tip inside the 7-day window; other
                    // numbers warn only when also short of maxPhoneCount credit.
                    if (payType == 1) {
                        if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(data.phoneNumber)) {
                            if (expired7Days) {
                                int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
                                PrivatePhoneNumberManager.setLinkText(holder.expiredView, activity.getString(R.string.new_free_num_toexpire_tip, ""+restDate));
                            }
                        } else {
                            float number = PrivatePhoneNumberManager.maxPhoneCount;
                            if (expired7Days && accountBalance < number) {
                                // amount of credit still missing, shown without decimals when whole
                                float needCost = number - accountBalance;
                                // The int cast truncates, so equality holds only for whole values;
                                // the decimal form keeps Java's float formatting.
                                String needCostStr = (needCost == (int)needCost) ? ("" + (int) needCost) : ("" + needCost);
                                holder.expiredView.setText(activity.getString(R.string.tril_number_expiring_low_balance, needCostStr));
                            }
                        }
                    } else if (payType == 3) {
                        // Pay type 3 uses a 10-day window for new free numbers, and for other
                        // numbers compares the balance against the price from
                        // PrivatePhoneOrderPriceManager rather than maxPhoneCount.
                        if (PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(data.phoneNumber)) {
                            if (PrivatePhoneNumberManager.getInstance().isExpiringWithin10Days(data)) {
                                int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
                                PrivatePhoneNumberManager.setLinkText(holder.expiredView, activity.getString(R.string.new_free_num_toexpire_tip, ""+restDate));
                            }
                        } else {
                            float price = PrivatePhoneOrderPriceManager.getInstance().getPriceByLevel();
                            if (expired7Days && accountBalance < price) {
                                float needCost = price - accountBalance;
                                String needCostStr = (needCost == (int)needCost) ? ("" + (int) needCost) : ("" + needCost);
                                holder.expiredView.setText(activity.getString(R.string.tril_number_expiring_low_balance, needCostStr));
                            }
                        }
                    } else if (payType == 6 || payType == 5
                            || payType == 8
                            || (payType == 2 && PrivatePhoneNumberManager.getInstance().getPhoneTypeOfItem(data) == 1)) {
                        boolean isInBuffer = PrivatePhoneNumberManager.getInstance().isInBuffer(data);
                        // With too little credit for the order price, the tip gives the days left
                        // and the price; with enough credit, a renewal notice is shown instead.
                        if (accountBalance < data.getOrderPrice()) {
                            if (expired15Days) {
                                int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
                                holder.expiredView.setText(activity.getString(R.string.private_phone_expiring_low_balance_renew_tip, TimeUtil.getDayInfo(restDate), "" + data.getOrderPrice()));
                            } else {
                                if (isInBuffer) {
                                    holder.expiredView.setText(activity.getString(R.string.number_failed_to_renew));
                                }
                            }
                        } else {
                            if (expired15Days) {
                                int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
                                int validPeriod = PrivatePhoneNumberManager.getValidPeriodDays(data.getPhoneNumber());
                                // A positive valid period picks the message that also states the
                                // period in days; zero or less uses the shorter message with the
                                // day info.
                                if  (validPeriod > 0) {
                                    holder.expiredView.setText(activity.getString(R.string.private_phone_newstrategy_expiring_enough_renew, ""+restDate, ""+data.getOrderPrice(), ""+validPeriod));
                                } else {
                                    holder.expiredView.setText(activity.getString(R.string.private_phone_expiring_enough_renew, TimeUtil.getDayInfo(restDate), ""+data.getOrderPrice()));
                                }
                            } else {
                                if (isInBuffer) {
                                    holder.expiredView.setText(activity.getString(R.string.number_failed_to_renew));
                                }
                            }
                        }
                    }  else if (payType == 2  && (phoneType == 3 || phoneType == 2
                            || phoneType == 5 || phoneType == 7 || phoneType == 6
                            || phoneType == 9 || phoneType == 13
                            || phoneType == 10 || phoneType == 11
                            || PrivatePhoneNumberManager.isNexmoType(phoneType))) {

                        boolean isInBuffer = PrivatePhoneNumberManager.getInstance().isInBuffer(data);
                        TZLog.i(tag, "number:" + data.getPhoneNumber() + ", isInBuffer:" + isInBuffer);
                        // Inside the window the message depends on whether the balance covers the
                        // order price; outside it, only the buffer state can add text.
                        if (expired7Days) {
                            if (accountBalance < data.getOrderPrice()) {
                                int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
                                holder.expiredView.setText(activity.getString(R.string.private_phone_expiring_low_balance_renew_tip, TimeUtil.getDayInfo(restDate), "" + data.getOrderPrice()));
                            } else {
                                int restDate = PrivatePhoneNumberManager.getInstance().getDaysUntilSpecialExpire(data);
                                int validPeriod = PrivatePhoneNumberManager.getValidPeriodDays(data.getPhoneNumber());
                                if  (validPeriod > 0) {
                                    holder.expiredView.setText(activity.getString(R.string.private_phone_newstrategy_expiring_enough_renew, ""+restDate, ""+data.getOrderPrice(), ""+validPeriod));
                                } else {
                                    holder.expiredView.setText(activity.getString(R.string.private_phone_monthly_expiring_enough_renew, TimeUtil.getDayInfo(restDate), "" + data.getOrderPrice()));
                                }
                            }
                        } else {
                            if (isInBuffer) {
                                holder.expiredView.setText(activity.getString(R.string.number_failed_to_renew));
                            }
                        }
                    }
                }
            }
        }
        // Checked after every branch above, so a ported-out number always shows this text and
        // replaces any earlier status.
        if(data.portouted){
            holder.expiredView.setText(activity.getString(R.string.ported_out));
        }

        // The plan hint only fills an otherwise empty status line.
        if (holder.expiredView.getText().toString().isEmpty()) {
            int totalDays = TimeUtil.getPassedDays(SharedPreferencesUtil.getAppFirstOpenTime());
            // plan hint only during the first week after the app was first opened
            boolean shouldShowPackageHint = AdBuyPhoneNumberManager.getInstance().isPrimaryUsFreeNumberWithoutUnlimitedPlan(data.getPhoneNumber()) && totalDays <= 7;
            TZLog.i(tag, "shouldShowPackageHint = " + shouldShowPackageHint + ", passDays = " + totalDays);
            if (shouldShowPackageHint) {
                // The manager's recommendation picks the monthly or quarterly wording.
                if (AdBuyPhoneNumberManager.getInstance().isMonthlyUnlimitedPlanRecommend()) {
                    holder.expiredView.setText(activity.getString(R.string.numberlist_plan_guide_month));
                } else {
                    holder.expiredView.setText(activity.getString(R.string.numberlist_plan_guide_quarter));
                }
            }
        }
        // The status layout is shown whenever any text was set; with empty text, numbers that
        // support burn and replace get that note, and all others hide the layout.
        if (!holder.expiredView.getText().toString().isEmpty()) {
            holder.expiredLayout.setVisibility(View.VISIBLE);

        } else {
            if (canChangeNumber) {
                holder.expiredView.setText(activity.getString(R.string.burn_and_replace_supported));
                holder.expiredLayout.setVisibility(View.VISIBLE);
            } else{
                holder.expiredLayout.setVisibility(View.GONE);
            }
        }

        // Unlimited-plan numbers hide the date line, whatever text was placed in it above.
        if (AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanNumber(data.getPhoneNumber())) {
            holder.dateView.setVisibility(View.GONE);
        } else {
            holder.dateView.setVisibility(View.VISIBLE);
        }

        // Icons are added freshly on every bind, so a recycled row must be emptied first or it
        // would keep the icons of earlier items.
        holder.iconLayout.removeAllViews();
        // Porting state is shown only for pay type 7 with getGainTime() equal to 0 and no
        // suspension: status 0 writes pending in gray and status 2 writes fail in red, while any
        // other status keeps the date text set earlier.
        if(!data.isSuspendFlag() && data.gvSuspend != 1 && data.getPayType() == 7 && data.getGainTime() == 0){
            if(data.getPortStatus() == 0) {
                holder.dateView.setTextColor(activity.getResources().getColor(R.color.gray));
                holder.dateView.setText(activity.getString(R.string.porting_gv_pending_state)+activity.getString(R.string.porting_gv_pending_state_pending));

            }else if(data.getPortStatus() == 2){
                holder.dateView.setText(activity.getString(R.string.porting_gv_pending_state)+activity.getString(R.string.porting_gv_pending_state_fail));
                holder.dateView.setTextColor(activity.getResources().getColor(R.color.red));
            }
        }
        // Icons appear in the order the manager returns them.
        ArrayList<Integer> statusIcons =  PrivatePhoneNumberManager.getInstance().getStatusIcons(data);
        for (int imgResId :statusIcons) {
            addIcon(holder, imgResId);
        }
        // The alert icon next to the number follows the port-out alert check for this item.
        boolean isPortOutEntryVisible = ApplyPortoutNumberManager.isPortOutAlertVisible(data);
        holder.phoneNumAlertIcon.setVisibility(isPortOutEntryVisible?View.VISIBLE:View.GONE);
        return convertView;
    }


    /**
     * Adds one new ImageView per call into the row's icon layout.
     */
    public final void addIcon(ViewHolder holder, int imgResId) {
        ImageView imageView = new ImageView(activity);
        imageView.setImageResource(imgResId);

        // Sizes scale with Global.ScaledDensity and are truncated to int: at 2.0 the icon is 48 px
        // square with 6 px margins, at 1.5 it is 36 px with 4 px margins, since 4.5 truncates to
        // 4.
        int size = (int) (Global.ScaledDensity * 24);
        int padding = (int) (Global.ScaledDensity * 3);

        int paddingLeft = 0;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        // Only the top and bottom get the margin; both left and right are zero, so icons sit side
        // by side with no gap.
        layoutParams.setMargins(paddingLeft, padding,0, padding);
        holder.iconLayout.addView(imageView, layoutParams);
    }
}
