/*
 * Builds the rows of a user's profile detail list from a DTUserProfileInfo. When isSelf is true,
 * the constructor fills the ID, gender/age/marital and online status rows and prepares a name row
 * that updateSelfItem can insert at the top or remove; otherwise it builds only the city and
 * hometown rows. Each InfoItem's type picks its icon from iconResIds. The ID row gets an extra
 * icon that toggles the favorite for contacts and opens a chat for anyone else. updateSelfItem
 * changes mData without notifying the list.
 */
package app.profile;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import app.callhistory.db.FavoriteManager;
import app.dateutil.DateUtils2;
import app.profile2.ProfileToast;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.util.ToolsForPresence;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTUserProfileInfo;

/**
 * 联系人详细信息适配器
 */


public class ProfileInfoAdapter extends BaseAdapter {
    
    /**
     * Indexed directly by InfoItem.type, so the order must match the type numbers 0–5; a type
     * outside that range would index past the array.
     */
    public static final int[] iconResIds = new int[] {
            R.drawable.profile_name_icon,
            R.drawable.profile_id_icon,
            R.drawable.profile_gender_icon,
            R.drawable.profile_online_status_icon,
            R.drawable.profile_address_icon,
            R.drawable.profile_from_icon
    };
    
    /**
     * populateDetails reads only marital values 1 to 3, at index marital - 1; for example, marital
     * 2 selects the second entry.
     */
    public static int[] maritalStatusResIds = new int[] {
            R.string.marital_status_single,
            R.string.marital_status_inLove,
            R.string.marital_status_married,
            R.string.marital_status_secrecy
    };

    public DTUserProfileInfo mProfile;
    /**
     * Stays 0 when the user is not a contact or no contact matches the user id; it is passed along
     * when a favorite is added or removed.
     */
    public long mContactId;
    public boolean mIsContact;
    public Context mContext;
    public ArrayList<InfoItem> mData = new ArrayList<>();
    /**
     * Created only for self profiles and null otherwise; updateSelfItem(true) writes to it, so it
     * may be called with true only for a self profile.
     */
    public InfoItem mSelfItem;
    
    /**
     * Bold color for a row whose text equals the online presence string; every other row uses
     * mDefaultColor in the normal style.
     */
    public int mAccentColor;
    public int mDefaultColor;
    
    public ProfileInfoAdapter(Context context, DTUserProfileInfo profileInfo,
            boolean isSelf, boolean isContact) {
        super();
        mContext = context;
        mProfile = profileInfo;
        mIsContact = isContact;
        if (mIsContact) {
            ContactListItemModel contact = ContactDataManager.getInstance()
                    .getContactByUserId(profileInfo.userID);
            if (contact != null) {
                mContactId = contact.getContactId();
            }
        }
        mAccentColor = Color.parseColor("#FF6632");
        mDefaultColor = Color.parseColor("#222222");
        if (isSelf) {
            mSelfItem = new InfoItem();
            populateDetails();
        } else {
            populateLocation();
        }
    }
    
    public final void populateDetails() {
        mData.clear();
        InfoItem infoItem = new InfoItem();
        infoItem.type = 1;
        infoItem.value = mContext.getString(R.string.elrania_id_id)
                + mProfile.elraniaID;
        mData.add(infoItem);
        
        // Age comes from the birthday when it parses and from the stored age otherwise, and a
        // negative age is left out. For example, gender 1, age 30 and marital 3 give the female
        // label + ' / 30 / ' + the married label.
        Calendar birthdayCal = DateUtils2.parseDate(mProfile.birthday);
        int age;
        if (birthdayCal != null) {
            age = DateUtils2.getAgeInYears(birthdayCal.getTime());
        } else {
            age = mProfile.age;
        }
        String genderAge;
        int gender = mProfile.gender;
        // Gender 0 and 1 choose the male and female labels; any other value falls back to the
        // "other" label.
        if (gender == 0) {
            genderAge = mContext.getString(R.string.male);
        } else if (gender == 1) {
            genderAge = mContext.getString(R.string.female);
        } else {
            genderAge = mContext.getString(R.string.calling_rates_type_Other);
        }
        if (age >= 0) {
            genderAge += " / " + age;
        }
        String marital = null;
        if (mProfile.marital > 0 && mProfile.marital < 4) {
            marital = mContext.getString(maritalStatusResIds[mProfile.marital - 1]);
        }
        if (!TextUtils.isEmpty(marital)) {
            genderAge += " / " + marital;
        }
        InfoItem item = new InfoItem();
        item.type = 2;
        item.value = genderAge;
        mData.add(item);
        
        // The online status row is added only when the presence lookup returns non-empty text.
        String onlineStatus = ToolsForPresence.getContactProfileOnlineStatus(mProfile.userID);
        if (!TextUtils.isEmpty(onlineStatus)) {
            InfoItem onlineStatusItem = new InfoItem();
            onlineStatusItem.type = 3;
            onlineStatusItem.value = onlineStatus;
            mData.add(onlineStatusItem);
        }
    }
    
