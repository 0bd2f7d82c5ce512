/*
 * Lets the user pick one of their usable private phone numbers to configure voicemail, call
 * blocking or call forwarding, depending on which boolean extra launched the screen. onCreate
 * reads the three mode flags, fills NumberListAdapter from PrivatePhoneDataManager's sorted usable
 * items and sets the title and tip. The adapter uses the same flags to decide which status icons
 * each row shows. A GET_PRIVATE_NUMBER_LIST_SUCCESS broadcast posts REFRESH_LIST_UI to mHandler,
 * which reloads the list, and onRestart reloads it as well. Tapping a row passes the item to
 * onClickDoneButton, which opens the settings screen for the active mode.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.core.app.im.manager.DTApplication;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class MoreCallSettingNumberListActivity extends DTActivity {
    private Activity mActivity;
    private LinearLayout mBackLayout;
    private TextView mTitle;
    private TextView mTip;
    private ListView mListView;
    private NumberListAdapter mAdapter;
    private static String tag = "MoreCallSettingNumberListActivity";

    /**
     * Mode flags from the launching intent. If more than one is true, every check in this class
     * tests voicemail first, then block call, then forwarding, so only the first true flag has any
     * effect.
     */
    private boolean mSetVoicemail;
    private boolean mSetBlockCall;
    private boolean mSetCallForward;

    /**
     * Message codes dispatched by mHandler: the two save codes show a toast, and REFRESH_LIST_UI
     * reloads the number list.
     */
    private final int REFRESH_SAVE_OK = 6;
    private final int REFRESH_SAVE_ERROR = 7;

    private final int REFRESH_LIST_UI = 1;
    /**
     * Created during field initialisation, so the no-argument Handler binds to the looper of the
     * thread that constructs the activity, which is the main thread; list refreshes therefore
     * touch the adapter on the UI thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case REFRESH_SAVE_OK:
                    // The toast uses the application context, but its text is resolved through
                    // mActivity.
                    Toast.makeText(DTApplication.getInstance().getApplicationContext(), mActivity.getString(R.string.private_phone_dialog_setting_save_ok_text), Toast.LENGTH_SHORT).show();
                    break;
                case REFRESH_SAVE_ERROR:
                    Toast.makeText(DTApplication.getInstance().getApplicationContext(), mActivity.getString(R.string.private_phone_dialog_setting_save_failed_text), Toast.LENGTH_SHORT).show();
                    break;
                case REFRESH_LIST_UI:
                    refreshPhoneNumberList();
                    break;
                default:
                break;
            }
        }
    };

    /**
     * Registered in onCreate and unregistered in onDestroy; any action other than the list-success
     * one is ignored.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS)) {
                TZLog.d(tag, "onReceive, intent action:" + intent.getAction());
                // The refresh goes through the handler rather than running here, so onDestroy can
                // drop a refresh that is still pending by removing REFRESH_LIST_UI.
                mHandler.sendEmptyMessage(REFRESH_LIST_UI);
            }
        }
    };

    /**
     * Replaces the adapter contents with the data manager's current sorted usable items. It does
     * nothing while the adapter is still null, which is the case until onCreate creates it.
     */
    private void refreshPhoneNumberList() {
        if (this.mAdapter != null) {
            mAdapter.setData(PrivatePhoneDataManager.getInstance().getUsableItemsSorted());
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_call_setting_private_phone_list);
        mActivity = this;

        GaTracker.getInstance().trackScreen(tag);

        Intent intent = this.getIntent();
        if (intent != null) {
            // A missing extra defaults to false. If all three flags are false, the title and tip
            // keep their layout text and tapping a row just finishes the activity.
            mSetVoicemail = intent.getBooleanExtra("AutoSetVoiceMail", false);
            mSetBlockCall = intent.getBooleanExtra("AutoSetBlockCall", false);
            mSetCallForward = intent.getBooleanExtra("AutoSetCallForward", false);
        }

        registerReceiver(mReceiver, new IntentFilter(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS));

        mBackLayout = (LinearLayout) findViewById(R.id.select_pn_back);
        mTitle = (TextView) findViewById(R.id.select_pn_title);
        mTip = (TextView) findViewById(R.id.more_call_setting_tip);

        mAdapter = new NumberListAdapter();
        // The first fill happens before the adapter is attached to the list, so the first layout
        // pass already has its rows.
        mAdapter.setData(PrivatePhoneDataManager.getInstance().getUsableItemsSorted());
        mListView = (ListView) findViewById(R.id.private_phone_number_listview);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes items directly, because the adapter's item ids are
                // positions and no header views are added to this list.
                mAdapter.handleItemClick(view, position);
            }
        });

        mBackLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });


        // Uses the same voicemail, block, forward priority as getView and onClickDoneButton, so
        // the title always matches the icons and the target screen.
        if (mSetVoicemail) {
            mTitle.setText(R.string.more_setup_call_voicemail);
            mTip.setText(R.string.more_setup_call_apply_tip_voicemail);
        } else if (mSetBlockCall) {
            mTitle.setText(R.string.more_setup_call_block);
            mTip.setText(R.string.more_setup_call_apply_tip_block);
        } else if (mSetCallForward) {
            mTitle.setText(R.string.more_setup_call_forwarding);
            mTip.setText(R.string.more_setup_call_apply_tip_callforwarding);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any refresh still queued, so the handler does not reload the adapter after the
        // activity is gone.
        mHandler.removeMessages(REFRESH_LIST_UI);

        if (mReceiver != null ) {
            unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Runs when the activity becomes visible again after being stopped, for example on return
        // from a settings screen it launched. Each row's icons then reflect changes made there.
        refreshPhoneNumberList();
    }

    /**
     * Holds a raw ArrayList whose elements getView and handleItemClick cast to
     * PrivatePhoneItemOfMine.
     */
    public class NumberListAdapter extends BaseAdapter {
        public ArrayList items;

        /**
         * Per-row view cache, stored in the row view's tag so recycled rows skip the findViewById
         * lookups.
         */
        public class ViewHolder {
            public TextView numberText;
            public LinearLayout delimiterLine;
            public LinearLayout delimiterLongerLine;

            public LinearLayout iconLayout;
        }

        public NumberListAdapter() {
            this.items = new ArrayList();
        }

        /**
         * Fetches the item at the clicked position and forwards it to the activity's
         * onClickDoneButton.
         */
        public void handleItemClick(View view, int position) {
            PrivatePhoneItemOfMine privatePhoneItemOfMine = (PrivatePhoneItemOfMine) items.get(position);
            onClickDoneButton(privatePhoneItemOfMine);
        }

        /**
         * Copies the elements into the adapter's own list, so later structural changes to the
         * caller's list do not reach the adapter. A null argument makes addAll throw. Callers must
         * call notifyDataSetChanged afterwards, as refreshPhoneNumberList does.
         */
        public void setData(ArrayList items) {
            this.items.clear();
            this.items.addAll(items);
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ViewHolder holder = null;
            // On first use the row layout is inflated with no parent and its holder is attached as
            // the tag. A recycled row reuses the holder from its tag.
            if (v == null) {
                v = LayoutInflater.from(mActivity).inflate(R.layout.more_call_setting_private_number_list_item, null);
                holder = new ViewHolder();
                holder.numberText = (TextView) v.findViewById(R.id.private_pn_tv);
                holder.delimiterLine = (LinearLayout) v.findViewById(R.id.delimiter_line);
                holder.delimiterLongerLine = (LinearLayout) v.findViewById(R.id.delimiter_line_longer);
                holder.iconLayout = (LinearLayout) v.findViewById(R.id.item_icon_layout);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }

            PrivatePhoneItemOfMine phoneItem = (PrivatePhoneItemOfMine) this.items.get(position);
            // A recycled row may still hold icons from the item it showed before, so its icons are
            // cleared before new ones are added.
            holder.iconLayout.removeAllViews();
            ArrayList<Integer> resIdList = new ArrayList<Integer>();

            String displayNumber = DtUtil.getFormatedPrivatePhoneNumber(phoneItem.getPhoneNumber());
            // The row text is the formatted number followed by a suffix that the data manager
            // derives from the same number.
            displayNumber += PrivatePhoneDataManager.getInstance().getDisplayNameSuffix(phoneItem.getPhoneNumber());

            holder.numberText.setText(displayNumber);

            if (mSetVoicemail) {
                // The voicemail icon shows when use is 1 and status is 1, or when voicemailType is
                // 3, status is 0 and use is 1. For example, type 3, status 0, use 1 shows the
                // icon, while type 2 with the same status and use shows none.
                if ((phoneItem.getUseVoicemail() == 1 && phoneItem.getVoicemailStatus() == 1) ||
                        (phoneItem.voicemailType == 3 && phoneItem.getVoicemailStatus() == 0 && phoneItem.getUseVoicemail() == 1)) {
                    resIdList.add(R.drawable.icon_phonenumber_voicemail);
                }
            } else if (mSetBlockCall) {
                // At most one block icon can appear because the handle value cannot be both 3 and
                // 2. Handle 3 with setting exactly 1 shows the reject icon. Handle 2 with any
                // non-zero setting shows the silent icon.
                if (phoneItem.getCallBlockHandle() == 3 && phoneItem.getCallBlockSetting() == 1) {
				    resIdList.add(R.drawable.icon_phonenumber_rejectcalls);
                }
                if (phoneItem.getCallBlockSetting() != 0 && phoneItem.getCallBlockHandle() == 2) {
                    resIdList.add(R.drawable.icon_phonenumber_silent);
                }
            } else if (mSetCallForward) {
                // A null or empty forward number shows no icon; any non-empty string shows the
                // forwarding icon.
                if (phoneItem.getForwardNumber() != null && phoneItem.getForwardNumber().length() > 0) {
                    resIdList.add(R.drawable.icon_phonenumber_forwarding);
                }
            }
            for (Integer resId : resIdList){
                addIcon(holder.iconLayout,resId);
            }

            // Only the last row gets the longer delimiter; with 3 items, position 2 shows it. Both
            // visibilities are set on every call, because recycled rows carry over the previous
            // state.
            if (position == items.size() -1){
                holder.delimiterLongerLine.setVisibility(View.VISIBLE);
                holder.delimiterLine.setVisibility(View.GONE);
            }else {
                holder.delimiterLongerLine.setVisibility(View.GONE);
                holder.delimiterLine.setVisibility(View.VISIBLE);
            }

            return v;
        }

        /**
         * Adds a square icon of 24 times Global.ScaledDensity pixels, with side margins of 3 times
         * that value; the int casts truncate. For example, a density of 2.0 gives a 48-pixel icon
         * with 6-pixel margins.
         */
        public final void addIcon(LinearLayout layout,int resId){
            ImageView iconImageView = new ImageView(mActivity);
            iconImageView.setImageResource(resId);
            int cor = (int) (24 * Global.ScaledDensity);
            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(cor,cor);
            int margin = (int) (3 * Global.ScaledDensity);
            lps.setMargins(margin,0,margin,0);
            layout.addView(iconImageView,lps);
        }
    }

    /**
     * Chooses the target screen by mode, adds the fixed mode extra where one is used, and passes
     * the selected item under the key PrivatePhoneItemOfMine. With no mode flag set the activity
     * finishes instead. A null item does nothing.
     */
    private void onClickDoneButton(PrivatePhoneItemOfMine privatePhoneItemOfMine) {
        Intent intent = null;
        if (privatePhoneItemOfMine != null) {

            if (mSetVoicemail) {
                intent = new Intent(mActivity, PrivatePhoneVoiceMailActivity.class);
                intent.putExtra("VoicemailType", 2);
            } else if (mSetBlockCall) {
                intent = new Intent(mActivity, PrivatePhoneSettingMuteActivity.class);
                intent.putExtra("IncomingType", 2);
            } else if (mSetCallForward) {
                intent = new Intent(mActivity, PrivatePhoneSettingActivity.class);
            }

            if (intent != null) {
                intent.putExtra("PrivatePhoneItemOfMine", privatePhoneItemOfMine);
                mActivity.startActivity(intent);
            } else {
                finish();
            }
        }
    }
}
