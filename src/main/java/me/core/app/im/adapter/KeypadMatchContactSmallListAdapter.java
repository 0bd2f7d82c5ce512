/*
 * Shows keypad search results as a short contact list. applyMatches stores the keyword and the
 * query ids that matched by name and by phone, then builds matchedItems in order with favorites
 * first. For each row, buildInviteModel resolves the query id through ContactDataManager and
 * builds an InviteContactListItemModel with highlight positions: type 1 marks name or pinyin
 * letters and type 2 marks phone digits. bindView turns those positions into colored spans on the
 * name, pinyin and number views. getCount and getView show rows only after applyMatches has filled
 * matchedItems.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import me.core.app.im.database.ContactSearchManager;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.entity.InviteContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PingYinUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.callhistory.db.FavoriteManager;

public class KeypadMatchContactSmallListAdapter extends BaseAdapter {
    /**
     * TYPE_NAME rows matched by name or pinyin; TYPE_PHONE rows matched by phone number only.
     */
    public enum MatchedItemType {
        TYPE_NAME,
        TYPE_PHONE
    }

    public class KeypadContactViewHolder {
        public TextView nameView;
        public TextView numView;
        public TextView pinyinView;
        public ImageView detailButton;
    }

    /**
     * id is a query id passed to ContactDataManager.getContactByQueryId, not the contact id the
     * model carries.
     */
    public class MatchedItem {
        public MatchedItemType type;
        public Integer id;

        public MatchedItem(MatchedItemType type, Integer id) {
            this.type = type;
            this.id = id;
        }

        public Integer getId() {
            return this.id;
        }

        public MatchedItemType getType() {
            return this.type;
        }
    }

    public ArrayList items = new ArrayList();
    public Context context;
    /**
     * Query ids that matched by name; applyMatches replaces this by reference, and
     * buildInviteModel checks it to drop phone rows that a name row already covers.
     */
    public Vector contactIds = new Vector();
    public Vector phoneIds = new Vector();
    /**
     * Ordered MatchedItem list behind getCount, one entry per visible row.
     */
    public ArrayList matchedItems = new ArrayList();
    /**
     * Typed keypad text that buildInviteModel finds in a phone number with indexOf to place the
     * digit highlights.
     */
    public String keyword = "";
    /**
     * -1 means no row is selected; clearSelection puts it back to -1.
     */
    public int selectedPosition = -1;

    /**
     * A null users list leaves items empty, because setItems ignores null.
     */
    public KeypadMatchContactSmallListAdapter(Context context, ArrayList users) {
        this.context = context;
        setItems(users);
    }

    /**
     * Counts the spaces in str up to the letter at space-free index pos, and returns 0 for null,
     * empty or pos <= 0. bindView adds the count to a highlight index; for "Ann Lee" and pos 3,
     * one space comes before that letter, so index 3 moves to 4.
     */
    public final int countSpaces(String str, int pos) {
        if (str == null || str.length() == 0 || pos <= 0) {
            return 0;
        }
        int count = 0;
        // Each space found extends the bound by one, so the scan stops at the pos-th non-space
        // character; pos plus the spaces counted must stay below str.length(), or charAt throws.
        for (int i = 0; i <= pos + count; i++) {
            if (str.charAt(i) == ' ') {
                count++;
            }
        }
        return count;
    }

    /**
     * applyMatches stores the caller's vectors by reference, so clearing here also empties the
     * vectors passed to the last applyMatches call.
     */
    public void clearMatches() {
        this.contactIds.clear();
        this.phoneIds.clear();
        this.matchedItems.clear();
    }

    /**
     * Returns null for a position at or past the end of matchedItems, or when the query id
     * resolves to no contact.
     */
    public final ContactListItemModel getContactModel(int position) {
        ContactListItemModel model = null;
        if (position < this.matchedItems.size()) {
            model = ContactDataManager.getInstance().getContactByQueryId(((MatchedItem) this.matchedItems.get(position)).getId().intValue());
        }
        return model;
    }

    /**
     * Builds a new model on every call, and both getItem and bindView call it, so each bind of a
     * row rebuilds its highlights.
     */
    public final InviteContactListItemModel buildInviteModel(int position) {
        ContactListItemModel contactModel = getContactModel(position);
        // Unlike getContactModel, this get has no bounds check, so position must be below
        // getCount().
        MatchedItem item = (MatchedItem) this.matchedItems.get(position);
        InviteContactListItemModel model;
        int index;
        int i;
        if (item.getType() == MatchedItemType.TYPE_NAME) {
            int contactId = item.getId().intValue();
            if (contactModel == null) {
                return null;
            }
            model = new InviteContactListItemModel();
            Vector outIndex = new Vector();
            // ContactSearchManager fills outIndex, and its integers become the type-1 highlight
            // positions that bindView applies to the pinyin text or to the name.
            String pinyin = ContactSearchManager.getInstance().getPinyin(contactId, outIndex);
            ArrayList namePositions = new ArrayList();
            String name = contactModel.getContactNameRaw();
            for (i = 0; i < outIndex.size(); i++) {
                namePositions.add((Integer) outIndex.get(i));
            }
            model.addHilightType((byte) 1);
            model.setHilightLetters((byte) 1, namePositions);
            model.setContactName(name);
            model.setPinyin(pinyin);
            model.setContactId(contactModel.getContactId());
            // Only the first phone number is used; a contact with no numbers keeps null data, so
            // bindView shows an empty number line.
            if (contactModel.getPhoneNumberArray() != null && contactModel.getPhoneNumberArray().size() > 0) {
                ContactListItemModel.ContactDataEntry phone = (ContactListItemModel.ContactDataEntry) contactModel.getPhoneNumberArray().get(0);
                String number = phone.getData();
                model.setData(phone.getmOriginalData());
                model.setRawData(number);
                model.setDataType(phone.getType());
                // Every keyword character maps to one digit position; for number "5551234" and
                // keyword "123", index is 3 and positions 3, 4 and 5 are highlighted.
                index = number.indexOf(this.keyword);
                if (index >= 0) {
                    model.addHilightType((byte) 2);
                    ArrayList digitPositions = new ArrayList();
                    for (i = 0; i < this.keyword.length(); i++) {
                        digitPositions.add(Integer.valueOf(index + i));
                    }
                    model.setHilightLetters((byte) 2, digitPositions);
                }
            }
            return model;
        } else if (item.getType() == MatchedItemType.TYPE_PHONE) {
            Integer id = item.getId();
            // A phone match whose id is also in contactIds returns null, so no model is built for
            // it here.
            if (!this.contactIds.contains(id) && contactModel != null) {
                String name = contactModel.getContactNameRaw();
                model = new InviteContactListItemModel();
                model.setContactName(name);
                model.setContactId(contactModel.getContactId());
                // This branch reads the first number without a size check, so a contact matched by
                // phone must have at least one number.
                ContactListItemModel.ContactDataEntry phone = (ContactListItemModel.ContactDataEntry) contactModel.getPhoneNumberArray().get(0);
                String phoneNumber = phone.getData();
                model.setData(phone.getmOriginalData());
                model.setRawData(phoneNumber);
                model.setDataType(phone.getType());
                index = phoneNumber.indexOf(this.keyword);
                if (index >= 0) {
                    model.addHilightType((byte) 2);
                    ArrayList positions = new ArrayList();
                    for (i = 0; i < this.keyword.length(); i++) {
                        positions.add(Integer.valueOf(index + i));
                    }
                    model.setHilightLetters((byte) 2, positions);
                }
                return model;
            }
            return null;
        }
        // A MatchedItem whose type is neither value yields no model.
        model = null;
        return model;
    }

    @Override
    public int getCount() {
        return this.matchedItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns a model built on demand, not an object stored in the adapter.
        return buildInviteModel(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.keypad_match_contact_small_item, null);
            KeypadContactViewHolder holder = new KeypadContactViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.keypad_match_contact_small_name);
            holder.pinyinView = (TextView) convertView.findViewById(R.id.keypad_match_contact_pinyin);
            holder.numView = (TextView) convertView.findViewById(R.id.keypad_match_contact_small_num);
            holder.detailButton = (ImageView) convertView.findViewById(R.id.ib_detail);
            convertView.setTag(holder);
        } else {
            KeypadContactViewHolder keypadContactViewHolder = (KeypadContactViewHolder) convertView.getTag();
        }
        // bindView reads the holder from the view's tag, so the tag must be set before this call.
        bindView(convertView, position);
        return convertView;
    }

    /**
     * A null list is ignored and items keeps its old contents; otherwise items becomes a copy of
     * the given list.
     */
    public void setItems(ArrayList iItems) {
        if (iItems != null) {
            this.items.clear();
            this.items.addAll(iItems);
        }
    }

    /**
     * When the view or the built model is null, nothing is bound and the view keeps its current
     * contents.
     */
    public void bindView(View iView, int position) {
        if (iView != null) {
            InviteContactListItemModel contactModel = buildInviteModel(position);
            if (contactModel != null) {
                KeypadContactViewHolder holder = (KeypadContactViewHolder) iView.getTag();
                if (holder != null) {
                    // The click handler gets the ContactListItemModel, because the profile screens
                    // take that type.
                    bindProfileClick(holder.detailButton, getContactModel(position));
                    Resources res = DTApplication.getInstance().getResources();
                    // Names with Chinese characters get their highlights on the pinyin line; other
                    // names get them on the name itself.
                    boolean containChinese = PingYinUtil.containsChinese(contactModel.getContactName());
                    holder.nameView.setText(contactModel.getContactName());
                    int index;
                    String pinyin;
                    SpannableStringBuilder ssb;
                    ArrayList hilightPositions;
                    int size;
                    if (containChinese && contactModel.getPinyin() != null) {
                        holder.pinyinView.setText("(" + contactModel.getPinyin() + ")");
                    } else {
                        holder.pinyinView.setText("");
                    }
                    // The phone-type label plus ": " is the number line's prefix, and its length
                    // later offsets every digit highlight.
                    String type = res.getString(GlobalForContactType.getResourceIdByPhoneType(contactModel.getDataType())) + ": ";
                    // The presence check uses the original data, but the line shows the raw data.
                    if (contactModel.getData() != null) {
                        holder.numView.setText(type + contactModel.getRawData());
                    } else {
                        holder.numView.setText("");
                    }
                    int hilightColor = res.getColor(R.color.keypad_match_hilight);
                    if (contactModel.getHilightLetters((byte) 1) != null) {
                        if (containChinese) {
                            // Reads the text back from the view so the span indexes count the "("
                            // that wraps the pinyin.
                            pinyin = holder.pinyinView.getText().toString();
                            ssb = new SpannableStringBuilder(pinyin);
                            hilightPositions = contactModel.getHilightLetters((byte) 1);
                            size = hilightPositions.size();
                            for (int i = 0; i < size; i++) {
                                index = ((Integer) hilightPositions.get(i)).intValue();
                                // The +1 skips the "(" added above: pinyin position 0 is char 1 of
                                // "(li)".
                                ssb.setSpan(new ForegroundColorSpan(hilightColor), index + 1, (index + 1) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                holder.pinyinView.setText(ssb);
                            }
                        } else {
                            // Here the highlight positions skip spaces, so countSpaces moves each
                            // one onto the real character; for "Ann Lee", positions 0 and 3 color
                            // the "A" and the "L" at index 4.
                            pinyin = holder.nameView.getText().toString();
                            ssb = new SpannableStringBuilder(pinyin);
                            hilightPositions = contactModel.getHilightLetters((byte) 1);
                            size = hilightPositions.size();
                            for (int i = 0; i < size; i++) {
                                index = ((Integer) hilightPositions.get(i)).intValue();
                                int spaces = countSpaces(pinyin, index);
                                ssb.setSpan(new ForegroundColorSpan(hilightColor), (index + spaces) + 0, ((index + spaces) + 0) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                holder.nameView.setText(ssb);
                            }
                        }
                    }
                    if (contactModel.getHilightLetters((byte) 2) != null) {
                        String numberText = holder.numView.getText().toString();
                        SpannableStringBuilder numberSsb = new SpannableStringBuilder(numberText);
                        // Digit positions index the bare number, so the label prefix length is
                        // added; with a 3-character prefix, digit 3 is colored at index 6.
                        int startIndex = type.length() + 0;
                        ArrayList digitPositions = contactModel.getHilightLetters((byte) 2);
                        int digitCount = digitPositions.size();
                        for (int i = 0; i < digitCount; i++) {
                            int digitIndex = ((Integer) digitPositions.get(i)).intValue();
                            // A position that would land past the end of the text is logged and
                            // skipped, so setSpan never gets an out-of-range index.
                            if (digitIndex + startIndex >= numberText.length()) {
                                TZLog.e("KeypadMatchContactSmallListAdapter", "index out of boundary - str=" + numberText + ", startIndex=" + startIndex + ", i=" + digitIndex);
                            } else {
                                numberSsb.setSpan(new ForegroundColorSpan(hilightColor), digitIndex + startIndex, (digitIndex + startIndex) + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                                holder.numView.setText(numberSsb);
                            }
                        }
                    }
                    // A favorite gets its icon on the pinyin line when that line is shown and on
                    // the name otherwise, and the other view is cleared; the return skips the
                    // clears below.
                    if (FavoriteManager.getInstance().isLocalFavorite(contactModel.getContactId())) {
                        if (containChinese && contactModel.getPinyin() != null) {
                            FavoriteManager.getInstance().showFavoriteIcon(holder.pinyinView, 10);
                            FavoriteManager.getInstance().clearFavoriteIcon(holder.nameView);
                            return;
                        } else {
                            FavoriteManager.getInstance().showFavoriteIcon(holder.nameView, 10);
                            FavoriteManager.getInstance().clearFavoriteIcon(holder.pinyinView);
                            return;
                        }
                    }
                    // Non-favorites have the icon cleared from both views, because a reused row
                    // may have shown a favorite.
                    FavoriteManager.getInstance().clearFavoriteIcon(holder.nameView);
                    FavoriteManager.getInstance().clearFavoriteIcon(holder.pinyinView);
                }
            }
        }
    }

    public void clearSelection() {
        this.selectedPosition = -1;
    }

    /**
     * A click opens the Elrania profile when the contact's Elrania id is > 0 and the system
     * profile otherwise. The context must be an Activity, and a null model makes the click do
     * nothing.
     */
    public final void bindProfileClick(View detailButton, final ContactListItemModel contactModel) {
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (contactModel != null) {
                    if (contactModel.getElraniaId() > 0) {
                        ElraniaContactProfileActivity.start((Activity) KeypadMatchContactSmallListAdapter.this.context, contactModel);
                    } else {
                        SystemContactProfileActivity.start((Activity) KeypadMatchContactSmallListAdapter.this.context, contactModel);
                    }
                }
            }
        });
    }

    /**
     * Stores both vectors by reference and rebuilds matchedItems: favorite name rows, favorite
     * phone rows, then the other name and phone rows, each in vector order. For names [1 favorite,
     * 2] and phones [3, 4 favorite, 2], the order is N1, P4, N2, P3, and phone id 2 is dropped
     * because it also matched by name. Ids that resolve to no contact are dropped. The list view
     * is not notified here.
     */
    public void applyMatches(String keyword, Vector vNames, Vector vPhones) {
        this.keyword = keyword;
        this.contactIds = vNames;
        this.phoneIds = vPhones;
        this.matchedItems.clear();
        // This local list collects the non-favorite rows.
        ArrayList nonFavoriteItems = new ArrayList();
        Iterator it = vNames.iterator();
        while (it.hasNext()) {
            int queryId = ((Integer) it.next()).intValue();
            ContactListItemModel model = ContactDataManager.getInstance().getContactByQueryId(queryId);
            if (model != null) {
                if (FavoriteManager.getInstance().isLocalFavorite(model.getContactId())) {
                    this.matchedItems.add(new MatchedItem(MatchedItemType.TYPE_NAME, Integer.valueOf(queryId)));
                } else {
                    nonFavoriteItems.add(new MatchedItem(MatchedItemType.TYPE_NAME, Integer.valueOf(queryId)));
                }
            }
        }
        Iterator iterator = vPhones.iterator();
        while (iterator.hasNext()) {
            int queryId = ((Integer) iterator.next()).intValue();
            ContactListItemModel contactModel = ContactDataManager.getInstance().getContactByQueryId(queryId);
            // An id present in both vectors is listed once, as a name row.
            if (contactModel != null && !vNames.contains(Integer.valueOf(queryId))) {
                if (FavoriteManager.getInstance().isLocalFavorite(contactModel.getContactId())) {
                    this.matchedItems.add(new MatchedItem(MatchedItemType.TYPE_PHONE, Integer.valueOf(queryId)));
                } else {
                    nonFavoriteItems.add(new MatchedItem(MatchedItemType.TYPE_PHONE, Integer.valueOf(queryId)));
                }
            }
        }
        // Non-favorites go after all favorites, keeping their relative order.
        this.matchedItems.addAll(nonFavoriteItems);
        nonFavoriteItems.clear();
    }
}
