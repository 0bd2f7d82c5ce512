/*
 * Backs a settings screen that reports how much storage chat messages and temporary files use, and
 * lets the user clear call history, all conversations, voice messages or temporary files. Message
 * sizes are computed on MainLooperThread and packed into a GetMessageSizeEvent posted on EventBus.
 * The activity's main-thread subscriber copies those values into its size fields and redraws the
 * labels. Clearing call history or all messages needs a confirmation dialog and is refused while a
 * call is active. The deletion paths post DeleteAllMessageEvent, which starts a fresh size
 * computation. The video and photo rows only open other activities when they have something to
 * show.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.callhistory.CallHistoryManager;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.conversation.ConversationPrivateNumberSMSCloseAdCache;
import app.dialog.CustomDialog;
import app.sync.SaveListTask;
import app.stats.GaTracker;
import callrecording.CallRecordingDataManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.callhistory.db.DatabaseHelper;
import app.callhistory.db.MainLooperThread;
import app.callhistory.db.MessageDbQuery;

import me.core.app.im.call.CallManager;
import me.core.app.im.event.DeleteAllMessageEvent;
import me.core.app.im.event.GetMessageSizeEvent;
import me.core.app.im.manager.BlockCallManager;
import me.core.app.im.manager.BlockInboundSmsManager;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.manager.UnreadManager;
import me.core.app.im.manager.UsageManager;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTClearCache;
import me.core.app.im.util.FileHelper;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForMessage;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered on EventBus from the end of onCreate until onDestroy, so the two subscriber methods
 * below only receive events during that window. The long size fields hold the last values
 * delivered by a GetMessageSizeEvent, or the last temp-file measurement; the dialogs and click
 * guards read these cached numbers rather than measuring again.
 */
public class MoreSettingsClearActivity extends DTActivity implements View.OnClickListener, UiEventListener {

    /**
     * Passed to GaTracker as the screen name when the activity is created.
     */
    private static final String screenTag = "MoreSettingsClearActivity";

    private TextView mTempFilesTV, mAllMessagesSizeTV, mVideoMessagesSizeTV, mPhotoMessagesSizeTV, mVoiceMessagesSizeTV;
    private RelativeLayout mClearCallChtButton, mClearAllMessages, mClearVideoMessages, mClearPhotoMessages, mClearVoiceMessages, mClearTempFiles;
    private Resources mResources;
    private LinearLayout mBackupLayout;
    /**
     * Measured synchronously by initTempFileSize and shown by displayTempFileSize; zero hides the
     * temp-file label.
     */
    private long mTempFileSize = 0;
    private long mVideoMessageSize = 0;
    private long mPhotoMessageSize = 0;
    private long mVoiceMessageSize = 0;
    /**
     * Sum of the voice, photo, video and chat sizes, recomputed in handleGetMessageSizeEvent; zero
     * here hides all four message size labels.
     */
    private long mAllMessageSize = 0;
    private long mChatMessageSize = 0;