    /**
     * Each row is added only when its field is non-empty, so the list can end up empty.
     */
    public final void populateLocation() {
        mData.clear();
        if (!TextUtils.isEmpty(mProfile.address_city)) {
            InfoItem item = new InfoItem();
            item.type = 4;
            item.value = mContext.getString(R.string.location_info,
                    mProfile.address_city);
            mData.add(item);
        }
        if (!TextUtils.isEmpty(mProfile.fromAddr)) {
            InfoItem item = new InfoItem();
            item.type = 5;
            item.value = mContext.getString(R.string.hometown_info,
                    mProfile.fromAddr);
            mData.add(item);
        }
    }
    
    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int pos) {
        if (pos < mData.size() && pos >= 0) {
            return mData.get(pos);
        }
        return null;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        InfoViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.profile_contact_info_item, null);
            holder = new InfoViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.textView = (TextView) convertView.findViewById(R.id.text);
            holder.extraView = (ImageView) convertView.findViewById(R.id.extra);
            convertView.setTag(holder);
        } else {
            holder = (InfoViewHolder) convertView.getTag();
        }
        // Reads mData directly rather than through getItem, relying on the list view to pass only
        // positions below getCount.
        final InfoItem item = mData.get(pos);
        holder.iconView.setImageResource(iconResIds[item.type]);
        holder.textView.setText(item.value);
        // Highlighting compares the row text with the presence string, so it applies to whichever
        // row's value matches it exactly.
        if (mContext.getString(R.string.presence_online).equals(item.value)) {
            holder.textView.setTextColor(mAccentColor);
            holder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            holder.textView.setTextColor(mDefaultColor);
            holder.textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        // Only the ID row shows the extra icon. The else branch hides the icon and restores end
        // ellipsis because row views are recycled across row types.
        if (item.type == 1) {
            holder.textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
            holder.extraView.setVisibility(View.VISIBLE);
            if (mIsContact) {
                final InfoViewHolder holderRef = holder;
                // The icon shows the favorite state at bind time, and the click handler checks the
                // state again when tapped instead of relying on what was drawn.
                if (FavoriteManager.getInstance().isDtFavorite(mProfile.userID)) {
                    holderRef.extraView.setImageResource(R.drawable.profile_fav_icon);
                } else {
                    holderRef.extraView.setImageResource(R.drawable.profile_no_fav_icon);
                }
                holderRef.extraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FavoriteManager.getInstance().isDtFavorite(mProfile.userID)) {
                            holderRef.extraView.setImageResource(R.drawable.profile_no_fav_icon);
                            FavoriteManager.getInstance().removeFavorite(mProfile.userID, mContactId);
                            ProfileToast.getInstance().showNormalToastRes(mContext, R.string.remove_favorite);
                        } else {
                            holderRef.extraView.setImageResource(R.drawable.profile_fav_icon);
                            FavoriteManager.getInstance().addFavorite(mProfile.userID, mContactId);
                            ProfileToast.getInstance().showIconToastRes(mContext, R.string.favorite_added);
                        }
                    }
                });
            } else {
                // Non-contacts get a say-hi icon that opens a chat with the user; the cast
                // requires mContext to be an Activity.
                holder.extraView.setImageResource(R.drawable.profile_say_hi_icon);
                holder.extraView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatMgr.getInstance().changeViewToChat(
                                String.valueOf(mProfile.userID), (Activity) mContext);
                    }
                });
            }
        } else {
            holder.extraView.setVisibility(View.GONE);
            holder.textView.setEllipsize(TextUtils.TruncateAt.END);
        }
        return convertView;
    }
    
    public void updateSelfItem(boolean show) {
        if (show) {
            // The contains check stops the name row from being inserted twice; it always goes to
            // index 0, before the ID row.
            if (!mData.contains(mSelfItem)) {
                mSelfItem.type = 0;
                // An empty full name falls back to the numeric ID, and line breaks are replaced
                // with spaces so the name stays on one line.
                if (TextUtils.isEmpty(mProfile.fullName)) {
                    mSelfItem.value = String.valueOf(mProfile.elraniaID);
                } else {
                    mSelfItem.value = mProfile.fullName.replace("\n", " ")
                            .replace("\r", " ");
                }
                mData.add(0, mSelfItem);
            }
        } else {
            if (mSelfItem != null) {
                mData.remove(mSelfItem);
            }
        }
    }
    
    public static class InfoViewHolder {
        public ImageView iconView;
        public TextView textView;
        public ImageView extraView;
    }

    public static class InfoItem {
        public int type; // 0 nick name 1 ID 2 gender|age|marital 3 online status 4 address 5 hometown
        public String value;
    }
}
