/*
 * Shows sharing messages of two types from the message database in a grid and lets the user move
 * selected ones to the gallery or delete them. onCreate starts getImages, which fills mPhotoList
 * on a worker thread and then signals mHandler; the handler builds a PhotoSharingAdapter over that
 * list, so mAdapter is null until loading ends. Selection lives in the adapter's selectedItems.
 * The move and delete buttons confirm through a dialog, copy and clear the selection, and pass the
 * copy to DeleteMessagesTask. That task deletes database rows and files and resets conversations
 * left empty, and its onPostExecute reloads the list through updateAdapter.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.adapter.PhotoSharingAdapter;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.ToolsForImage;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

import app.dialog.CustomDialog;
import app.stats.GaTracker;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.callhistory.db.DatabaseHelper;

public class MoreSettingsPhotoLoadActivity extends DTActivity implements View.OnClickListener, UiEventListener {

    private LinearLayout mBackupLayout;
    private GridView mGridView;
    private LinearLayout mBottomLayout;
    private TextView mSelectTV;
    private Button mMoveToCameraBtn;
    private Button mDeleteBtn;
    Context mContext;
    Resources mResources;
    PhotoSharingAdapter mAdapter;
    Activity mActivity;
    private List<DTMessage> mPhotoList = new ArrayList<DTMessage>();
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. The worker in getImages posts here so that adapter and grid work runs on that
     * thread. The message code is not read, and each message builds a fresh adapter over the
     * current list.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            mAdapter = new PhotoSharingAdapter(mActivity,
                    getApplicationContext(),
                    getPhotoList(MoreSettingsPhotoLoadActivity.this),
                    R.layout.more_settings_photo_grid_item);
            
            getGridView(MoreSettingsPhotoLoadActivity.this).setAdapter(mAdapter);

         }
    };

    // Returns true when no message of the conversation is left in the database
    private boolean bDeleteConversation(String conversationId) {
        String[] selectArgs = new String[]{conversationId};
        String sql = "select * from dt_message where conversationId = ? ;";

        Cursor cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery(sql, selectArgs);
        // A null cursor is treated like an empty result, so the conversation is reported as empty.
        if (cursor == null) {
            return true;
        }

        if (cursor.getCount() == 0) {
            cursor.close();
            return true;
        }

        cursor.close();
        return false;
    }

    /**
     * Result codes of checkFileType. The suffix arrays below are tested in photo, video, voice
     * order, and the first match decides.
     */
    private int NULL_TYPE = 0;
    private int PHOTO_TYPE = 1;
    private int VIDEO_TYPE = 2;
    private int VOICE_TYPE = 3;
    String[] photoType = {".jpg", ".jpeg", ".png", ".bmp"};  //图片格式
    String[] videoType = {".3gp", ".mp4", ".flv"};             //视频格式
    String[] voiceType = {"voe-msg.tmp", "voe-msg-2.tmp"};               //语音格式

    /**
     * 检测文件类型，如果有对应类型，返回匹配的类型，否则返回空类型
     */
    private int checkFileType(String pathName) {
        if (pathName == null || "".equals(pathName)) {
            return NULL_TYPE;
        }

        // Lowercasing makes the suffix match case-insensitive. For example "IMG_01.JPG" ends with
        // ".jpg" and gives PHOTO_TYPE, while "a/voe-msg-2.tmp" gives VOICE_TYPE.
        pathName = pathName.toLowerCase();

        for (int i = 0; i < photoType.length; i++) {
            if (pathName.endsWith(photoType[i])) {
                return PHOTO_TYPE;
            }
        }
        for (int i = 0; i < videoType.length; i++) {
            if (pathName.endsWith(videoType[i])) {
                return VIDEO_TYPE;
            }
        }
        for (int i = 0; i < voiceType.length; i++) {
            if (pathName.endsWith(voiceType[i])) {
                return VOICE_TYPE;
            }
        }
        return NULL_TYPE;
    }

    /**
     * Clears and refills the shared list off the main thread, then sends one message, so the
     * adapter is created only after loading has finished.
     */
    private void getImages() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                getPhotoList(MoreSettingsPhotoLoadActivity.this).clear();
                loadPhotoFileList(MoreSettingsPhotoLoadActivity.this);
                getHandler(MoreSettingsPhotoLoadActivity.this).sendEmptyMessage(0x0110);
            }
        }).start();


    }

    /**
     * Appends to mPhotoList without clearing it, so callers must clear first; getImages and
     * updateAdapter both do. Only messages whose type is 2 or 17 are kept.
     */
    private void getPhotoFileList() {
        List<DTMessage> tempPhotoList = null;
        DTMessage tempSharingMsg = null;
        tempPhotoList = ToolsForMessage.getPhotoMessageInDBByConversation();
        
        for (int i = 0; i < tempPhotoList.size(); i++) {
            tempSharingMsg = tempPhotoList.get(i);
            int msgType = tempSharingMsg.getMsgType();
            if (msgType == 2 || msgType == 17) {
                mPhotoList.add(tempSharingMsg);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_settings_photo_load);
        GaTracker.getInstance().trackScreen("MoreSettingsPhotoLoadActivity");
        mBackupLayout = (LinearLayout) findViewById(R.id.photo_load_back);
        mGridView = (GridView) findViewById(R.id.photo_load_gridView);
        mBottomLayout = (LinearLayout)findViewById(R.id.photo_load_bottom);
        mSelectTV = (TextView)findViewById(R.id.photo_load_settings_select);
        mMoveToCameraBtn = (Button)findViewById(R.id.photo_load_move_btn);
        mDeleteBtn = (Button)findViewById(R.id.photo_load_del_btn);
        mBackupLayout.setOnClickListener(this);

        mContext = this.getBaseContext();
        mResources = getResources();
        mActivity = this;

        // Emptied before loading starts because getPhotoFileList only appends.
        mPhotoList.clear();

        getImages();

        mMoveToCameraBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mSelectTV.setOnClickListener(this);
        mSelectTV.setVisibility(View.GONE);
        // INVISIBLE keeps the bar's space in the layout, unlike the GONE used for the select
        // label.
        mBottomLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * These static helpers expose private members to the worker thread and the inner task; they
     * add no logic of their own.
     */
    public static List getPhotoList(MoreSettingsPhotoLoadActivity moreSettingsPhotoLoadActivity) {
        return moreSettingsPhotoLoadActivity.mPhotoList;
    }

    public static Handler getHandler(MoreSettingsPhotoLoadActivity moreSettingsPhotoLoadActivity) {
        return moreSettingsPhotoLoadActivity.mHandler;
    }

    public static GridView getGridView(MoreSettingsPhotoLoadActivity moreSettingsPhotoLoadActivity) {
        return moreSettingsPhotoLoadActivity.mGridView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static final String screenTag = "MoreSettingsPhotoLoadActivity";

    @Override
    public void onStart() {
        super.onStart();
    }

    private void clearMessageAsync() {
    }

    @Override
    public void handleEvent(final int event, final Object data) {
     }

    @Override
    public void handleRefreshUI(final int action, Object data) {
    }

    /**
     * Moves a regular file into destDirPath under its own name by renaming it, creating the
     * directory first if needed. Returns false when the source is missing or is not a regular
     * file; otherwise returns the result of renameTo.
     */
    public boolean moveFile(String sourceFilePath, String destDirPath) {

        File srcFile = new File(sourceFilePath);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }

        File destDir = new File(destDirPath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return srcFile.renameTo(new File(destDirPath + File.separator + srcFile.getName()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
         // Clears the selection before closing. The null check covers a tap that comes before the
         // loader has created the adapter.
         if (id == R.id.photo_load_back) {
            if(null != mAdapter) {
                mAdapter.selectedItems.clear();
            }
            this.finish();
            return;

        } else if (id == R.id.photo_load_settings_select) {
            // Acts only when something is selected: it clears the selection, redraws the grid, and
            // hides the action bar and this label.
            if(mAdapter.selectedItems.size()>0) {
                mAdapter.selectedItems.clear();
                mAdapter.notifyDataSetChanged();
                mBottomLayout.setVisibility(View.INVISIBLE);
                mSelectTV.setVisibility(View.GONE);
            }
            return;

        } else if (id == R.id.photo_load_move_btn) {
            CustomDialog.createTwoButtonDialog(
                    MoreSettingsPhotoLoadActivity.this,
                    mResources.getString(R.string.move_to_camera_roll),
                    mResources.getString(R.string.move_to_camera_roll_photo_descript),
                    null,
                    mResources.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                       @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(null != mAdapter) {
                                // Each selected item is cast to DtSharingContentMessage, and its
                                // big clip path is saved to the gallery before deletion starts,
                                // while the files still exist.
                                for(int i = 0;i< mAdapter.selectedItems.size();i++) {
                                    DtSharingContentMessage photoMessage = (DtSharingContentMessage) mAdapter.selectedItems.get(i);
                                    ToolsForImage.SaveImageToGalleryChangeMeizu(photoMessage.getBigClipPath(), mContext );
                                }
                                AsyncTask deleteMsg = new DeleteMessagesTask();
                                if (mAdapter.selectedItems.size() > 0) {
                                    // The selection is copied before it is cleared, so the task
                                    // keeps the items while the adapter's selection empties at
                                    // once. The task reads only the first array element.
                                    ArrayList toDelete = new ArrayList(mAdapter.selectedItems);
                                    mAdapter.selectedItems.clear();
                                    deleteMsg.execute(new ArrayList[]{toDelete, null, null});
                                }
                            }
                        }
                    },
                    mResources.getString(R.string.no),
                     new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

        }else if (id == R.id.photo_load_del_btn) {
            CustomDialog.createTwoButtonDialog(
                    MoreSettingsPhotoLoadActivity.this,
                    mResources.getString(R.string.delete_photos),
                    mResources.getString(R.string.delete_photos_descript),
                    null,
                    mResources.getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AsyncTask deleteMsg = new DeleteMessagesTask();
                            // Same deletion path as the move action, without the gallery step.
                            // Nothing runs when the selection is empty.
                            if (mAdapter.selectedItems.size() > 0) {
                                ArrayList toDelete = new ArrayList(mAdapter.selectedItems);
                                mAdapter.selectedItems.clear();
                                deleteMsg.execute(new ArrayList[]{toDelete, null, null});
                            }
                        }
                    },
                    mResources.getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    });

           return;
        }

    }


    /**
     * Deletes a list of DTMessage objects passed as the first parameter, and returns early when
     * that list is missing.
     */
    public class DeleteMessagesTask extends AsyncTask<ArrayList, Void, Void> {

        @Override
        public Void doInBackground(ArrayList... params) {

            if (params == null || params.length == 0 || params[0] == null) {
                return null;
            }

            // Rows and files are removed in bulk first, so the per-message emptiness check below
            // already sees those rows gone.
            DatabaseHelper.getInstance().deleteMessages(params[0]);
            ConversationMgr.getInstance().deleteMessageFiles(params[0]);

            for (int i = 0; i < params[0].size(); i++) {
                DTMessage msg = (DTMessage) params[0].get(i);
                String conversationId = msg.getConversationId();

                // When a deleted message leaves its conversation with no rows, the conversation
                // looked up by the message's user id has its reserved string and extra cleared.
                if (isConversationEmpty(MoreSettingsPhotoLoadActivity.this, msg.getConversationId()) ) {
                    Conversation conversation = ConversationMgr.getInstance().getConversation(msg.getConversationUserId());
                    conversation.setReservedString(null);
                    conversation.setExtra(null);
                }
                ChatMgr.getInstance().deleteMessage(msg);
            }
            // Sent once, after all deletions, so unread counts are refreshed a single time.
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
            // params[0] is a copy of the selection, which was cleared on the UI thread before the
            // task started. updateAdapter then hides the bottom bar unless something new is selected.
            params[0].clear();
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Reloads the list from the database so that deleted items disappear from the grid.
            refreshAdapter(MoreSettingsPhotoLoadActivity.this);
        }
    }

    public static boolean isConversationEmpty(MoreSettingsPhotoLoadActivity moreSettingsPhotoLoadActivity, String conversationId) {
        return moreSettingsPhotoLoadActivity.bDeleteConversation(conversationId);
    }

    public static void loadPhotoFileList(MoreSettingsPhotoLoadActivity moreSettingsPhotoLoadActivity) {
        moreSettingsPhotoLoadActivity.getPhotoFileList();

    }

    public static void refreshAdapter(MoreSettingsPhotoLoadActivity moreSettingsPhotoLoadActivity) {
        moreSettingsPhotoLoadActivity.updateAdapter();
    }

    /**
     * Rebuilds mPhotoList from the database, hands it to the existing adapter, and shows the
     * bottom bar and select label only while a selection exists. It requires mAdapter to be set,
     * which means the first load must have finished.
     */
    private void updateAdapter() {
        mPhotoList.clear();
        getPhotoFileList();
        mAdapter.setItems(mPhotoList);
        if(mAdapter.selectedItems.size()>0) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mSelectTV.setVisibility(View.VISIBLE);
        }else {
            mBottomLayout.setVisibility(View.INVISIBLE);
            mSelectTV.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
}
