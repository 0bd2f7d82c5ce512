package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;

import app.callhistory.CallHistoryManager;
import app.dialog3.DialogFactory;
import me.core.app.im.call.CallManager;
import me.core.app.im.call.CallPurchaseHelper;
import me.core.app.im.call.CallStarter;
import me.core.app.im.call.DTCall;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.newprofile.activity.ElraniaContactProfileActivity;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.PhoneNumberParser;
import me.core.app.im.util.ToolsForListView;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import app.sms.SmsUtil;

/**
 * Lists all contacts alphabetically with catalog headers, photos, optional numbers, unread counts
 * and call or message shortcuts.
 */
public class ContactAllAdapter extends BaseAdapter implements SectionIndexer {

    public static String TAG = "ContactAllAdapter";

    public Activity activity;
    public ArrayList contacts = new ArrayList();

    public ContactAllAdapter(Activity activity, ArrayList contacts) {
        this.activity = activity;
        setContacts(contacts);
    }

    /**
     * The contacts are copied into this adapter's own list, so removals do not touch the caller's
     * list. Entries with a null display name are dropped because catalogs and headers are built
     * from that name.
     */
    public void setContacts(ArrayList contacts) {
        this.contacts.clear();
        this.contacts.addAll(contacts);

        for (int i = 0; i < this.contacts.size(); i++) {
            String name = ((ContactListItemModel) this.contacts.get(i)).getContactNameForUI();
            if (name == null) {
                this.contacts.remove(i);
                // Steps back so the element that shifted into slot i is checked too, e.g. [A,
                // null, null, B] becomes [A, B].
                i--;
            }
        }
    }

    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Same lookup as the header catalogs: returns the first row whose catalog starts with the
     * character code sectionIndex, or -1. Each catalog must be non-empty.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        final int len = this.getCount();
        for (int i = 0; i < len; i++) {
            String s = ToolsForListView.getCatalog(((ContactListItemModel) contacts.get(i)).getContactNameForUI());
            char[] sArray = s.toCharArray();
            char firstChar = sArray[0];
            if (firstChar == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactAllViewHolder holder = null;

        if (convertView == null) {
            LayoutInflater contactsAllInflater = LayoutInflater.from(activity);
            convertView = contactsAllInflater.inflate(R.layout.contacts_all_item, null);
            holder = new ContactAllViewHolder();
            holder.photo = (RecyclingImageView) convertView.findViewById(R.id.all_item_photo);
            holder.facebookIcon = (ImageView) convertView.findViewById(R.id.all_item_photo_iv_fb);
            holder.catalog = (TextView) convertView.findViewById(R.id.all_item_catalog);
            holder.name = (TextView) convertView.findViewById(R.id.all_item_name);
            holder.number = (TextView) convertView.findViewById(R.id.all_item_num);
            holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.all_item_right_layout);
            holder.phoneIcon = (ImageView) convertView.findViewById(R.id.all_item_phone);
            holder.callCount = (Button) convertView.findViewById(R.id.all_item_phone_num);
            holder.msgIcon = (ImageView) convertView.findViewById(R.id.all_item_msg);
            holder.msgCount = (Button) convertView.findViewById(R.id.all_item_msg_num);
            holder.callLayout = (RelativeLayout) convertView.findViewById(R.id.all_item_call_layout);
            holder.msgLayout = (RelativeLayout) convertView.findViewById(R.id.all_item_msg_layout);
            convertView.setTag(holder);
        } else {
            holder = (ContactAllViewHolder) convertView.getTag();
        }

        final ContactListItemModel model = (ContactListItemModel) contacts.get(position);

        // A header shows on row 0 and wherever the catalog differs from the previous row's, so
        // rows of one catalog share a single header.
        String catalog = ToolsForListView.getCatalog(model.getContactNameForUI());
        // partition
        if (position == 0) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(catalog);
        } else {
            if (catalog.equals(ToolsForListView.getCatalog(((ContactListItemModel) contacts.get(position - 1))
                    .getContactNameForUI()))) {
                holder.catalog.setVisibility(View.GONE);
            } else {
                holder.catalog.setVisibility(View.VISIBLE);
                holder.catalog.setText(catalog);
            }
        }

        // photo
        HeadImgMgr.getInstance().displayContactHead(model.getContactId(), model.getUserId(), model.getSocialID(), model.getPhotoUrl(), holder.photo);

        if (model.getSocialID() > 0l) {
            holder.facebookIcon.setVisibility(View.VISIBLE);
        } else {
            holder.facebookIcon.setVisibility(View.GONE);
        }

        // name
        holder.name.setText(model.getContactNameForUI());

        // number
        if (model.isNeedShowNum()) {
            holder.number.setVisibility(View.VISIBLE);
            holder.number.setText(model.getContactShowNumString());
        } else {
            holder.number.setVisibility(View.GONE);
        }
        
        boolean isPrivatePhoneNumberEnable = PrivatePhoneNumberManager.getInstance().hasPhoneNumbers();

