/*
 * Builds and binds the rows of a call-history list, including one optional ad banner row.
 * loadCallRecords copies history items from CallHistoryManager into mList, filters them by
 * grouping mode and sorts them. It may then insert one ad item with media type 1. getView sends ad
 * items to getBannerView and all other items to getHistoryView, which fills row text through
 * getCallRecordText or getVoiceMessageText. When a contact's phone type is still unknown, an async
 * contact query is started, and its handler writes the type back into mList and refreshes the
 * list. setFromCall re-checks the ad conditions and adds or removes the ad row and its banner
 * view.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.stats.GaTracker;
import app.callhistory.CallHistoryManager;
import app.callhistory.HistoryItem;
import app.callhistory.MessageHelper;
import app.callhistory.db.CallHistoryDbUtil;
import comparators.RecentItemComparator;
import me.core.app.im.activity.BlockedCallsActivity;
import me.core.app.im.activity.CallRecordsActivity;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.core.app.im.ad.banner.NativeAdBannerView;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.CallHistoryFirstLoadedEvent;
import me.core.app.im.history.CallRecord;
import me.core.app.im.layouts.HistoryLayout;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.ContactDataManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.SharedPreferencesUtilCredit;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CallHistoryAdapter extends BaseAdapter {

    public String TAG = "HistoryListAdapter";

    /**
     * Raw list of HistoryItem objects shared by binding, click handling and the query handler.
     * loadCallRecords clears and refills this same instance and returns it, so the constructor's
     * assignment keeps the same list.
     */
    public ArrayList mList = new ArrayList();


    // Looks up the phone type of a contact's number and updates the matching row.
    public class ContactPhoneTypeQueryHandler extends AsyncQueryHandler {
        /**
         * Index into mList captured when the query started. The result is written to whatever item
         * sits at that index when the query completes, and only if mList still has more items than
         * this index.
         */
        public int queryPosition;
        /**
         * Number of the call record. Each contact number from the cursor is normalised before it
         * is compared against this value.
         */
        public String phoneNumber;
        public ContactPhoneTypeQueryHandler(ContentResolver cr, int queryPosition, String phoneNumber) {
            super(cr);
            this.queryPosition = queryPosition;
            this.phoneNumber = phoneNumber;
        }

        @Override
        public void onQueryComplete(int token, Object cookie, Cursor cursor) {
            // Token 2 matches the token passed to startQuery in getCallRecordText. A null cursor
            // means there is no result, so nothing is updated.
            if (token == 2 && cursor != null) {
                while (cursor.moveToNext()) {
                    int phoneType = cursor.getInt(0);
                    String number = cursor.getString(1);
                    // A null number ends the scan early; the cursor is still closed after the
                    // loop.
                    if (number == null) {
                        break;
                    }

                    // Numbers starting with a plus and other numbers go through different parser
                    // methods. A null parser result keeps the raw number, and any leading plus is
                    // then stripped so the result can be compared with phoneNumber.
                    String processedNumber;
                    if (number.startsWith("+")){
                        processedNumber = PhoneNumberParser.getProcessedString(number);
                    } else {
                        processedNumber = PhoneNumberParser.parserPhoneNumber(number);
                    }
                    if (processedNumber != null) {
                        number = processedNumber;
                    }

                    if (number.startsWith("+")){
                        number = number.substring(1);
                    }

                    if (this.phoneNumber.equals(number)) {
                        // Clamps the contact phone type into the range 1..20: 0 becomes 1, 25
                        // becomes 6, and 3 stays 3. Because the stored type is then nonzero, the
                        // next bind shows a type label instead of starting another query.
                        if (phoneType < 1) {
                            phoneType = 1;
                        }

                        if (phoneType > 20) {
                            phoneType = 6;
                        }

                        // Several cursor rows can match the same number, and each match rewrites
                        // the type and calls notifyDataSetChanged again.
                        if (mList.size() > queryPosition) {
                            HistoryItem item = (HistoryItem)mList.get(queryPosition);
                            if (item != null && item.getCallRecord() != null) {
                                item.getCallRecord().setPhoneType(phoneType);
                                notifyDataSetChanged();
                            }
                        }
                    }
                }
                // The cursor is closed only on this token-2, non-null path.
                cursor.close();
            }
        }
    }

    /**
     * Child views of one history row, cached as the row view's tag so that recycled rows skip the
     * findViewById lookups.
     */
    public class ViewHolder
    {
        public TextView nameView;
        public TextView countView;
        public ImageView statusIcon;
        public TextView statusText;
        public TextView callToText;
        public TextView timeView;
        public LinearLayout arrowLayout;
        public ImageView voicemailIcon;

        /**
         * Click target that opens the row's record through openRecord.
         */
        public View rightLayout;
    }

    public boolean groupByContact = false; // group by contact
    public Activity activity;

    /**
     * Receives onShow once history is loaded, and rebindListeners when the handler gets message 1.
     */
    public HistoryLayout parentLayout;


    public CallHistoryAdapter(Activity activity, boolean groupByContact, HistoryLayout historyLayout) {
        this.activity = activity;
        mList = loadCallRecords();
        this.groupByContact = groupByContact;
        this.parentLayout = historyLayout;
        // When history is already loaded, onShow is posted so it runs after the constructor
        // returns. Otherwise the first-loaded event triggers it, and the adapter unregisters from
        // EventBus when that event arrives.
        if (CallHistoryManager.getInstance().isDataLoaded()) {
            TZLog.i(TAG, " Call history has loaded completed ");
            handler.post(new Runnable() {
                @Override
                public void run() {
                    parentLayout.onShow();
                }
            });
        } else {
            EventBus.getDefault().register(this);
        }

        // Preloads AdMob for placement 16, the same placement that loadBannerAd shows.
        AdManager.getInstance().preLoadAdmob(activity, 16);
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when the
     * constructor posts to it. The no-argument Handler binds to the Looper of the thread that
     * creates the adapter. Message 1 rebinds the parent layout's listeners; any other message is
     * only logged.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    parentLayout.rebindListeners();
                    TZLog.d(TAG, "history call first load ok");
                    break;
                default:
                    TZLog.d(TAG, "history call first load ?");
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Runs on the main thread. Unregistering before calling onShow means later events of this type
     * no longer reach this adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCallHistoryFirstLoadedEvent(CallHistoryFirstLoadedEvent event) {
        TZLog.i(TAG, " receive call history first loaded event");
        EventBus.getDefault().unregister(this);
        parentLayout.onShow();
    }

    /**
     * Type 0 is a history row and type 1 is the ad row. getItemViewType returns the media type
     * directly, so every item's media type must stay within 0..1 for view recycling to work.
     */
    public final int viewTypeCount = 2;

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        HistoryItem item = (HistoryItem)getItem(position);
        if (item != null) {
            // A null item falls back to type 0, the history row.
            return item.getMediaType();
        }
        return 0;
    }

    /**
     * Equal to the media type that addAdItem gives the ad item.
     */
    public final int adViewType = 1;
    /**
     * Changed only through setFromCall, and read by canShowAdBanner.
     */
    public boolean isFromCall = false;
    /**
     * Recomputed from AppConfig.isInRatio(22, 5) each time setFromCall changes isFromCall.
     */
    public boolean isRecentInToAdMobWhiteRatio = false;
    /**
     * Latest list from getRecentAdList. loadBannerAd starts the banner only when this list is
     * non-empty.
     */
    public List adList = null;

    /**
     * Most recently inflated banner view. setFromCall sets it back to null when the ad is hidden.
     */
    public NativeAdBannerView bannerView = null;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HistoryItem item = (HistoryItem)mList.get(position);

        View returnView = null;
        int type = getItemViewType(position);
        if (type == adViewType) {
            returnView = getBannerView(position, item, convertView);
        } else {
            returnView = getHistoryView(position, item, convertView);
        }
        return returnView;
    }

    public final View getBannerView(final int position, HistoryItem item, View convertView) {
        View view = convertView;
        TZLog.i(TAG, "getBannerView position = " + position + ";  convertView = " + view);

        // The ad loads only when a new banner view is inflated. A recycled view keeps whatever it
        // already shows. bannerView points at the most recently inflated banner until it is
        // destroyed.
        if (convertView == null || bannerView == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.history_native_banner_item_view, null);
            bannerView = (NativeAdBannerView) view.findViewById(R.id.ad_banner_view);
            loadBannerAd();
        }

        TZLog.i(TAG, "getView " + "current position:" + position + "  is Ad banner");
        return view;
    }

    public final View getHistoryView(final int position, HistoryItem item, View convertView) {
        View view = convertView;
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.history_all_item, null);

            holder.nameView = (TextView) view.findViewById(R.id.history_all_item_name);
            holder.countView = (TextView) view.findViewById(R.id.history_all_item_count);
            holder.statusIcon = (ImageView) view.findViewById(R.id.history_all_item_status_img);
            holder.statusText = (TextView) view.findViewById(R.id.history_all_item_status_text);
            holder.callToText = (TextView)view.findViewById(R.id.history_all_item_status_call_to_text);

            holder.timeView = (TextView) view.findViewById(R.id.history_all_item_time);
            holder.arrowLayout = (LinearLayout) view.findViewById(R.id.ll_arrow);
            holder.voicemailIcon = (ImageView) view.findViewById(R.id.iv_record_mail);
            holder.rightLayout = view.findViewById(R.id.ll_right);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String title = "";
        // Cleared on each bind because a recycled row may still show a count from another item,
        // and only some branches set a new count.
        holder.countView.setText("");
        // text content
        if (item.isMessageItem()) {
            title = getVoiceMessageText(item, holder);
        } else {
            title = getCallRecordText(item, holder, position);
        }

        holder.nameView.setText(title);

        // A new listener is set on each bind so that it captures the current position. openRecord
        // then reads the item at that position from mList when the click happens.
        holder.rightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openRecord(position);
            }
        });
        return view;
    }

    /**
     * When the ad list is empty the banner's visibility is left as it is. When it is not empty,
     * the banner is made visible and started with AdListManager's list for position 16.
     */
    public final void loadBannerAd() {
        adList = NonIncentiveAdListManager.getInstance().getRecentAdList();

        if (adList != null && adList.size() > 0) {
            bannerView.setPlacement(16);
            bannerView.setVisibility(View.VISIBLE);
            bannerView.startShow(AdListManager.getAdListByPosition(16), 16, 1);
            GaTracker.getInstance().sendEvent("call_history", "call_recent_show_ad_banner", null, 0L);
        }
    }

    /**
     * Returns false whenever AdControlManager.isAdAvailable() is true. Otherwise, an active
     * recent-banner test flag returns true if the screen was reached from a call. Without that
     * flag the result is true only for at most one active number, coming from a call, and credit
     * type 2. For example, one active number, a call and credit type 2 gives true, while two
     * active numbers gives false.
     */
    public boolean canShowAdBanner() {
        final boolean isADFree = AdControlManager.getInstance().isAdAvailable();

        if (isADFree) {
            TZLog.d(TAG, "bill test history banner canShowAdBanner isADFree not show ad return");
            return false;
        }

        final int validPhoneCount = PrivatePhoneNumberManager.getInstance().countActiveNumbers();

        final boolean admobInBlack = AdConfig.getInstance().isAdInBlackList(28);
        final boolean flurryNativeInBlack = AdConfig.getInstance().isAdInBlackList(22);

        final int creditType = SharedPreferencesUtilCredit.getCreditType();

        TZLog.i(TAG, "canShowAdBanner " + "Compliance: " + " admobInBlack:" + admobInBlack + "  flurryNativeInBlack:" + flurryNativeInBlack + "  validPhoneCount:" + validPhoneCount + "  isFromCall:" + isFromCall + "  creditType:" + creditType);

        if (isFromCall) {
            GaTracker.getInstance().sendEvent("flurry_native", "recents_native_ad_after_call", "", 0L);
            if (TestAdFlags.getInstance().isRecentBannerTestActive()) {
                return true;
            }
        }

        boolean autoShow = (validPhoneCount <= 1 && isFromCall && (creditType == 2));

        if (autoShow) {
            GaTracker.getInstance().sendEvent("flurry_native", "recents_native_ad_meet_the_condition", "", 0L);
        }

        return autoShow;
    }

    /**
     * Keeps at most one ad item in the list. Every list item must be non-null, because
     * getMediaType is called on each one.
     */
    public final void addAdItem() {
        if (mList == null) {
            TZLog.i(TAG, "addAdCallItemType " + "mList = null");
            return;
        }

        for (int i = 0; i < mList.size(); i++) {
            HistoryItem historyItem = (HistoryItem) mList.get(i);
            if (historyItem.getMediaType() == 1) {
                TZLog.i(TAG, "addAdCallItemType " + "already has ad banner");
                return;
            }
        }
        HistoryItem adHistoryItem = new HistoryItem();
        adHistoryItem.setMediaType(1);
        // An empty list gets the ad at index 0. Otherwise the ad goes at index 1, below the first
        // sorted entry, so a list of 3 items becomes 4 with the ad second.
        if (mList.size() < 1) {
            mList.add(adHistoryItem);
            TZLog.i(TAG, "addAdCallItemType " + "add at 0");
        } else {
            mList.add(1, adHistoryItem);
            TZLog.i(TAG, "addAdCallItemType " + "add at 1");
        }
    }

    public final void removeAdItem() {
        if (mList == null) {
            TZLog.i(TAG, "removeAdCallItemType " + "mList = null");
            return;
        }

        // Removes only the first ad item found. Breaking right after the removal avoids reading
        // shifted indices.
        for (int i = 0; i < mList.size(); i++) {
            HistoryItem historyItem = (HistoryItem) mList.get(i);
            if (historyItem.getMediaType() == 1) {
                mList.remove(i);
                TZLog.i(TAG, "removeAdCallItemType " + "remove at i = " + i);
                break;
            }
        }
    }

    /**
     * In grouped mode an item is added if it has a nonzero count and a key starting with CALLIN,
     * or if it is a message item with a positive message status. In ungrouped mode every item is
     * added.
     */
    public ArrayList loadCallRecords() {
        mList.clear();
        Iterator iter = CallHistoryManager.getInstance().getHistoryItems().entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry pairs = (Map.Entry) iter.next();
            String key = pairs.getKey().toString();
            HistoryItem item = (HistoryItem)pairs.getValue();

            if (groupByContact && item.getCount() != 0) {
                if (key.startsWith("CALLIN")) {
                    mList.add(item);
                }
            }

            if (groupByContact && item.isMessageItem()) {
                int status = MessageHelper.getInstance().getMessageStatus(item.getMessage(), false);

                if (groupByContact && status > 0) {
                    mList.add(item);
                }
            }

            if (!groupByContact) {
                mList.add(item);
            }
        }

        // Sorting happens before the ad is inserted, so the comparator never sees the ad item and
        // the ad stays at index 1.
        Collections.sort(mList, new RecentItemComparator());

        if (canShowAdBanner()) {
            addAdItem();
        }

        TZLog.d(TAG, "mList.size()  " + mList.size());
        return mList;
    }

    /**
     * Call types 1, 2 and 3 map to the outgoing icon, 4 and 6 to the incoming icon, and 5 to the
     * no-answer icon. Any other type keeps the outgoing default, and type 0 is then decided by
     * call direction and by whether it is a group call.
     */
    public final int getCallIcon(CallRecord record) {
        int resId = R.drawable.icon_call_out;

        switch (record.getCallType()) {
            case 1:
            case 3:
            case 2:
                resId = R.drawable.icon_call_out;
                break;
            case 4:
            case 6:
                resId = R.drawable.icon_call_in;
                break;
            case 5:
                resId = R.drawable.icon_callhistry_noanswer_p;
                break;
        }

        if (record.getCallType() == 0) {

            if (CallHistoryDbUtil.isIncomingCall(record.getCallMotion())) {
                if (record.isGroupCall()) {
                    resId = R.drawable.icon_groupcall_in;
                } else {
                    resId = R.drawable.icon_call_in;
                }
            } else {
                if (record.isGroupCall()) {
                    resId = R.drawable.icon_groupcall_out;
                } else {
                    resId = R.drawable.icon_call_out;
                }
            }
        }

        return resId;
    }

    /**
     * Type 5 opens BlockedCallsActivity. Type 6 opens CallRecordsActivity with the number, the
     * target private number and the record's year-month. Other call records open the history
     * detail. Items without a call record open the chat for their message, if they have one, and
     * broadcast an unread-count refresh.
     */
    public final void openRecord(int position) {
        CallRecord record = ((HistoryItem) mList.get(position)).getCallRecord();
        if (record != null) {

            if (record.getCallType() == 5) {
                Intent intent = new Intent(activity, BlockedCallsActivity.class);
                activity.startActivity(intent);
            } else if (record.getCallType() == 6) {
                Intent intent = new Intent(activity, CallRecordsActivity.class);
                intent.putExtra("RawPhoneNum", record.getCallId());
                intent.putExtra("callType", 6);
                intent.putExtra("private_number", record.getToPrivatePhoneNumber());
                intent.putExtra("this_month_or_last_month", true);
                // SimpleDateFormat uses the device's default time zone, so a start time near a
                // month boundary can fall in a different month on different devices.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM");
                Date date = new Date(record.getStartTime());
                intent.putExtra("QueryMonth", formatter.format(date));
                activity.startActivity(intent);
            } else {
                HistoryItem item = (HistoryItem) mList.get(position);
                CallHistoryManager.getInstance().openHistoryDetail(item, activity);
            }
        } else {
            if (((HistoryItem) mList.get(position)).getMessage() != null) {
                final DTMessage msg = ((HistoryItem) mList.get(position)).getMessage();
                ChatMgr.getInstance().changeViewToChat(
                        msg.getConversationUserId(),
                        activity);

                Intent intent = new Intent(BroadcastAction.REFRESH_UNREAD_NUM);
                DTApplication.getInstance().sendBroadcast(intent);
            }
        }
    }

    /**
     * The item must carry a call record. The method fills the status text, the call-to line,
     * colors, the count text and icons for the call type, and returns the title shown in nameView.
     */
    public final String getCallRecordText(HistoryItem item, ViewHolder holder, int position) {
        final CallRecord record = item.getCallRecord();

        int purpose = record.getCallType();

        String contactName = null;
        String contactStatus = null;

        // show number
        String contactNumber = record.getCallId();
        String tempContactNumber = DtUtil.getFormatedPrivatePhoneNumber(contactNumber);

        // The time is made visible here for every call type; only type 5 hides it again below.
        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeView.setText(CallHistoryDbUtil.formatCallListTime(record.getStartTime()));


        // Type 4 status text joins the caller number and the called private number, and the
        // private number carries its display suffix.
        if (purpose == 4) {
            String toPrivatePhone =  DtUtil.getFormatedPrivatePhoneNumber(record.getToPrivatePhoneNumber());
            toPrivatePhone += PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(record.getToPrivatePhoneNumber());

            ContactListItemModel contactItem = ContactDataManager.getInstance()
                    .findContactByNumber(contactNumber);

            if (contactItem != null) {
                contactName = contactItem.getDisplayName();
                contactStatus = tempContactNumber + " " + activity.getString(R.string.call_to) + " " + toPrivatePhone;
                // A phone type of 0 is unresolved. A query is started and the status keeps no type
                // label until ContactPhoneTypeQueryHandler stores the type and the list rebinds
                // through the else branch.
                if (record.getPhoneType() == 0) {
                    if (contactItem.getContactId() != 0) {
                        String[] params = new String[]{"" + contactItem.getContactId(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

                        queryHandler = new ContactPhoneTypeQueryHandler(DTApplication.getInstance().getContentResolver(), position, contactNumber);
                        queryHandler.startQuery(2, null, ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                                "raw_contact_id=? and mimetype =?", params, null);
                    }
                } else {
                    int phoneTypeStringId = GlobalForContactType.getResourceIdByPhoneType(record.getPhoneType());
                    contactStatus = activity.getString(phoneTypeStringId) + ": " + tempContactNumber + " " + activity.getString(R.string.call_to) + " " +  toPrivatePhone;
                }


            } else {
                // When no contact matches and the number equals this literal, the name becomes the
                // unknown-number string.
                if ("99999999999".equals(contactNumber)) {
                    contactName = activity.getString(R.string.unknown_phone_number);
                    contactStatus = activity.getString(R.string.call_to) + " " + toPrivatePhone;
                }
            }
            // Any case that still has no name shows the formatted number and a plain call-to
            // status.
            if (contactName == null) {
                contactName = tempContactNumber;
                contactStatus = activity.getString(R.string.call_to) + " " + toPrivatePhone;
            }
        } else if (purpose == 1
                || purpose == 2
                || purpose == 3) {
            // get name by number
            ContactListItemModel contactItem = ContactDataManager.getInstance()
                    .findContactByNumber(contactNumber);
            if (contactItem != null) {
                contactName = contactItem.getDisplayName();

                // A matched contact with contact id 0 and phone type 0 leaves contactStatus null,
                // so the status text is hidden below.
                if (record.getPhoneType() == 0) {
                    if (contactItem.getContactId() != 0) {
                        contactStatus = tempContactNumber;
                        String[] params = new String[]{"" + contactItem.getContactId(), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};

                        queryHandler = new ContactPhoneTypeQueryHandler(DTApplication.getInstance().getContentResolver(), position, contactNumber);
                        queryHandler.startQuery(2, null, ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.NUMBER},
                                "raw_contact_id=? and mimetype =?", params, null);
                    }
                } else {
                    int phoneTypeStringId = GlobalForContactType.getResourceIdByPhoneType(record.getPhoneType());
                    contactStatus = activity.getString(phoneTypeStringId) + ": " + tempContactNumber;
                }

            } else {
                // Both branches give the same unknown status, and the name falls back to the
                // formatted number.
                if ("99999999999".equals(contactNumber)) {
                    contactStatus = activity.getString(R.string.unknown);
                } else {
                    contactStatus = activity.getString(R.string.unknown);
                }
                contactName = tempContactNumber;
            }
        } else if (purpose == 0) {
            // Type 0 takes its name from the item's title2.
            contactName = item.getTitle2();
            contactStatus = activity.getString(R.string.history_call);
        } else if (purpose == 5) {
            contactName = activity.getString(R.string.call_history_blocked_calls);
            contactStatus = CallHistoryDbUtil.formatCallListTime(record.getStartTime());
            // Blocked-call rows move the time into the status text. INVISIBLE keeps the time
            // view's space in the layout.
            holder.timeView.setVisibility(View.INVISIBLE);
        } else if (purpose == 6){
            // Type 6 status describes the forwarding target. The called private number goes on the
            // separate call-to line set below.
            String toPrivatePhone =  DtUtil.getFormatedPrivatePhoneNumber(record.getToPrivatePhoneNumber());

            String forwardPhone = DtUtil.getFormatedPrivatePhoneNumber(record.getForwardCallToNumber());
            // get name by number
            ContactListItemModel contactItem = ContactDataManager.getInstance()
                    .findContactByNumber(contactNumber);

            if (contactItem != null) {
                contactName = contactItem.getDisplayName();
                contactStatus = activity.getString(R.string.history_call_forward_description, forwardPhone);
            } else {
                if ("99999999999".equals(contactNumber)) {
                    contactName = activity.getString(R.string.unknown_phone_number);
                    contactStatus = activity.getString(R.string.history_call_forward_description, forwardPhone);
                }
            }
            if (contactName == null) {
                contactName = tempContactNumber;
                contactStatus = activity.getString(R.string.history_call_forward_description, forwardPhone);
            }
        }

        // A null status, for example from a call type not handled above, hides the status text but
        // keeps its space.
        if (contactStatus != null) {
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText(contactStatus);
        } else {
            holder.statusText.setVisibility(View.INVISIBLE);
        }

        // The call-to line appears only for type 6 and is GONE for every other type.
        if (purpose == 6) {
            final String toPrivatePhone =  DtUtil.getFormatedPrivatePhoneNumber(record.getToPrivatePhoneNumber());
            String tempText = activity.getString(R.string.call_to) + " " +  toPrivatePhone;
            holder.callToText.setText(tempText);
            holder.callToText.setVisibility(View.VISIBLE);
        } else {
            holder.callToText.setVisibility(View.GONE);
        }

        // In grouped mode, unread missed calls with a nonzero count are red, and everything else
        // is dark red, rgb(128, 0, 0). A count of 3 shows as "(3)", while a count of 1 shows
        // nothing.
        if (groupByContact) {
            if (record.getIsRead() == 0 && CallHistoryDbUtil.isMissedCall(record.getCallMotion())
                    && item.getCount() != 0 ) {
                holder.countView.setTextColor(Color.RED);
                holder.nameView.setTextColor(Color.RED);
            } else {
                holder.countView.setTextColor(Color.rgb(128, 0, 0));
                holder.nameView.setTextColor(Color.rgb(128, 0, 0));
            }
            if (item.getCount() > 1) {
                holder.countView.setText("(" + item.getCount() + ")");
            }
        } else {
            // In ungrouped mode, unread missed calls and unread forwarded calls are red and
            // everything else is black. The count text comes from the item's position value when
            // that value is above 1.
            if (record.getIsRead() == 0 && CallHistoryDbUtil.isMissedCall(record.getCallMotion())) {
                holder.countView.setTextColor(Color.RED);
                holder.nameView.setTextColor(Color.RED);
            } else if (record.getIsRead() == 0 && CallHistoryDbUtil.isForwardCall(record.getCallMotion())) {
                holder.countView.setTextColor(Color.RED);
                holder.nameView.setTextColor(Color.RED);
            } else {
                holder.countView.setTextColor(Color.BLACK);
                holder.nameView.setTextColor(Color.BLACK);
            }
            if (item.getPosition() > 1) {
                holder.countView.setText("(" + item.getPosition() + ")");
            }
        }

        int statusResId = getCallIcon(record);

        holder.statusIcon.setImageResource(statusResId);

        // isRead is checked first, so an item that is both read and selected shows the voicemail
        // icon rather than the recording icon.
        if (item.isRead()) {
            holder.voicemailIcon.setVisibility(View.VISIBLE);
            holder.voicemailIcon.setImageResource(R.drawable.icon_voicemail);
        } else if (item.isSelected()) {
            holder.voicemailIcon.setVisibility(View.VISIBLE);
            holder.voicemailIcon.setImageResource(R.drawable.icon_recording);
        } else {
            holder.voicemailIcon.setVisibility(View.GONE);
        }

        return contactName;
    }

    /**
     * Holds only the most recently started query handler; each bind that starts a query replaces
     * it.
     */
    public AsyncQueryHandler queryHandler = null;


    /**
     * The message status value is used as the unread count, and a value above 1 shows as, for
     * example, "(2)" in red. Whether the message was sent by the current user chooses the outgoing
     * or incoming icon and text. The returned title is the item's title2.
     */
    public final String getVoiceMessageText(HistoryItem item, ViewHolder holder) {
        String text = "";
        final DTMessage msg = item.getMessage();
        holder.timeView.setText(CallHistoryDbUtil.formatCallListTime(msg.getMsgTimestamp()));
        holder.timeView.setVisibility(View.VISIBLE);
        holder.statusText.setVisibility(View.VISIBLE);
        holder.callToText.setVisibility(View.GONE);
        holder.voicemailIcon.setVisibility(View.GONE);

        int count = MessageHelper.getInstance().getMessageStatus(msg, false);
        if (groupByContact) {
            if (count > 1) {
                holder.countView.setTextColor(Color.RED);
                holder.countView.setText("(" + count + ")");
                holder.nameView.setTextColor(Color.RED);
            } else {
                holder.countView.setTextColor(Color.rgb(128, 0, 0));
                holder.nameView.setTextColor(Color.BLACK);
            }
        } else {
            if (count > 1) {
                holder.countView.setTextColor(Color.RED);
                holder.countView.setText("(" + count + ")");
                holder.nameView.setTextColor(Color.RED);
            } else {
                holder.countView.setTextColor(Color.BLACK);
                holder.nameView.setTextColor(Color.BLACK);
            }
        }

        boolean isMyMsg = msg.isSentMsg(DtAppInfo.getInstance().getUserIdValue(), DtAppInfo.getInstance().getLastSearchTermValue());

        if (isMyMsg) {
            holder.statusText.setText(R.string.history_voice_message);
            holder.statusIcon.setImageResource(R.drawable.icon_voice_out);
        } else {
            holder.statusIcon.setImageResource(R.drawable.icon_voice_in);
            holder.statusText.setText(R.string.history_voice_message_receive);
        }
        text = item.getTitle2();
        return text;
    }

    /**
     * Resumes the banner only while it is visible.
     */
    public void resumeBanner() {
        if (bannerView != null && bannerView.getVisibility() == View.VISIBLE) {
            bannerView.onResume();
        }
    }

    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.onDestroy();
        }
    }

    /**
     * Does nothing when the value is unchanged. If ads are allowed, an existing banner reloads its
     * ad; otherwise an ad item is inserted so the next getView inflates a banner. The hide path
     * acts only when a banner view exists: it destroys the banner, clears the field, removes the
     * ad item and refreshes the list.
     */
    public void setFromCall(boolean isFromCall) {
        TZLog.i(TAG, "setIsFromCall " + isFromCall);
        if (this.isFromCall != isFromCall) {
            this.isFromCall = isFromCall;

            if (canShowAdBanner()) {
                if (bannerView != null) {
                    loadBannerAd();
                } else {
                    addAdItem();
                }
                notifyDataSetChanged();
                TZLog.i(TAG, "setIsFromCall show bannerView");
            } else {
                TZLog.i(TAG, "setIsFromCall hide bannerView");
                if (bannerView != null) {
                    bannerView.setVisibility(View.GONE);
                    bannerView.onDestroy();
                    bannerView = null;
                    removeAdItem();
                    notifyDataSetChanged();
                }
            }

            isRecentInToAdMobWhiteRatio =AppConfig.getInstance().isInRatio(22, 5);
            TZLog.i(TAG, "setIsFromCall isRecentInToAdMobWhiteRatio = " + isRecentInToAdMobWhiteRatio);
        }
    }
}
