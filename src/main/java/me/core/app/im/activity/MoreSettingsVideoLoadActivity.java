/*
 * Lists video messages stored in the local message database in a grid, and lets the user select
 * some of them to either copy to the device gallery and delete, or just delete. onCreate binds the
 * views and calls getImages, which fills mPhotoList on a background thread through
 * getVideoFileList and then signals mHandler, which builds the adapter on the main thread. Both
 * dialog actions hand the adapter's selectedItems list to DeleteMessagesTask, which removes rows,
 * files and chat state, clears that list, and then calls updateAdapter to reload the grid.
 * mPhotoList is shared by the loading thread, the handler, the adapter and updateAdapter.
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

import app.stats.GaTracker;
import app.callhistory.db.DatabaseHelper;
import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.dialog.CustomDialog;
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

public class MoreSettingsVideoLoadActivity 
	extends DTActivity 
	implements View.OnClickListener, UiEventListener

{
	/**
	 * Screen name reported to GaTracker in onCreate.
	 */
	private static final String screenTag = "MoreSettingsVideoLoadActivity";
	private LinearLayout mBackupLayout = null;
	private GridView mGridView = null;
	/**
	 * Stays null until mHandler runs after the first background load, so a click that arrives
	 * earlier finds no adapter.
	 */
	PhotoSharingAdapter mAdapter;
	private LinearLayout mBottomLayout = null;
	TextView mSelectTV = null;
	private Button mMoveToCameraBtn = null;
	private Button mDeleteBtn = null;
    private TextView mTitleTV = null;
	Activity mActivity = null;
	Context mContext = null;
	Resources mResources = null;
	
    /**
     * Holds the filtered video messages. The adapter is given this same list object, so clearing
     * or refilling it changes what the grid shows.
     */
    private List<DTMessage> mPhotoList = new ArrayList<DTMessage>();
    
    @Override
    public void handleEvent(int nEventID, Object obj)
	{
		
	}

    /**
     * Static accessor that lets the inner task reach the private conversation check.
     */
    public static boolean deleteConversationOf(
			MoreSettingsVideoLoadActivity moreSettingsPhotoLoadActivity, String conversationId) {
        return moreSettingsPhotoLoadActivity.bDeleteConversation(conversationId);
    }

	// Returns true when the conversation has no messages left in the database
	private boolean bDeleteConversation(String conversationId) {
		boolean b = false;
		
		Cursor cursor = null;
		int messageCount = -1;

		String strQuery = "select * from dt_message where conversationId = ? ;";

		// Fetches every message row of the conversation, but only the row count is used.
		cursor = DatabaseHelper.getInstance().getWritableDatabaseSafe().rawQuery(strQuery, new String[] { conversationId });
		
		// A null cursor is treated like an empty conversation, so the caller resets that
		// conversation.
		if( cursor == null)
			return true;

		messageCount = cursor.getCount();
		
		if( messageCount == 0 ) {
			b = true;
			
			if( !cursor.isClosed() )
				cursor.close();
		}
		else {
			cursor.close();
			b = false;
		}
	
		return b;	
    }
	/**
	 * The single parameter is the adapter's live selectedItems list. The work deletes database
	 * rows and message files first, then checks each affected conversation and removes each
	 * message from ChatMgr.
	 */
	public class DeleteMessagesTask extends AsyncTask<ArrayList /*DTMessage list to delete*/, Integer, Void> {
		@Override
		public Void doInBackground(ArrayList... params) {
			if(params == null || params.length == 0 || params[0] == null)
				return null;

			
			// Both bulk deletes run before the loop, so the per-message emptiness check below
			// already sees the rows as gone.
			DatabaseHelper.getInstance().deleteMessages(params[0]);
			ConversationMgr.getInstance().deleteMessageFiles(params[0]);

			for (int index = 0; index < params[0].size(); index++)
			{
				
				DTMessage message = (DTMessage) params[0].get(index);
				message.getConversationId();
				
				// If no messages are left, the conversation's last message and extra are reset.
				// For example, if both messages of a two-message conversation are selected, each
				// iteration finds a count of 0 and resets the same conversation.
				if( deleteConversationOf(MoreSettingsVideoLoadActivity.this, message.getConversationId()) )
				{
					String number = message.getConversationUserId();
					Conversation conv = ConversationMgr.getInstance().getConversation(number);
					conv.setLastMessage(null);
					conv.setExtra(null);
				}
				
	 			ChatMgr.getInstance().deleteMessage(message);
			}
			// Broadcast so that unread counters elsewhere are recomputed after the deletion.
			DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.REFRESH_UNREAD_NUM));
			
			// Clearing the parameter empties the adapter's selection, because it is the same list
			// object, so updateAdapter then hides the bottom bar.
			params[0].clear();

			return null;
		}

		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reloads the list from the database and re-syncs the bottom bar with the now-empty
			// selection.
			refreshAdapter(MoreSettingsVideoLoadActivity.this);
		}
	}
	
	public static void loadVideoFileList(MoreSettingsVideoLoadActivity moreSettingsPhotoLoadActivity) {
		moreSettingsPhotoLoadActivity.getVideoFileList();
    }

	/**
	 * Created with the no-argument Handler constructor while the activity is being constructed, so
	 * messages are handled on that thread's looper. Each message rebuilds the adapter whatever its
	 * what value is.
	 */
	private Handler mHandler = new Handler()
	{
        @Override
        public void handleMessage(Message msg)
        {
        	// The adapter receives a reference to mPhotoList, not a copy.
        	mAdapter = new PhotoSharingAdapter(mActivity, MoreSettingsVideoLoadActivity.this.getApplicationContext(), getPhotoList(MoreSettingsVideoLoadActivity.this), R.layout.more_settings_photo_grid_item);
        	getGridView(MoreSettingsVideoLoadActivity.this).setAdapter(mAdapter);
        }
    };

    public static Handler getHandler(MoreSettingsVideoLoadActivity moreSettingsPhotoLoadActivity) {
		return moreSettingsPhotoLoadActivity.mHandler;
    }

    /**
     * Codes returned by checkFileType.
     */
    private int NULL_TYPE = 0;
    private int PHOTO_TYPE = 1;
    private int VIDEO_TYPE = 2;
    private int VOICE_TYPE = 3;
    
    String[] photoType = {".jpg",".jpeg",".png",".bmp"};
    
    String[] videoType = {".3gp",".mp4",".flv"};
    
    String[] voiceType = {"voe-msg.tmp", "voe-msg-2.tmp"};
    
    /**
     * Classifies a name by its lower-cased suffix, checking photo suffixes first, then video, then
     * voice. For example, "Clip.MP4" becomes "clip.mp4", which ends with ".mp4", so the result is
     * VIDEO_TYPE. Null, empty and unmatched names give NULL_TYPE.
     */
    private int checkFileType(String filename) {
    	if(filename == null || "".equals(filename))
    		return NULL_TYPE;
    	
    	String fileName = filename.toLowerCase();
    			
    	for(int i=0; i<photoType.length; i++) {
    		if(fileName.endsWith(photoType[i]))
    			return PHOTO_TYPE;
    	}
    	
    	for(int i=0; i<videoType.length; i++) {
    		if(fileName.endsWith(videoType[i]))
    			return VIDEO_TYPE;
    	}
    	
    	// Voice entries are whole name endings, so "x-voe-msg.tmp" also matches.
    	for(int i=0; i<voiceType.length; i++) {
    		if(fileName.endsWith(voiceType[i]))
    			return VOICE_TYPE;
    	}
    	
    	return NULL_TYPE;
    }
    
    
    /**
     * Clears the list, loads it off the main thread, and then hands control back to the main
     * thread through mHandler.
     */
    private void getImages() {
		new Thread(new Runnable() {		
			@Override
			public void run() {
				getPhotoList(MoreSettingsVideoLoadActivity.this).clear();
				loadVideoFileList(MoreSettingsVideoLoadActivity.this);

				// handleMessage does not read the message's what value; sending the message only
				// triggers the adapter rebuild.
				getHandler(MoreSettingsVideoLoadActivity.this).sendEmptyMessage(272);
			}
		}).start();
	}
    
    /**
     * Appends to mPhotoList without clearing it, so every caller clears the list first. For
     * example, if 5 messages come back and 2 have an accepted type, 2 are appended.
     */
    private void getVideoFileList() {
		

		List<DTMessage> list = ToolsForMessage.getVideoMessageInDBBySize();
		int listLen = list.size();
		for(int i=0; i<listLen; i++)
		{
			DTMessage message = list.get(i);
			int msgType = message.getMsgType();
			// Only these three message type values are kept.
			if( msgType == 6 || msgType == 19 || msgType == 92)
			{
				mPhotoList.add(message);
			}						
		}
    }
    
    public static List getPhotoList(MoreSettingsVideoLoadActivity moreSettingsPhotoLoadActivity) {
        return moreSettingsPhotoLoadActivity.mPhotoList;
    }

    public static GridView getGridView(MoreSettingsVideoLoadActivity moreSettingsPhotoLoadActivity) {
        return moreSettingsPhotoLoadActivity.mGridView;
    }

    public static void refreshAdapter(MoreSettingsVideoLoadActivity moreSettingsPhotoLoadActivity) {
        moreSettingsPhotoLoadActivity.updateAdapter();
    }

    /**
     * Reloads synchronously on the calling thread, then shows the bottom bar and select label only
     * while the selection is non-empty.
     */
    private void updateAdapter() {
		mPhotoList.clear();
		getVideoFileList();
		
        mAdapter.setItems(mPhotoList);
        if (mAdapter.selectedItems.size() > 0) {
            mBottomLayout.setVisibility(View.VISIBLE);
            mSelectTV.setVisibility(View.VISIBLE);
        } else {
            mBottomLayout.setVisibility(View.INVISIBLE);
            mSelectTV.setVisibility(View.GONE);
        }
        mAdapter.notifyDataSetChanged();
    }
    
    /** 
     * Moves a file into another folder, creating the folder if needed.
     */
    public boolean moveFile(String sourceFilePath, String targetPath) {
        File sourceFile = new File(sourceFilePath); 
        if(sourceFile.exists() && sourceFile.isFile()){
        	File targetDir = new File(targetPath);
        	if(!targetDir.exists()){
        		targetDir.mkdirs();
        	}
            
        	// The target keeps the source's file name.
        	String targetTotalPath = targetPath + File.separator  + sourceFile.getName();
        	File targetFile = new File(targetTotalPath);
        	return sourceFile.renameTo(targetFile);
        }
		return false;
	}
    
	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Clears the selection before finishing so the adapter holds no stale selection.
		if (id == R.id.photo_load_back) {
            if (mAdapter != null) {
                mAdapter.selectedItems.clear();
            }
            finish();
		} else if (id == R.id.photo_load_settings_select) {
            if (mAdapter.selectedItems.size() > 0) {
                mAdapter.selectedItems.clear();
                mAdapter.notifyDataSetChanged();
                mBottomLayout.setVisibility(View.INVISIBLE);
                mSelectTV.setVisibility(View.GONE);
            }
		} else if (id == R.id.photo_load_move_btn) {
            String _title = MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.move_to_camera_roll);
            String _msg = MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.move_to_camera_roll_photo_descript);
            CustomDialog.createTwoButtonDialog(this,
                                               _title, _msg,
                                               null,
                                               MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.yes), new DialogInterface.OnClickListener() {
                                                   
                                                   @Override
                                                   public void onClick(DialogInterface dlgObj, int which) {
                                                       dlgObj.dismiss();
                                                       if (mAdapter != null) {
                                                           for(int i=0; i<mAdapter.selectedItems.size(); i++)
                                                           {
                                                               // Each selected item is cast to
                                                               // DtSharingContentMessage, and its big clip path is
                                                               // copied to the gallery before deletion.
                                                               ToolsForImage.SaveFileToGalleryVideoChangeMeizu(((DtSharingContentMessage)mAdapter.selectedItems.get(i)).getBigClipPath(), mContext);
                                                           }
                                                               // Passes the live selection list; the task clears it
                                                               // when it is done.
                                                               new DeleteMessagesTask().execute(mAdapter.selectedItems, null, null);
                                                       }
                                                   }
                                               },
                                               MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.no), new DialogInterface.OnClickListener() {
                                                   
                                                   @Override
                                                   public void onClick(DialogInterface dlgObj, int which) {
                                                       dlgObj.dismiss();
                                                   }
                                               });
		} else if (id == R.id.photo_load_del_btn) {
			String title = MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.delete_photos);
			String msg = MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.delete_photos_descript);
			CustomDialog.createTwoButtonDialog(this,
			                                   title, msg,
			                                   null,
			                                   MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.yes), new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dlgObj, int which) {
														dlgObj.dismiss();
                                                        if (mAdapter != null) {
                                                            new DeleteMessagesTask().execute(mAdapter.selectedItems, null, null);
                                                        }
													}
												},
												MoreSettingsVideoLoadActivity.this.mResources.getString(R.string.no), new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dlgObj, int which) {
														dlgObj.dismiss();
													}
												});
		}
	}
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and grid item are shared with the photo screen; only the title text differs.
		this.setContentView(R.layout.more_settings_photo_load);
		GaTracker.getInstance().trackScreen(screenTag);
		
		mBackupLayout = (LinearLayout)this.findViewById(R.id.photo_load_back);
		mGridView = (GridView)this.findViewById(R.id.photo_load_gridView);
		mBottomLayout = (LinearLayout)this.findViewById(R.id.photo_load_bottom);
		mSelectTV = (TextView)this.findViewById(R.id.photo_load_settings_select);
		mMoveToCameraBtn = (Button)this.findViewById(R.id.photo_load_move_btn);
		mDeleteBtn = (Button)this.findViewById(R.id.photo_load_del_btn);
        mTitleTV = (TextView)this.findViewById(R.id.photo_load_settings_title);
		mBackupLayout.setOnClickListener(this);
		mContext = this.getBaseContext();
		mResources = getResources();
		mActivity = this;

        mTitleTV.setText(mResources.getString(R.string.clear_video_messages));
		
		// Empties the list before the first load; the background thread clears it again before
		// loading.
		mPhotoList.clear();
		getImages();
		
		mMoveToCameraBtn.setOnClickListener(this);
		mSelectTV.setOnClickListener(this);
		// The select label and bottom bar stay hidden until updateAdapter sees a non-empty
		// selection.
		mSelectTV.setVisibility(View.GONE);
		mDeleteBtn.setOnClickListener(this);
		mBottomLayout.setVisibility(View.INVISIBLE);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void handleRefreshUI(int cmdId, Object obj) {

	}
	
	private void clearMessageAsync() {
		
	}

}