        //right button
        if ((model.getUserId() == 0 && !isPrivatePhoneNumberEnable) || (isPrivatePhoneNumberEnable && !model.hasPhoneNumber())) {
            holder.rightLayout.setVisibility(View.GONE);
            holder.callCount.setVisibility(View.GONE);
            holder.msgCount.setVisibility(View.GONE);
        } else {
            holder.rightLayout.setVisibility(View.VISIBLE);

            //unread message count
            Integer msgCount = UnreadManager.getInstance().getUnreadNum("" + model.getUserId());
            if (msgCount != null && msgCount > 0) {
                model.setMsgCount(msgCount);
            } else {
                model.setMsgCount(0);
            }
            
            //unread call count
            int callCount = CallHistoryManager.getInstance().getUnreadCountOfUser("" + model.getUserId());           
            if (callCount > 0) {           
              model.setCallCount(callCount);
            }
            
            if (model.getCallCount() != 0) {
                holder.callCount.setVisibility(View.VISIBLE);
                holder.callCount.setText("" + model.getCallCount());
            } else {
                holder.callCount.setVisibility(View.GONE);
            }

            
            if (model.getMsgCount() != 0) {
                holder.msgCount.setVisibility(View.VISIBLE);
                holder.msgCount.setText("" + model.getMsgCount());
            } else {
                holder.msgCount.setVisibility(View.GONE);
            }

            DTCall call = CallManager.getInstance().getCurrentCall();
            // The calling icon is shown only when the current call is with this contact and is
            // active, calling or answering.
            if (call != null && Long.valueOf(call.getPeerId()).longValue() == model.getUserId()
                    && (call.isCallActive() 
                            || (call.getCallState() == DTCall.CallState.CALLING) 
                            || (call.getCallState() == DTCall.CallState.ANSWERING))) {
                holder.phoneIcon.setImageResource(R.drawable.contacts_calling);
            } else {
                holder.phoneIcon.setImageResource(R.drawable.contacts_calls);
            }

            //set right button listener 
            holder.callLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    callContact(model);
                }
            });

            holder.msgLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    messageContact(model);
                }
            });
        }

        //set listener
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Contacts with a positive Elrania id open the Elrania profile, and all others
                // open the system contact profile.
                if (model.getElraniaId() > 0) {
                    ElraniaContactProfileActivity.start(activity, model);
                } else {
                    SystemContactProfileActivity.start(activity, model);
                }
            }
        });
        return convertView;
    }

    public static String getTag() {
        return TAG;
    }

    public static Activity getActivity(ContactAllAdapter adapter) {
        return adapter.activity;
    }

    //callButton click listener
    public void callContact(final ContactListItemModel model) {
        boolean bUsePrivatePhone = PrivatePhoneNumberManager.getInstance().hasPhoneNumbers();
        if (model.getUserId() != 0 && !bUsePrivatePhone) {
            CallStarter.startFreeCallAfterCheck(activity, model.getUserId());
        } else {
            CallPurchaseHelper.ensureCallPrivilege(activity, new Runnable() {
                public void run() {
                    CallStarter.startCheapCall(activity, model.getContactNum(), model);
                }
            });
        }
    }

    //smsButton click listener
    public void messageContact(final ContactListItemModel model) {
        boolean bUsePrivatePhone = PrivatePhoneNumberManager.getInstance().hasPhoneNumbers();
        if (model.getUserId() != 0 && !bUsePrivatePhone) {
            ChatMgr.getInstance().changeViewToChat(model.getUserId() + "", activity);
        } else {
            // With zero or one number, SMS starts directly. The target is the contact number, or
            // the first entry reparsed when it is not already parsed, falling back to its raw data
            // when parsing returns null.
            if (!model.hasPhoneNumber() || model.getPhoneNumberArray().size() <= 1) {
                String target = model.getContactNum();
                if (model.getPhoneNumberArray().size() >= 1) {
                    ContactListItemModel.ContactDataEntry dataEntry = (ContactListItemModel.ContactDataEntry) model.getPhoneNumberArray().get(0);
                    if (!dataEntry.hasParsed()) {
                        target = PhoneNumberParser.parserPhoneNumber(dataEntry.getData());
                        if (target == null) {
                            target = dataEntry.getData();
                        }
                    }
                }
                SmsUtil.startSmsChatWithPhoneNumber(activity, target);
                return;
            }

            // With several numbers, the user picks from a dialog whose items read "type:formatted
            // number", in the same order as getPhoneNumberArray.
            String title = activity.getString(R.string.send_sms_to, model.getContactNameForUI());
            String[] item = new String[model.getPhoneNumberArray().size()];

            for (int i = 0; i < model.getPhoneNumberArray().size(); i++) {
                ContactListItemModel.ContactDataEntry dataEntry = (ContactListItemModel.ContactDataEntry) model.getPhoneNumberArray().get(i);
                int type = dataEntry.getType();
                item[i] = activity.getResources().getString(GlobalForContactType.getResourceIdByPhoneType(type)) + ":"
                        + DtUtil.getFormatedPhoneNumber(dataEntry.getData());
                TZLog.d(TAG, "item = " + item[i]);
            }

            DialogFactory.showDialog(activity, title, null, item, null,
                    new DialogFactory.ItemClickListener() {

                        @Override
                        public void onClick(int which) {
                            // Ignores indices beyond the number list as it stands at click time.
                            if (which < model.getPhoneNumberArray().size()) {
                                ContactListItemModel.ContactDataEntry dataEntry = (ContactListItemModel.ContactDataEntry) model.getPhoneNumberArray().get(which);
                                String number = dataEntry.getData();
                                if (!dataEntry.hasParsed()) {
                                    TZLog.d(getTag(), " the phone number has not parsed " + number);
                                    // Unparsed numbers are parsed again, and the raw data is used
                                    // if parsing returns null.
                                    number = PhoneNumberParser.parserPhoneNumber(number);
                                    if (number == null) {
                                        number = dataEntry.getData();
                                    }
                                }

                                SmsUtil.startSmsChatWithPhoneNumber(getActivity(ContactAllAdapter.this), number);
                            }
                        }
                    });
        }

    }

    public class ContactAllViewHolder {
        public RecyclingImageView photo;

        public ImageView facebookIcon;

        public ImageView phoneIcon;

        public ImageView msgIcon;

        public LinearLayout rightLayout;

        public RelativeLayout callLayout;

        public RelativeLayout msgLayout;

        public TextView catalog;

        public TextView name;

        public TextView number;

        public Button callCount;

        public Button msgCount;
    }

}
