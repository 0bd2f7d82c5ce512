/*
 * Edits one of two number lists on a private phone item. It edits blockAllWhiteList when
 * showBlockType is WHITE_LIST, and blockNumberList otherwise. onCreate takes the item and the type
 * from the intent and draws the list. Add goes through a contacts prompt to a picker, whose result
 * is inserted at the top. Clear nulls the list after confirmation, and a
 * BlockedNumbersOperateEvent deletes a single number. Every change redraws through showNumberList,
 * and leaving returns the edited item as the activity result.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stats.GaTracker;
import app.dialog.CustomDialog;
import guide.ContactsPermissionHelper;

import java.util.ArrayList;

import me.core.app.im.adapter.BlockedNumbersAdapter;
import me.core.app.im.dialog.requestcontact.ContactsScene;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.event.BlockedNumbersOperateEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.DTBackgroundThread;
import me.core.app.im.util.PhoneNumberParser;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class PrivatePhoneSettingBlockNumbersActivity extends DTActivity implements View.OnClickListener {
    public static final String INTENT_SHOW_BLOCK_TYPE = "showBlockType";
    public static final int WHITE_LIST = 1;
    public static final int BLOCK_LIST = 2;
    private static String TAG = "PrivatePhoneSettingBlockNumbersActivity";
    private Activity mActivity;
    private LinearLayout mBackLayout;
    private LinearLayout mClearLayout;
    private TextView mTitle;
    private ListView mListView;
    private View mDivideView;
    private RelativeLayout mAddLayout;
    private PrivatePhoneItemOfMine item;
    /**
     * WHITE_LIST selects blockAllWhiteList; any other value, BLOCK_LIST included, selects
     * blockNumberList.
     */
    private int showBlockType;
    /**
     * Created on the first non-empty draw and reused after that; showNumberList hands it the
     * current list each time.
     */
    private BlockedNumbersAdapter mSpecifiedUserAdapter;

    /**
     * Inserts at index 0 so the newest number shows first, and creates the list when it is null.
     * There is no duplicate check, so picking the same number twice stores it twice. Null or empty
     * input is ignored and nothing is redrawn.
     */
    private void addNumberItem(String number) {
        if (number != null && !number.isEmpty()) {
            if (this.showBlockType == WHITE_LIST) {
                if (this.item.getBlockAllWhiteList() == null) {
                    ArrayList list = new ArrayList();
                    list.add(number);
                    this.item.blockAllWhiteList = list;
                } else {
                    this.item.getBlockAllWhiteList().add(0, number);
                }
            } else if (this.item.getBlockNumberList() == null) {
                ArrayList list = new ArrayList();
                list.add(number);
                this.item.blockNumberList = list;
            } else {
                this.item.getBlockNumberList().add(0, number);
            }

            this.showNumberList();
        }
    }

    private void initViews() {
        this.mBackLayout = (LinearLayout)this.findViewById(R.id.blocked_numbers_back);
        this.mClearLayout = (LinearLayout)this.findViewById(R.id.blocked_numbers_clear);
        this.mTitle = (TextView)this.findViewById(R.id.blocked_numbers_title);
        this.mListView = (ListView)this.findViewById(R.id.blocked_number_list);
        this.mDivideView = this.findViewById(R.id.blocked_number_divide);
        this.mAddLayout = (RelativeLayout)this.findViewById(R.id.blocked_numbers_add_layout);
    }

    private void onClickAddSpecifiedUser() {
        String[] permissions = new String[]{"android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS"};
        // The picker opens only when runWithPermission returns true. Separately, the success
        // callback reloads contacts on DTBackgroundThread, off the main thread.
        if (this.runWithPermission("set_blockphone", true, permissions, new PermissionManager.ResultCallback() {
            public void onSuccess(PermissionManager.PermissionResult result) {
                DTBackgroundThread.getInstance().post(new Runnable() {
                    public void run() {
                        DTApplication.getInstance().reloadContacts();
                    }
                });
            }

            public void onFail(PermissionManager.PermissionResult result, boolean denied) {
            }
        })) {
            // The current list is passed as BlockList, and request code 23 ties the picker's
            // answer to onActivityResult.
            Intent intent = new Intent(this, SelectContactUserForFilterActivity.class);
            if (this.showBlockType == WHITE_LIST) {
                intent.putExtra("BlockList", this.item.getBlockAllWhiteList());
            } else {
                intent.putExtra("BlockList", this.item.getBlockNumberList());
            }

            this.startActivityForResult(intent, 23);
        }

    }

    /**
     * On OK the list is set to null rather than emptied, and showNumberList treats null the same
     * as empty. Cancel only dismisses the dialog.
     */
    private void onClickClear() {
        CustomDialog.createTwoButtonDialog(this, this.getString(R.string.tip), this.getString(R.string.private_phone_block_setting_clear_list), null, this.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (PrivatePhoneSettingBlockNumbersActivity.this.showBlockType == WHITE_LIST) {
                    PrivatePhoneSettingBlockNumbersActivity.this.item.blockAllWhiteList = null;
                } else {
                    PrivatePhoneSettingBlockNumbersActivity.this.item.blockNumberList = null;
                }

                PrivatePhoneSettingBlockNumbersActivity.this.showNumberList();
            }
        }, this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Always reports RESULT_OK, adding the item when there is one. Both the top back control and
     * the back callback set up in onCreate end here.
     */
    private void onClickTopBack() {
        Intent intent = new Intent();
        if (this.item != null) {
            intent.putExtra("PrivatePhoneItemOfMine", this.item);
        }

        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    private void setListeners() {
        this.mBackLayout.setOnClickListener(this);
        this.mClearLayout.setOnClickListener(this);
        this.mAddLayout.setOnClickListener(this);
    }

    /**
     * Sets the title for the active list, then binds its numbers, or hides the list and its
     * controls when the list is null or empty. For example, after Clear the list is null, so the
     * list view and divider become GONE. Clear becomes INVISIBLE, which keeps its space in the
     * layout.
     */
    private void showNumberList() {
        ArrayList numbers;
        if (this.showBlockType == WHITE_LIST) {
            this.mTitle.setText(this.getString(R.string.private_phone_block_setting_excluded_list));
            numbers = this.item.getBlockAllWhiteList();
        } else {
            this.mTitle.setText(this.getString(R.string.private_phone_block_setting_blocked_list));
            numbers = this.item.getBlockNumberList();
        }

        if (numbers != null && numbers.size() != 0) {
            TZLog.i(TAG, "showNumberList, blockNumberList size:" + numbers.size());
            this.mClearLayout.setVisibility(View.VISIBLE);
            this.mListView.setVisibility(View.VISIBLE);
            this.mDivideView.setVisibility(View.VISIBLE);
            if (this.mSpecifiedUserAdapter == null) {
                this.mSpecifiedUserAdapter = new BlockedNumbersAdapter(this, numbers);
                this.mListView.setAdapter(this.mSpecifiedUserAdapter);
            } else {
                // setItems is needed because the list object can change: Clear followed by an add
                // builds a new ArrayList.
                this.mSpecifiedUserAdapter.setItems(numbers);
                this.mSpecifiedUserAdapter.notifyDataSetChanged();
            }
        } else {
            this.mClearLayout.setVisibility(View.INVISIBLE);
            this.mListView.setVisibility(View.GONE);
            this.mDivideView.setVisibility(View.GONE);
        }

    }

    /**
     * ArrayList.remove(Object) drops only the first equal entry, so a number stored twice needs
     * two deletes. The list is redrawn even when nothing was removed.
     */
    public void deleteNumItem(String number) {
        TZLog.d(TAG, "deleteNumItem, delete number:" + number);
        if (number != null && !number.isEmpty()) {
            ArrayList numbers;
            if (this.showBlockType == WHITE_LIST) {
                numbers = this.item.getBlockAllWhiteList();
                if (numbers != null && numbers.size() > 0) {
                    numbers.remove(number);
                }
            } else {
                numbers = this.item.getBlockNumberList();
                if (numbers != null && numbers.size() > 0) {
                    numbers.remove(number);
                }
            }

            this.showNumberList();
        }

    }

    /**
     * Deletions arrive through EventBus on the main thread, so whatever posts
     * BlockedNumbersOperateEvent does not need a reference to this activity.
     */
    @org.greenrobot.eventbus.Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void handleBlockedNumbersOperateEvent(BlockedNumbersOperateEvent event) {
        if (event != null) {
            String phoneNumber = event.getPhoneNumber();
            TZLog.d(TAG, "onEventMainThread, delete number:" + phoneNumber);
            this.deleteNumItem(phoneNumber);
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked contact takes precedence over a raw number. A raw number is normalized by
        // PhoneNumberParser, and the raw text is kept when parsing returns null or empty.
        if (resultCode == RESULT_OK && requestCode == 23) {
            ContactListItemModel model = (ContactListItemModel)data.getSerializableExtra("ContactModel");
            String num = data.getStringExtra("PhoneNum");
            if (model != null) {
                this.addNumberItem(model.getContactNum());
            } else if (num != null) {
                String parsedNum = PhoneNumberParser.parserPhoneNumber(num);
                if (parsedNum != null && !parsedNum.isEmpty()) {
                    this.addNumberItem(parsedNum);
                } else {
                    this.addNumberItem(num);
                }
            }
        }

    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.blocked_numbers_back) {
            this.onClickTopBack();
        } else if (id == R.id.blocked_numbers_clear) {
            this.onClickClear();
        } else if (id == R.id.blocked_numbers_add_layout) {
            // Contacts access is requested for the SettingBlock scene first. Only a true answer
            // reaches onClickAddSpecifiedUser, which checks permissions again before opening the
            // picker.
            ContactsPermissionHelper.INSTANCE.requestContacts(ContactsScene.SettingBlock, new kotlin.jvm.functions.Function1<Boolean, kotlin.Unit>() {
                @Override
                public kotlin.Unit invoke(Boolean aBoolean) {
                    if (aBoolean) {
                        onClickAddSpecifiedUser();
                    }
                    return null;
                }
            });

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_private_phone_setting_block_numbers);
        GaTracker.getInstance().trackScreen(TAG);
        this.mActivity = this;
        Intent intent = this.getIntent();
        if (intent == null) {
            this.finish();
            return;
        }

        this.item = (PrivatePhoneItemOfMine)intent.getSerializableExtra("PrivatePhoneItemOfMine");
        // Without the extra, the type defaults to 1, which is the white list.
        this.showBlockType = intent.getIntExtra("showBlockType", 1);
        // With no item there is nothing to edit, so the screen closes before any view or EventBus
        // setup.
        if (this.item == null) {
            this.finish();
            return;
        }

        this.initViews();
        this.setListeners();
        this.showNumberList();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        // Back presses run onClickTopBack, so the edited item is returned the same way as with the
        // top back control.
        this.registerBackPressedCallback(true, new Runnable() {
            public void run() {
                onClickTopBack();
            }
        });
    }

    public void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        this.mActivity = null;
    }
}
