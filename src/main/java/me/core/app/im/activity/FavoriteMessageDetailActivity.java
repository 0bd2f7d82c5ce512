/*
 * Shows one saved favorite message in full. onCreate looks the favorite up in
 * FavoriteMessageManager using the key passed in the intent. initView then fills in the sender's
 * avatar, name and save time, and hands the message body to a fragment chosen by the message type.
 * The menu opens a two-item popup. One item forwards the message through ChatMgr and
 * MessageForwardActivity; the other opens a confirm dialog that passes the message to the
 * favorites manager and closes the screen. mMessage is set once in onCreate and every other method
 * reads it, so none of them can run before that lookup succeeds.
 */
package me.core.app.im.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import app.dialog.CustomDialog;
import app.telbezo.views.PopupMenu2;
import app.stats.GaTracker;
import me.core.app.im.datatype.FavoriteMessage;
import me.core.app.im.datatype.message.DTSmsLocationMessage;
import me.core.app.im.datatype.message.DtLocationMessage;
import me.core.app.im.fragment.FavoriteMessageMapFragment;
import me.core.app.im.fragment.FavoriteMessageVoiceFragment;
import me.core.app.im.fragment.FavoriteMsgImageFragment;
import me.core.app.im.fragment.FavoriteMsgTextFragment;
import me.core.app.im.fragment.FavoriteMsgVideoFragment;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.FavoriteMessageManager;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTAudioUtility;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DtS3LocationMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.log.TZLog;

public class FavoriteMessageDetailActivity extends DTActivity implements View.OnClickListener {

    /**
     * Intent extra name under which callers put the favorite's key; onCreate reads it and passes
     * it to FavoriteMessageManager.findFavorite.
     */
    public static final String MESSAGE_KEY = "message";

    private static final String TAG = "FavoriteMessageDetailActivity";

    /**
     * The favorite being shown. Its msg is the wrapped chat message and its timestamp is the save
     * time. After onCreate it is either set or the activity has already finished.
     */
    private FavoriteMessage mMessage;
    /**
     * The edit-menu view: it takes clicks, and the popup menu is shown anchored to it.
     */
    private View mMenuLayout;
    private View mContainer;