    /**
     * File categories returned by checkFileType and compared against in getMessageSize; NULL_TYPE
     * means the name matched no known suffix.
     */
    private int NULL_TYPE = 0;
    private int PHOTO_TYPE = 1;
    private int VIDEO_TYPE = 2;
    private int VOICE_TYPE = 3;
    /**
     * Suffix tables for checkFileType, matched against the lower-cased file name with endsWith, so
     * each entry must be lower case to match.
     */
    String[] photoType = new String[]{".jpg", ".jpeg", ".png", ".bmp"};
    String[] videoType = new String[]{".3gp", ".mp4", ".flv"};
    String[] voiceType = new String[]{"voe-msg.tmp", "voe-msg-2.tmp"};

    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(screenTag);
        setContentView(R.layout.more_settings_clear_detail);
        mBackupLayout = (LinearLayout) findViewById(R.id.more_settings_clear_back);
        mClearCallChtButton = (RelativeLayout) findViewById(R.id.clear_all_history);
        mClearAllMessages = (RelativeLayout) findViewById(R.id.clear_detail_all_messages);
        mAllMessagesSizeTV = (TextView) findViewById(R.id.clear_all_messages_size);
        mClearVideoMessages = (RelativeLayout) findViewById(R.id.clear_detail_video_messages);
        mVideoMessagesSizeTV = (TextView) findViewById(R.id.clear_video_messages_size);
        mClearPhotoMessages = (RelativeLayout) findViewById(R.id.clear_detail_photo_messages);
        mPhotoMessagesSizeTV = (TextView) findViewById(R.id.clear_photo_messages_size);
        mClearVoiceMessages = (RelativeLayout) findViewById(R.id.clear_detail_voice_messages);
        mVoiceMessagesSizeTV = (TextView) findViewById(R.id.clear_voice_messages_size);
        mClearTempFiles = (RelativeLayout) findViewById(R.id.clear_detail_tempfiles_messages);
        mTempFilesTV = (TextView) findViewById(R.id.clear_temp_files_size);
        mResources = getResources();
        mContext = this.getBaseContext();
        // Listeners are attached before any size work, so taps can arrive while the sizes are
        // still zero; the video, photo and voice rows then do nothing.
        SetListener();
    	initMessagesSize();
        // The message size fields are still zero at this point, so this call hides all four
        // message labels until the posted GetMessageSizeEvent is handled.
        displayMessageSize();
    	// Unlike the message sizes, the temp-file size is measured right here on the calling
    	// thread, so the label has a value as soon as displayTempFileSize runs.
    	initTempFileSize();
    	displayTempFileSize();

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops later size or delete events from updating
        // views of a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including after returning from the video or photo screens, so sizes
        // changed there are picked up again.
        refreshMessageSize();
    }

    /**
     * Only queues a new measurement; the display call redraws the cached fields straight away, and
     * the new numbers arrive later through handleGetMessageSizeEvent.
     */
    private void refreshMessageSize() {
        initMessagesSize();
        displayMessageSize();
    }

    private void refreshTempFileSize() {
        initTempFileSize();
        displayTempFileSize();
    }

    private void SetListener() {
        mBackupLayout.setOnClickListener(this);
        mClearCallChtButton.setOnClickListener(this);
        mClearAllMessages.setOnClickListener(this);
        mClearVideoMessages.setOnClickListener(this);
        mClearPhotoMessages.setOnClickListener(this);
        mClearVoiceMessages.setOnClickListener(this);
        mClearTempFiles.setOnClickListener(this);
    }

    // True when the conversation has no messages left in the database.
    private boolean bDeleteConversation(String id) {
        Cursor cursor;
        String sql1 = "select * from dt_message where conversationId = ? ;";
        String[] selectionArgs = new String[] {id};
        // The query runs against the current contents of dt_message, so callers must delete their
        // messages first for the emptiness check to reflect the removal.
        cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery(sql1, selectionArgs);
        // A null cursor is treated the same as an empty result, so the conversation is reported as
        // having no messages.
        if (cursor == null) {
            return true;
        } else if (cursor.getCount() == 0) {
        	if(!cursor.isClosed()) {
        		cursor.close();
        	}
            return true;
        } else {
            // Only this branch closes the cursor without an isClosed check; every non-null cursor
            // is closed before returning.
            cursor.close();
            return false;
        }
    }

    private void clearMessage() {
        deleteAllConversationAndMessage();
        // The unread cache is cleared at once on the calling thread, while the conversation and
        // message deletion is only queued on MainLooperThread and runs later.
        UnreadManager.getInstance().clearUnreadCache();
    }

    private void deleteAllMessageAndFile() {
        DatabaseHelper.getInstance().getWritableDatabaseSafe().execSQL("delete from dt_message");
        FileHelper.deleteDirectory(SDCardUtil.MessagePath);
        File file = new File(SDCardUtil.MessagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
    }
    
    private void clearTempFileAsync() {
        AsyncTask<Integer, Void, Void> cleanTempFilesTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            public Void doInBackground(Integer... params) {

                // Deletion happens in the background task; once it returns, onPostExecute measures
                // the temporary files again so the label shows the new size.
                DTClearCache.cleanTemporaryFiles();
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                //-- update tmpsize
                refreshTempFileSize();
            }
        };
        cleanTempFilesTask.execute(null, null, null);
    }
    
    private void clearMessageAsync(final int MessageType) {
        AsyncTask<Integer, Void, Void> delMessageTask = new AsyncTask<Integer, Void, Void>() {
            @Override
            public Void doInBackground(Integer... params) {
                File file = new File(SDCardUtil.MessagePath);
                int msgType = params[0];
                deleteDirFileType(file, msgType);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                //-- update message size
                refreshMessageSize();
            }
        };
        delMessageTask.execute(MessageType, null, null);
    }
    
    private void clearCelluarUsage() {
    	// Network stats and both usage periods are reset first, and saveUsage then persists the
    	// reset values; without the save, the reset would only live in memory.
    	UsageManager.getInstance().resetNetworkStats();
    	UsageManager.getInstance().getLastMonthUsage().reset();
    	UsageManager.getInstance().getCurrentUsage().reset();
    	UsageManager.getInstance().saveUsage();
    }

    private void clearCallRecording() {
        CallRecordingDataManager.getInstance().clearHistory();
    }

    private void clearHistoryCall() {
        // The in-memory history list is cleared before the database rows are deleted, so the list
        // is empty even if it is read before the database work finishes.
        CallHistoryManager.getInstance().getHistoryItems().clear();
        DtAppInfo.getInstance().saveFirstShowBindNeedToShow(false);
        BlockCallManager.getInstance().clearBlockedCalls(true);
        DatabaseHelper.getInstance().deleteCallHistory(false);
        DatabaseHelper.getInstance().deleteAllCallParticipants();
    }

    @Override
    public void onClick(View v) {
        // Each clickable row is told apart by its view id. The back row just closes the screen;
        // every other row either shows a dialog or opens another activity.
        int id = v.getId();
        if(id == R.id.more_settings_clear_back) {
            finish();
    	} else if (id == R.id.clear_all_history) {
            // Call history can only be cleared when CallManager reports no current call; otherwise
            // a one-button warning is shown and nothing is deleted.
            if (CallManager.getInstance().getCurrentCall() == null) {
                CustomDialog.createTwoButtonDialog(this,
                        mResources.getString(R.string.warning),
                        mResources.getString(R.string.clear_call_history_warning),
                        null,
                        mResources.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        mResources.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming wipes usage stats, call history, call recordings and
                                // then all conversations and messages, in that order; only the
                                // message part is queued on MainLooperThread, the rest runs at
                                // once.
                                dialog.dismiss();

                                clearCelluarUsage();
                                clearHistoryCall();
                                clearCallRecording();
                                clearMessage();
                            }
                        });
            } else {
                CustomDialog.createOneButtonDialog(this,
                        mResources.getString(R.string.warning),
                        mResources.getString(R.string.more_clear_history_while_calling),
                        null,
                        mResources.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (id == R.id.clear_detail_all_messages) {
            if (CallManager.getInstance().getCurrentCall() == null) {
                String allMsgSizeStr = ToolsForAll.FormatFileSize(mAllMessageSize);
                // The warning text shows mAllMessageSize, the total from the most recent size
                // event, which can lag behind the database if a measurement is still pending.
                String message = String.format(mResources.getString(R.string.clear_all_messages_warning), allMsgSizeStr);
                CustomDialog.createTwoButtonDialog(this,
                        mResources.getString(R.string.warning),
                        message,
                        null,
                        mResources.getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The history items are reloaded before clearMessage queues the
                                // deletion of every conversation and message.
                                CallHistoryManager.getInstance().reloadAllHistoryItems();
                                clearMessage();
                            }
                        },
                        mResources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                CustomDialog.createOneButtonDialog(this,
                        mResources.getString(R.string.warning),
                        mResources.getString(R.string.more_clear_history_while_calling),
                        null,
                        mResources.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (id == R.id.clear_detail_video_messages) {
            // A zero video size makes the tap a no-op, so the video screen is only reachable after
            // a size event reported video content.
            if (mVideoMessageSize > 0) {
                Intent intent = new Intent(this, MoreSettingsVideoLoadActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.clear_detail_photo_messages) {
            if (mPhotoMessageSize > 0) {
                Intent intent = new Intent(this, MoreSettingsPhotoLoadActivity.class);
                startActivity(intent);
            }
        } else if (id == R.id.clear_detail_voice_messages) {
            // With no voice size recorded, the tap shows no dialog at all.
            if (mVoiceMessageSize > 0) {
                String voiceMsgSizeStr = ToolsForAll.FormatFileSize(mVoiceMessageSize);
                String message = String.format(mResources.getString(R.string.clear_voice_messages_warning), voiceMsgSizeStr);
                CustomDialog.createTwoButtonDialog(this,
                        mResources.getString(R.string.warning),
                        message,
                        null,
                        mResources.getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                // The deletion runs on MainLooperThread instead of the click
                                // thread; the list is queried again here, so it reflects the
                                // database when the work runs, not when the dialog was shown.
                                MainLooperThread.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ArrayList<DTMessage> messageList = ToolsForMessage.getVoiceMessageInDBBySize();
                                        if (messageList == null || messageList.isEmpty()) {
                                            //-- no voice message
                                            return;
                                        }

                                        // Database rows are removed before the per-message loop,
                                        // so bDeleteConversation sees the conversation after the
                                        // deletion and can tell whether it is now empty.
                                        DatabaseHelper.getInstance().deleteMessages(messageList);

                                        ConversationMgr.getInstance().deleteMessageFiles(messageList);

                                        for (DTMessage message : messageList) {
                                            String conId = message.getConversationId();
                                            // When no message is left in the conversation, its
                                            // last message and extra are cleared so the
                                            // conversation no longer shows deleted voice content;
                                            // conversations that still hold other messages keep
                                            // those fields.
                                            if(bDeleteConversation(message.getConversationId())) {
                                            	Conversation conversation = ConversationMgr.getInstance().getConversation(message.getConversationUserId());
                                            	conversation.setLastMessage(null);
                                            	conversation.setExtra(null);
                                            }
                                            ChatMgr.getInstance().deleteMessage(message);
                                        }
										// Notify delete message
										EventBus.getDefault().post(new DeleteAllMessageEvent());

										DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
                                    }
                                });
                            }
                        },
                        mResources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        } else if (id == R.id.clear_detail_tempfiles_messages) {
                // Temporary files can be cleared during a call; there is no current-call check on
                // this row.
                CustomDialog.createTwoButtonDialog(this,
                        mResources.getString(R.string.clear_temp_files_warning_titile),
                        mResources.getString(R.string.clear_temp_files_warning_content),
                        null,
                        mResources.getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();

                                clearTempFileAsync();
                            }
                        },
                        mResources.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        }
    }

    public void deleteAllConversationAndMessage() {
        // All work is queued on MainLooperThread. An empty or null conversation list returns
        // early, so neither the unread broadcast nor DeleteAllMessageEvent is sent in that case.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<Conversation> sourceList = ConversationMgr.getInstance().getConversationList();
                if (sourceList == null || sourceList.isEmpty()) {
                    return;
                }

                ArrayList<DTMessage> deleteMessageList = new ArrayList<DTMessage>();
                for (Iterator<Conversation> iterator = sourceList.iterator(); iterator.hasNext();) {
                    Conversation conversation = iterator.next();
                    int convType = conversation.getType();
                    // Conversations of types 11, 4, 9 and 8 are left completely untouched: their
                    // timestamp, unread counts and messages are not reset or collected.
                    if (convType == 11
                            || convType == 4
                            || convType == 9
                            || convType == 8) {
                        // do nothing
                    } else {
                        // Each remaining conversation has its timestamp reset before its cached
                        // state is cleared and its messages are collected.
                        DatabaseHelper.getInstance().resetConversationTimestamp(conversation);

                        if(!conversation.isGroup()) {
                            // Type 3 conversations also drop their entry from
                            // ConversationPrivateNumberSMSCloseAdCache, keyed by conversation id.
                            if (conversation.getType() == 3) {
                                ConversationPrivateNumberSMSCloseAdCache.getInstance().removeEntry(conversation.getConversationId());
                            } else if (conversation.getType() == 10) {
                            	// Type 10 conversations delete every BlockedInboundSms row whose
                            	// blockType is "1" in the database, then clear the blocked message
                            	// list held by BlockInboundSmsManager on the main thread.
                            	DatabaseHelper.getInstance().getWritableDatabaseSafe().delete(
                                        "BlockedInboundSms", "blockType = ?",
                                        new String[]{"1"});
                            	DTApplication.getInstance().executeInMainthread(new Runnable() {
									
									@Override
									public void run() {
										BlockInboundSmsManager.getInstance().setBlockedMessages(null);
										
									}
								});
                            }

                        }

                    	// The conversation is fetched again from ConversationMgr by user id, and
                    	// its last message, extra, notice and pending message are cleared on that
                    	// object.
                    	Conversation cm = ConversationMgr.getInstance().getConversation(conversation.getConversationUserId());
                    	cm.setLastMessage(null);
                    	cm.setExtra(null);
                        cm.setNotice(null);
                        cm.setPendingMessage(null);
                        Integer unreadNum = UnreadManager.getInstance().getUnreadNum(cm.getConversationId());
                        // A positive unread count for the conversation is subtracted from both the
                        // unread and the pending unread totals; a null or zero count leaves both
                        // untouched.
                        if (unreadNum != null && unreadNum > 0) {
                            UnreadManager.getInstance().deleteUnreadMsgNum(cm.getConversationId(), unreadNum);
                            UnreadManager.getInstance().deletePendingUnreadNum(cm.getConversationId(), unreadNum);
                        }

                        ArrayList<DTMessage> messageList = MessageDbQuery.getMessageListByConversation(cm.getConversationId());
                        // A conversation with no stored messages still had its state reset above;
                        // only adding to the delete list is skipped.
                        if (messageList == null || messageList.isEmpty()) {
                            continue;
                        }

                        deleteMessageList.addAll(messageList);
                    }
                }

                // ConversationMgr is cleared only after the loop, because the loop still looks up
                // each conversation through it.
                ConversationMgr.getInstance().clearAll();
                if (!deleteMessageList.isEmpty()) {
                    // The messages collected from every handled conversation are passed to
                    // SaveListTask as one list; no task is started when nothing was collected.
                    SaveListTask saveTask = new SaveListTask();
                    saveTask.execute(deleteMessageList, null, null);
                }

                // Listeners for REFRESH_UNREAD_NUM recount unread badges after the unread numbers
                // were reduced above.
                DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));

				// Notify delete all message finish
				EventBus.getDefault().post(new DeleteAllMessageEvent());
            }
        });
    }

    private void initMessagesSize() {
    	// The database queries and file walk run on MainLooperThread. Results are returned only
    	// through the posted GetMessageSizeEvent; none of the activity's fields are written here.
    	MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                GetMessageSizeEvent event = new GetMessageSizeEvent();
                // Root of the message storage tree, walked recursively when measuring voice files.
                File file = new File(SDCardUtil.MessagePath);
                event.mChatMessageSize = getChatMessageSize();
                // Voice message size comes from the files, when the db holds any voice message.
                List<DTMessage> messageList = ToolsForMessage.getVoiceMessageInDBBySize();
                if (messageList == null || messageList.isEmpty()) {
                    event.mVoiceMessageSize = 0;
                } else {
                    event.mVoiceMessageSize = getMessageSize(file, VOICE_TYPE);
                }
                // Get image message size use query db.
                event.mPhotoMessageSize = getPhotoMessageSize();
                // Get video message use query db.
                event.mVideoMessageSize = getVideoMessageSize();

                EventBus.getDefault().post(event);
            }
        });
    }

    private void initTempFileSize() {
        // Runs on the calling thread; in onCreate and after clearTempFileAsync this is the thread
        // that invokes it.
        mTempFileSize = DTClearCache.getTemporaryFilesSize();
    }

    private void deleteDirFileType(File file, int fileType) {
        if (file != null) {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        deleteDirFileType(files[i], fileType);
                    } else {
                        if (checkFileType(files[i].getName()) == fileType) {
                            files[i].delete();
                        }

                    }
                }
            }
        }
    }

    /**
     * Sums file lengths recursively under the given directory, counting only files whose
     * checkFileType result equals fileType. A null directory or a null listFiles result
     * contributes 0. Example for PHOTO_TYPE: a.jpg of 100 bytes plus sub/b.png of 50 bytes gives
     * 150, while c.mp4 is skipped.
     */
    private long getMessageSize(File file, int fileType) {
        long size = 0;
        if (file == null) {
            return size;
        }

        File[] files = file.listFiles();
        if (files == null) {
            return size;
        }
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                size = size + getMessageSize(files[i], fileType);
            } else {
                if (checkFileType(files[i].getName()) == fileType) {
                    size = size + files[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Estimates text storage by summing the encoded byte length of the content, longitude and
     * latitude columns of every dt_message row; null or empty values count 0. Example: content
     * "hi" (2 bytes), longitude "1.5" (3 bytes) and a null latitude add 5.
     */
    private long getChatMessageSize() {
        long size = 0;
        DatabaseHelper instance = DatabaseHelper.getInstance();
        StringBuilder sql = new StringBuilder();
        sql.append("select content,longitude,latitude from dt_message");
        sql.append(" ;");
        Cursor cursor = instance.getWritableDatabaseSafe().rawQuery(sql.toString(), null);

        if (cursor == null) {
            return size;
        } else if (cursor.getCount() == 0) {
            cursor.close();
            return size;
        }
        while (cursor.moveToNext()) {
            String content = cursor.getString(cursor.getColumnIndex("content"));
            String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
            String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
            int conLen = 0;
            int longitudeLen = 0;
            int latitudeLen = 0;
            if (content != null && !content.isEmpty()) {
                // getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII
                // characters count more than one byte each.
                conLen = content.getBytes().length;
            }
            if (longitude != null && !longitude.isEmpty()) {
                longitudeLen = longitude.getBytes().length;
            }
            if (latitude != null && !latitude.isEmpty()) {
                latitudeLen = latitude.getBytes().length;
            }
            size = size + conLen + longitudeLen + latitudeLen;
        }
        cursor.close();
    	return size;
    }
    
    private long getPhotoMessageSize() {
        List<DTMessage> sendMessages = ToolsForMessage.getPhotoMessageInDBByConversation();
        long size = 0;
        if (sendMessages == null) {
            return size;
        }
        for (int i = 0; i < sendMessages.size(); i++) {
            DTMessage messageInfo = sendMessages.get(i);
            int type = messageInfo.getMsgType();
            // Only message types 2 and 17 are counted, and they are cast to
            // DtSharingContentMessage to read getBigClipSize; rows of any other type add nothing.
            switch (type) {
                case 2:
                case 17:
                    DtSharingContentMessage dtSharingMessage = (DtSharingContentMessage) messageInfo;
                    size = size + dtSharingMessage.getBigClipSize();
                    break;
            }
        }
        return size;
    }

    private long getVideoMessageSize() {
        List<DTMessage> sendMessages = ToolsForMessage.getVideoMessageInDBBySize();
        long size = 0;
        if (sendMessages == null) {
            return size;
        }
        for (int i = 0; i < sendMessages.size(); i++) {
            DTMessage messageInfo = sendMessages.get(i);
            int type = messageInfo.getMsgType();
            // Only types 6, 19 and 92 are counted, each as its getBigClipSize value; a null list
            // from the query gives 0.
            switch (type) {
                case 6:
                case 19:
                case 92:
                    DtSharingContentMessage dtSharingMessage = (DtSharingContentMessage) messageInfo;
                    size = size + dtSharingMessage.getBigClipSize();
                    break;
            }
        }
        return size;
    }

    private void displayMessageSize() {
        // A zero total hides all four labels at once. Otherwise the total is shown, and each part
        // is shown or hidden on its own, so a zero part stays hidden even when the total is not
        // zero.
        if (mAllMessageSize == 0) {
            mAllMessagesSizeTV.setVisibility(View.GONE);
            mVideoMessagesSizeTV.setVisibility(View.GONE);
            mPhotoMessagesSizeTV.setVisibility(View.GONE);
            mVoiceMessagesSizeTV.setVisibility(View.GONE);
        } else {
            mAllMessagesSizeTV.setVisibility(View.VISIBLE);

            String allMsgSizeStr = ToolsForAll.FormatFileSize(mAllMessageSize);
            mAllMessagesSizeTV.setText(allMsgSizeStr);

            if (mVideoMessageSize == 0) {
                mVideoMessagesSizeTV.setVisibility(View.GONE);
            } else {
                mVideoMessagesSizeTV.setVisibility(View.VISIBLE);

                String videoSizeStr = ToolsForAll.FormatFileSize(mVideoMessageSize);
                mVideoMessagesSizeTV.setText(videoSizeStr);
            }

            if (mPhotoMessageSize == 0) {
                mPhotoMessagesSizeTV.setVisibility(View.GONE);
            } else {
                mPhotoMessagesSizeTV.setVisibility(View.VISIBLE);

                String photoStr = ToolsForAll.FormatFileSize(mPhotoMessageSize);
                mPhotoMessagesSizeTV.setText(photoStr);
            }

            if (mVoiceMessageSize == 0) {
                mVoiceMessagesSizeTV.setVisibility(View.GONE);
          	} else {
                mVoiceMessagesSizeTV.setVisibility(View.VISIBLE);

                String microphoneSizeStr = ToolsForAll.FormatFileSize(mVoiceMessageSize);
                mVoiceMessagesSizeTV.setText(microphoneSizeStr);
            }
       }
        
        return;
    }

    private void displayTempFileSize() {
        // A zero size hides the label. A non-zero size only sets the formatted text and does not
        // change the label's visibility.
        if (mTempFileSize == 0) {
            mTempFilesTV.setVisibility(View.GONE);
            return;
        }

        String tmpSizeStr = ToolsForAll.FormatFileSize(mTempFileSize);
        mTempFilesTV.setText(tmpSizeStr);
    }


    /**
     * Lower-cases the name and tests suffixes in a fixed order, photo, then video, then voice,
     * returning the first match. For example "IMG.JPG" becomes "img.jpg" and gives PHOTO_TYPE,
     * "clip.mp4" gives VIDEO_TYPE, and "notes.txt" matches nothing and gives NULL_TYPE. A null or
     * empty name also gives NULL_TYPE.
     */
    private int checkFileType(String name) {
        if (name == null || "".equals(name)) {
            return NULL_TYPE;
        }
        String fileName = name.toLowerCase();
        for (int i = 0; i < photoType.length; i++) {
            if (fileName.endsWith(photoType[i])) {
                return PHOTO_TYPE;
            }
        }
        for (int i = 0; i < videoType.length; i++) {
            if (fileName.endsWith(videoType[i])) {
                return VIDEO_TYPE;
            }
        }
        for (int i = 0; i < voiceType.length; i++) {
            if (fileName.endsWith(voiceType[i])) {
                return VOICE_TYPE;
            }
        }
        return NULL_TYPE;
    }

	/**
	 * Delivered on the main thread, so refreshMessageSize can touch views directly; the
	 * measurement it starts then posts another GetMessageSizeEvent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDeleteAllMessageEvent(DeleteAllMessageEvent event) {
		refreshMessageSize();
	}

	/**
	 * Runs on the main thread and is the only place the four message size fields and the total are
	 * written. Example: voice 1000, photo 2000, video 0 and chat 50 give a total of 3050; the
	 * total, voice and photo labels are shown and the video label is hidden.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleGetMessageSizeEvent(GetMessageSizeEvent event) {
        mVideoMessageSize = event.mVideoMessageSize;
        mPhotoMessageSize = event.mPhotoMessageSize;
        mVoiceMessageSize = event.mVoiceMessageSize;
        mChatMessageSize = event.mChatMessageSize;
        mAllMessageSize = mVoiceMessageSize + mPhotoMessageSize + mVideoMessageSize + mChatMessageSize;
        displayMessageSize();
	}

	@Override
	public void handleEvent(int type, Object kv) {

	}

	@Override
	public void handleRefreshUI(int type, Object data) {

	}
    
}