    /**
     * Picks the fragment and its argument bundle from the wrapped message's type. Types 3, 18 and
     * 93 go to the map fragment; 6, 19 and 92 to video; 2, 17 and 91 to image; 9, 336 and 592 to
     * voice; any other type goes to the text fragment with the raw content. Each branch casts msg
     * to the class its type implies, so a type that does not match its class throws
     * ClassCastException here. Every path assigns a fragment.
     */
    private Fragment getContentView () {
        Bundle bundle = new Bundle();
        Fragment fragment;
        switch (mMessage.msg.getMsgType()) {
            // Java matches cases by value, not by order, so this default written first still runs
            // only for types that no case lists.
            default:
                fragment = new FavoriteMsgTextFragment();
                bundle.putString("content", mMessage.msg.getContent());
                break;
            // The three location branches put identical keys; only the cast class differs.
            // ImagePath is plain concatenation with no separator added, so a folder "/dl/42/" and
            // clip "m.jpg" give "/dl/42/m.jpg".
            case 3:
                fragment = new FavoriteMessageMapFragment();
                DtLocationMessage locationMsg = (DtLocationMessage) mMessage.msg;
                bundle.putDouble("Latitude", locationMsg.getLatitude());
                bundle.putDouble("Longitude", locationMsg.getLongitude());
                bundle.putInt("ZoomLevel", locationMsg.getZoomLevel());
                // SentBySelf is worked out by comparing the message with the current account's
                // user id and identity.
                bundle.putBoolean("SentBySelf", locationMsg.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getSelfIdentity()));
                bundle.putString("LocationName", locationMsg.getLocationName());
                bundle.putString("Thoroughfare", locationMsg.getThoroughfare());
                bundle.putString("ImagePath", ToolsForAll.GetDownloadPathOfMessage(locationMsg.getConversationUserId()) + locationMsg.getSmallClipName());
                break;
            case 18:
                fragment = new FavoriteMessageMapFragment();
                DTSmsLocationMessage dtSmsLocationMessage = (DTSmsLocationMessage) mMessage.msg;
                bundle.putDouble("Latitude", dtSmsLocationMessage.getLatitude());
                bundle.putDouble("Longitude", dtSmsLocationMessage.getLongitude());
                bundle.putInt("ZoomLevel", dtSmsLocationMessage.getZoomLevel());
                bundle.putBoolean("SentBySelf", dtSmsLocationMessage.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getSelfIdentity()));
                bundle.putString("LocationName", dtSmsLocationMessage.getLocationName());
                bundle.putString("Thoroughfare", dtSmsLocationMessage.getThoroughfare());
                bundle.putString("ImagePath", ToolsForAll.GetDownloadPathOfMessage(dtSmsLocationMessage.getConversationUserId()) + dtSmsLocationMessage.getSmallClipName());
                break;
            case 93:
                fragment = new FavoriteMessageMapFragment();
                DtS3LocationMessage dtS3LocationMessage = (DtS3LocationMessage) mMessage.msg;
                bundle.putDouble("Latitude", dtS3LocationMessage.getLatitude());
                bundle.putDouble("Longitude", dtS3LocationMessage.getLongitude());
                bundle.putInt("ZoomLevel", dtS3LocationMessage.getZoomLevel());
                bundle.putBoolean("SentBySelf", dtS3LocationMessage.isSentBySelf(AccountManager2.getInstance().getUserIdValue(), AccountManager2.getInstance().getSelfIdentity()));
                bundle.putString("LocationName", dtS3LocationMessage.getLocationName());
                bundle.putString("Thoroughfare", dtS3LocationMessage.getThoroughfare());
                bundle.putString("ImagePath", ToolsForAll.GetDownloadPathOfMessage(dtS3LocationMessage.getConversationUserId()) + dtS3LocationMessage.getSmallClipName());
                break;
            // Video arguments take the thumbnail from the small clip and the video from the big
            // clip, both under the same conversation download folder.
            case 6:
            case 19:
            case 92:
                fragment = new FavoriteMsgVideoFragment();
                DtSharingContentMessage videoMsg = (DtSharingContentMessage) mMessage.msg;
                String imagePath = ToolsForAll.GetDownloadPathOfMessage(videoMsg.getConversationUserId()) + videoMsg.getSmallClipName();
                String videoPath = ToolsForAll.GetDownloadPathOfMessage(videoMsg.getConversationUserId()) + videoMsg.getBigClipName();
                bundle.putString("ImagePath", imagePath);
                bundle.putString("VideoPath", videoPath);
                break;
            case 2:
            case 17:
            case 91:
                fragment = new FavoriteMsgImageFragment();
                DtSharingContentMessage imageMsg = (DtSharingContentMessage) mMessage.msg;
                String largeImagePath = ToolsForAll.GetDownloadPathOfMessage(imageMsg.getConversationUserId()) + imageMsg.getBigClipName();
                // Bundle keys are case sensitive, and this branch uses "imagePath" while the map
                // and video branches use "ImagePath".
                bundle.putString("imagePath", largeImagePath);
                break;
            case 9:
            case 336:
            case 592:
                fragment = new FavoriteMessageVoiceFragment();
                // Voice arguments are a single string joining the message id and sender id with a
                // colon, e.g. id "m7" and sender 42 give "m7:42".
                bundle.putString("message", mMessage.msg.getMsgId() + ":" + mMessage.msg.getSenderId());
                break;
        }
        // Arguments are attached before the fragment is added, so the fragment manager keeps them
        // when it recreates the fragment.
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Needs setContentView and a non-null mMessage first. It also assigns mContainer and
     * mMenuLayout, which later clicks rely on.
     */
    private void initView () {
        View back = findViewById(R.id.v_back);
        TextView time = (TextView) findViewById(R.id.tv_time);
        ImageView head = (ImageView) findViewById(R.id.iv_head);
        TextView name = (TextView) findViewById(R.id.tv_name);
        mContainer = findViewById(R.id.container);
        mMenuLayout = findViewById(R.id.layout_edit);
        back.setOnClickListener(this);
        mMenuLayout.setOnClickListener(this);

        HeadImgMgr.getInstance().displaySenderHead(mMessage.msg, head);
        name.setText(ToolsForMessage.getMessageSenderName(mMessage.msg));
        time.setText(ToolsForTime.GetSystemTimeForShortDate(mMessage.timestamp));
        showContent();
    }

    private void showContent () {
        // After a configuration change the fragment manager restores the earlier fragment into the
        // container; returning here stops a second copy being stacked over it.
        if (getSupportFragmentManager().findFragmentById(R.id.container) != null) {
            return;
        }
        Fragment content = getContentView();
        if (content != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, content).commit();
        }
    }

    /**
     * Popup positions follow the array order: position 0 is forward and position 1 is delete.
     */
    private void showMenu () {
        String[] menuString = new String[]{
                getString(R.string.forward),
                getString(R.string.delete)
        };
        final PopupMenu2 popupMenu = new PopupMenu2(this);
        popupMenu.setItems(menuString, null);
        popupMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        onClickForward();
                        break;
                    case 1:
                        onClickDelete();
                        break;
                }
                // The popup is dismissed after either choice, including when forwarding has just
                // started another activity.
                popupMenu.dismiss2();
            }
        });
        popupMenu.show(mMenuLayout);
    }


    /**
     * Two-button confirm dialog. The button labelled delete wraps this favorite in a one-item
     * list, passes it to FavoriteMessageManager.addFavorites, dismisses and finishes; cancel only
     * dismisses.
     */
    private void onClickDelete () {
        CustomDialog.createTwoButtonDialog(this,
                getString(R.string.info),
                getString(R.string.favorite_delete_dialog_content),
                null,
                getString(R.string.delete),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<FavoriteMessage> list = new ArrayList<FavoriteMessage>();
                        list.add(mMessage);
                        FavoriteMessageManager.getInstance().addFavorites(list);
                        dialog.dismiss();
                        finish();
                    }
                },
                getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    private void onClickForward() {
        // Type 592 is one of the voice-branch types; forwarding it is refused with the unsupported
        // dialog before any file check.
        if (mMessage.msg.getMsgType() == 592) {
            DialogUtil.showMessageForwardUnsupportDialog(this, mMessage.msg.getMsgType());
        } else {
            // Forwarding goes ahead only when the message's file exists. The message is first
            // registered with ChatMgr as pending, and only its key travels in the "contents"
            // extra, not the message itself.
            if (ToolsForMessage.checkMessageFileExists(mMessage.msg)) {
                ChatMgr.getInstance().addPendingMessage(mMessage.msg);
                String forwardKey = ChatMgr.getMessageKey(mMessage.msg);
                Intent intent = new Intent(this, MessageForwardActivity.class);
                intent.putExtra("contents", forwardKey);
                startActivity(intent);
            } else {
                // Missing file: an error dialog with a single OK button and no listener, and
                // nothing is forwarded.
                CustomDialog.createOneButtonDialog(this,
                        getString(R.string.error),
                        getString(R.string.message_forward_failed),
                        null,
                        getString(R.string.ok),
                        null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_back) {
            finish();
        } else if (id == R.id.layout_edit) {
            showMenu();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_message_detail);
        GaTracker.getInstance().trackScreen("FavoriteMessageDetailActivity");
        // If no favorite matches the key, the activity logs it, finishes and returns before
        // initView, which would otherwise dereference a null mMessage.
        String key = getIntent().getStringExtra(MESSAGE_KEY);
        mMessage = FavoriteMessageManager.getInstance().findFavorite(key);
        if (mMessage == null) {
            TZLog.d(TAG, "can not find favorite message by key: " + key);
            finish();
            return;
        }
        initView();
        // The volume-control stream and the key handling below both use TpClient's mode, so the
        // hardware buttons act on that one stream.
        setVolumeControlStream(TpClient.getVolumeMode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume up and down return true, which consumes the event so the default volume handling
        // does not also run; any other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_RAISE, 1);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            DTAudioUtility.adjustStreamVolume(TpClient.getVolumeMode(), AudioManager.ADJUST_LOWER, 1);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
