/*
 * Static helpers read the call history table history_call, its participant table and the message
 * table dt_message through DatabaseHelper's shared connection, and turn rows into CallRecord and
 * HistoryItem summaries, counts and display strings. The summary builders (getCallSummaryMap,
 * queryCallSummaryForCall, readOneDayCallSummary) walk one time window newest first. The first
 * accepted row of a group becomes the summary through readCallRecord, and the count helpers are
 * then called with the same window to fill its totals and unread numbers; later rows only merge
 * flags into it. Call types are stored as CallMotion ordinals, so the order of that enum decides
 * what every type filter matches. Methods that query open and close their own cursor, except
 * readCallRecord, which reads the caller's current row.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.callhistory.CallHistoryManager;
import app.callhistory.HistoryItem;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallParticipantRecord;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import app.stats.GaTracker;

/**
 * Holds only static members and is abstract, so it is used without instances.
 */
public abstract class CallHistoryDbUtil {
	/**
	 * Log tag passed to the TZLog calls in this class.
	 */
	public static String TAG = "DBUtil";
	
	/**
	 * Builds one summary for a single callId over [startTime, endTime], matched on starttime with
	 * inclusive bounds at both ends.
	 */
	public static HistoryItem readOneDayCallSummary(long startTime, long endTime, String callId) {
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Rows come newest first, so the first row that readCallRecord accepts is the latest call
		// in the window and becomes the summary's call record.
		Cursor c = db.rawQuery("select * from history_call where starttime >= ? and starttime <= ?  and callId = ? order by starttime DESC;",
				new String[] { String.valueOf(startTime), String.valueOf(endTime), callId });

		// Stays null when the cursor is null or empty. If rows exist but all are rejected, a
		// HistoryItem with no call record is returned.
		HistoryItem model = null;

		if (c != null) {
			if (c.getCount() > 0) {
				model = new HistoryItem();
				while (c.moveToNext()) {
					String rowCallId = c.getString(c.getColumnIndex("callId"));
					Preconditions.checkNotNull("callid should not be null", rowCallId);
					// Rows without a callId are reported to GaTracker and skipped; they neither
					// become the main record nor contribute flags.
					if (rowCallId == null) {
						GaTracker.getInstance().setFlag("readOneDayRecord callid is null", false);
						continue;
					}

					int type = c.getInt(c.getColumnIndex("type"));
					String fromPrivatePhoneNumber = c.getString(c.getColumnIndex("reserved2"));
					// The stored type is a CallMotion ordinal. A value outside the enum's range
					// throws ArrayIndexOutOfBoundsException.
					CallMotion ct = CallMotion.values()[type];
					boolean isIncomingCall = CallHistoryDbUtil.isIncomingCall(ct);
					boolean forwardCall = CallHistoryDbUtil.isForwardCall(ct);

					// 第一条有效记录作为摘要的主记录
					if (model.getCallRecord() == null) {
						CallRecord callRecordModel = CallHistoryDbUtil.readCallRecord(c);
						if (callRecordModel == null) {
							continue;
						}

						// The totals use the first accepted row's direction, forward flag and
						// reserved2 value, always with read=false, so only that row's category is
						// counted.
						model.setPosition(countCalls(rowCallId, startTime, endTime, false, isIncomingCall, forwardCall, fromPrivatePhoneNumber));

						int unreadCalls = countUnreadCalls(rowCallId, startTime, endTime, false, isIncomingCall, fromPrivatePhoneNumber);
						model.setCount(unreadCalls);
						// Count minus unread missed calls. For example, 3 missed incoming calls
						// with 1 still having isRead 0 give count 3 and duration 2.
						model.setDuration(unreadCalls - countUnreadMissedCalls(rowCallId, startTime, endTime));
						model.setMessageItem(false);

						// Flags are set from the main record here; later rows can only turn them
						// on.
						if (!model.isSelected()) {
							model.setSelected(callRecordModel.getRecordingCount() > 0);
						}

						if (!model.isRead()) {
							model.setRead(callRecordModel.hasVoiceMail());
						}

						model.setCallRecord(callRecordModel);
						// The main record's voicemail flag comes from readCallRecord, which also
						// requires the recording file to exist on disk. The later-row check below
						// does not look at the file.
						continue;
					}

					String sessionId = c.getString(c.getColumnIndex("sessionId"));
					String hasMail = c.getString(c.getColumnIndex("reserved5"));
					String recordingC = c.getString(c.getColumnIndex("reserved6"));
					// A later row counts as having voicemail only when reserved5 parses as true
					// and sessionId is non-empty and not "0".
					boolean hasVoicemail = hasMail != null && !hasMail.isEmpty() && Boolean.parseBoolean(hasMail)
							&& sessionId != null && !sessionId.isEmpty() && !sessionId.equals("0");

					int recordingCount = 0;
					if (recordingC != null && !recordingC.isEmpty()) {
						// Integer.parseInt throws NumberFormatException on a non-numeric reserved6
						// value.
						recordingCount = Integer.parseInt(recordingC);
					}

					// Each flag only moves from false to true, so one matching row in the window
					// is enough.
					if (!model.isRead()) {
						model.setRead(hasVoicemail);
					}

					if (!model.isSelected()) {
						model.setSelected(recordingCount > 0);
					}
				}
			}

			c.close();
		}

		return model;
	}

	/**
	 * Counts the calls of one callId in a window for a single category chosen by the flags.
	 * read=true counts missed calls. Otherwise incoming+forward counts forwarded calls, incoming
	 * counts in/missed/declined, and outgoing counts out/callee-busy/canceled.
	 */
	public static int countCalls(String contactName, long startTime, long endTime, boolean read, boolean incoming, boolean forwardCall, String fromPrivatePhoneNumber) {
		Preconditions.checkNotNull("callId should not be null", contactName);
		if(contactName == null) {
			GaTracker.getInstance().setFlag("readOneDayRecordNumberFromDB callId is null", false);
			return 0;
		}
		
		Cursor c = null;
		int num = 0;
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        if(read) {
	        // A null or empty private number matches only rows whose reserved2 IS NULL. Rows that
	        // store an empty string in reserved2 match neither query.
	        if (fromPrivatePhoneNumber == null || fromPrivatePhoneNumber.isEmpty()){
	        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
	        			+ "reserved2 is null and type = ?", 
        			    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, 
    					String.valueOf(CallMotion.CALL_MISSED.ordinal())});
	        } else {
	        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? "
	        			+ "and reserved2 = ? and type = ?",
       			    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, fromPrivatePhoneNumber,
   					String.valueOf(CallMotion.CALL_MISSED.ordinal())});
	        }
        } else {
			if(incoming) {
				// Forwarded calls are counted apart from the other incoming types, so a forward
				// summary and a plain incoming summary give different totals.
				if(forwardCall) {
			        if (fromPrivatePhoneNumber == null || fromPrivatePhoneNumber.isEmpty()){
			        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
			        			+ "reserved2 is null and type =?",
		        			    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, 
			    				String.valueOf(CallMotion.CALL_FORWARD.ordinal())});
			        } else {
			        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
			        			+ "reserved2 = ? and type = ?",
	        			    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName,
	        				fromPrivatePhoneNumber, String.valueOf(CallMotion.CALL_FORWARD.ordinal())});
			        }
				} else {
			        if (fromPrivatePhoneNumber == null || fromPrivatePhoneNumber.isEmpty()){
						c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
								+ "reserved2 is null and (type = ? or type = ? or type = ?)", 
							    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, 
							String.valueOf(CallMotion.CALL_IN.ordinal()), 
							String.valueOf(CallMotion.CALL_MISSED.ordinal()), 
							String.valueOf(CallMotion.CALL_DECLINED.ordinal())});
			        }else{
						c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
								+ "reserved2 = ? and (type = ? or type = ? or type = ?)",
            			    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, fromPrivatePhoneNumber,
        				String.valueOf(CallMotion.CALL_IN.ordinal()),
        				String.valueOf(CallMotion.CALL_MISSED.ordinal()), 
        				String.valueOf(CallMotion.CALL_DECLINED.ordinal())});
			        }
			        
				}
        	} else {
		        // Outgoing branch. The three types counted here are the ones isIncomingCall
		        // returns false for.
		        if (fromPrivatePhoneNumber == null || fromPrivatePhoneNumber.isEmpty()){
		        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
		        			+ "reserved2 is null and (type = ? or type = ? or type = ?)",
					    	new String[] {String.valueOf(startTime), String.valueOf(endTime), contactName, 
					    	String.valueOf(CallMotion.CALL_OUT.ordinal()),
					    	String.valueOf(CallMotion.CALLEE_BUSY.ordinal()),
					    	String.valueOf(CallMotion.CALL_CANCELED.ordinal())});
		        } else {
		        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
		        			+ "reserved2 = ? and (type = ? or type = ? or type = ?)",
						    new String[] {String.valueOf(startTime), String.valueOf(endTime), contactName,
							fromPrivatePhoneNumber, String.valueOf(CallMotion.CALL_OUT.ordinal()),
							String.valueOf(CallMotion.CALLEE_BUSY.ordinal()),
							String.valueOf(CallMotion.CALL_CANCELED.ordinal())});
		        }
        	}
        }
        
        // count(*) yields one row, so num is that count, or stays 0 when the cursor is null.
        if(c != null && c.getCount() > 0) {
        	c.moveToFirst();
        	num = c.getInt(0);
        }
        
        if(c != null && !c.isClosed()) {
        	c.close();
        }
		
		return num;
	}

	
	/**
	 * Counts type 9 rows in dt_message for one conversation within the local day containing time,
	 * as given by getStartOfDay and getEndOfDay.
	 */
	public static int countUnreadMessages(String conversationUserId,long time, boolean read) {
		DtAppInfo.getInstance().getUserIdValue();
		
		Cursor c = null;
		int num = 0;
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		long startTime = getStartOfDay(time);
		long endTime = getEndOfDay(time);
		// With read=true every type 9 row in the day is counted. Otherwise only rows from other
		// senders whose isRead low bit is 0 are counted.
		if (read) {
			c = db.rawQuery("select count(*) from dt_message where timestamp >= ? and timestamp <= ?  and type = ?  and conversationUserId=?    ",
				    new String[] { String.valueOf(startTime),
		                           String.valueOf(endTime),
		                           String.valueOf(9),
		                           conversationUserId
		                           });
		} else {
			c = db.rawQuery("select count(*) from dt_message where timestamp >= ? and timestamp <= ?  and type = ?  and conversationUserId=? and senderId!=? and (isRead&1)=? ",
				    new String[] { String.valueOf(startTime),
		                           String.valueOf(endTime),
		                           String.valueOf(9),
		                           conversationUserId,
		                           DtAppInfo.getInstance().getUserIdValue(),
		                           String.valueOf(0)
		                           });
		}
	
		
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
	       	num = c.getInt(0);
	    }
	       
	    if(c != null && !c.isClosed()) {
	       	c.close();
	    }
	
		return num;
	}
	
	/**
	 * Counts missed calls for a callId in the window. Only incoming or read requests run a query;
	 * an outgoing request with read=false returns 0.
	 */
	public static int countUnreadCalls(String contactName, long startTime, long endTime,boolean read,  boolean incoming, String fromPrivatePhoneNumber) {
		Preconditions.checkNotNull("callid should not be null", contactName);
		
		Cursor c = null;
		int num = 0;
		if(contactName == null) {
			GaTracker.getInstance().setFlag("readOneDayUnreadNumberFromDB callId is null", false);
			return num;
		}
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
   
	    if (incoming || read) {
	        // Without a private number, reserved2 is not filtered at all. countCalls, by contrast,
	        // requires reserved2 IS NULL in this case.
	        if (fromPrivatePhoneNumber == null || fromPrivatePhoneNumber.isEmpty()) {
	        	c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and type = ?",
				    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName,
					String.valueOf(CallMotion.CALL_MISSED.ordinal())});
	        } else {
        	    c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and "
        			+ "reserved2 = ? and type = ?",
        			new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, fromPrivatePhoneNumber,
    					String.valueOf(CallMotion.CALL_MISSED.ordinal())});
	        }
	    } else {
	    	// No query runs, so the checks below leave num at 0.
	    	c = null;	        
	    }
	        
	    if(c != null && c.getCount() > 0) {
	        c.moveToFirst();
	        num = c.getInt(0);
	    }
	    
	    if(c != null && !c.isClosed()) {
	        c.close();
	    }
	        
		return num;
	}
	
	
	/**
	 * Counts missed calls whose isRead equals 0 exactly; rows with any other isRead value, and
	 * reserved2, are not considered.
	 */
	public static int countUnreadMissedCalls(String contactName, long startTime, long endTime ) {
		
		Cursor c = null;
		int num = 0;
		
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
   
		c = db.rawQuery("select count(*) from history_call where starttime >= ? and starttime <= ? and callId = ? and type = ? and  isRead= ? ", 
			    new String[] { String.valueOf(startTime), String.valueOf(endTime), contactName, 
			    String.valueOf(CallMotion.CALL_MISSED.ordinal()),String.valueOf(0)});
	    	
	    if(c != null && c.getCount() > 0) {
	    	c.moveToFirst();
	       	num = c.getInt(0);
	    }
	        
	    if(c != null && !c.isClosed()) {
	       	c.close();
	    }
	        
		return num;
	}
	
		/**
		 * Loads participant rows for one call session, with joinCallTime, leaveCallTime and
		 * actionType, into CallParticipantRecord objects.
		 */
		public static  ArrayList getCallParticipants(String callSessionId,int actionType ){
			Cursor c=null;
			ArrayList callParticipantRecords;
			callParticipantRecords=new ArrayList();
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
			// actionType -1 returns every participant of the session; any other value filters on
			// that action type.
			if(actionType==-1){
				c = db.rawQuery("select * from history_call_participant where  sessionId = ? ",  
						new String[] { callSessionId });
			}else{
				c = db.rawQuery("select * from history_call_participant where  sessionId = ? and actionType=?",  
						new String[] { callSessionId,String.valueOf(actionType)});
			  
			}
			
			// moveToFirst returns false on an empty result, so an empty list is returned instead
			// of reading an invalid row.
			if(c != null && c.moveToFirst()) {
				do {		
					CallParticipantRecord callParticipantRecord=new CallParticipantRecord(
							c.getString(c.getColumnIndex("userId")),
							callSessionId,
							c.getLong(c.getColumnIndex("joinCallTime")),
							c.getLong(c.getColumnIndex("leaveCallTime")),
										c.getInt(c.getColumnIndex("actionType"))
										);
																	
					callParticipantRecords.add(callParticipantRecord);
				} while(c.moveToNext());
			}				
			if(c != null && !c.isClosed()) {
				c.close();
			}
			TZLog.d(TAG, ":participant size="+callParticipantRecords.size());
			return callParticipantRecords;
			
		}

	/**
	 * Formats a call's time for the list. Timestamps later than now get the device's date-only
	 * format; all others go to ToolsForTime with the current time.
	 */
	public static String formatCallListTime(long timeStamp)
	{
		Date now = new Date(System.currentTimeMillis());
		Date historyTime = ToolsForTime.LongToDate(timeStamp);
		if (timeStamp > now.getTime())
		{
			java.text.DateFormat dateFormat = DateFormat.getDateFormat(DTApplication.getInstance());
			return dateFormat.format(historyTime);
		}
		return ToolsForTime.GetSystemTimeForMessagesList(now, historyTime);
	}
	
	
	/**
	 * Splits seconds into hours, minutes and seconds using localized units. For example, 3725
	 * gives hour 1, leftSeconds 125, minute 2 and second 5, shown as hour, minutes and seconds
	 * strings joined by spaces.
	 */
	public static String formatCallDuration(long duration)
	{
		long hour = duration / 3600;
		long leftSeconds = duration - hour * 3600;
		long minute = leftSeconds / 60;
		long second = leftSeconds - minute * 60;
		
		String secondString = "";
		String minuteString = "";
		String hourString = "";
		String durationDis;
		
		// Values 0 and 1 both take the singular unit string, so 0 seconds uses the singular form.
		if (second <= 1) {
			secondString = second + " " + DTApplication.getInstance().getResources().getString(R.string.history_call_second);
		}else{
			secondString =  second + " " + DTApplication.getInstance().getResources().getString(R.string.history_call_seconds);
		}
		
		if (minute <= 1) {
			minuteString = minute + " " + DTApplication.getInstance().getResources().getString(R.string.history_call_minute);
		}else{
			minuteString = minute + " " + DTApplication.getInstance().getResources().getString(R.string.history_call_minutes);
		}
		
		if (hour <= 1) {
			hourString = hour + " " + DTApplication.getInstance().getResources().getString(R.string.history_call_hour);
		}else{
			hourString = hour + " " + DTApplication.getInstance().getResources().getString(R.string.history_call_hours);
		}
		
		// Leading zero parts are dropped. 45 shows seconds only and 125 shows minutes and seconds,
		// but 3600 still shows "0" minutes and "0" seconds after the hour.
		if(0 == hour && 0 == minute){
			durationDis = secondString;
		}else if(0 == hour){
			durationDis = minuteString + " " + secondString;
		}else{
			durationDis = hourString + " " + minuteString + " " + secondString;
		}
		return durationDis;
	}
	
	/**
	 * 查询指定天的最后一条消息
	 * @param conversationUserId 会话userId
	 * @param timestamp 指定的查询的一天内的某一时刻，比如这一天的中午12点的时间戳
	 * @return 返回的值是int，0：查到了，自己发送的；1：查到了，并且是对方发的消息；-1：在这天内没有查询到消息
	 */
	public static int getLastMessageSide(String conversationUserId, long timestamp) {
		// The current user's id is compared with the latest message's senderId to decide the side.
		String userId = DtAppInfo.getInstance().getUserIdValue();
		int side = -1;
		Cursor c = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		
		// Newest first, so moveToFirst lands on the last message of that local day.
		c = db.rawQuery("select * from dt_message where timestamp >= ? and timestamp <= ?  and type = ?  and conversationUserId=?   order by timestamp DESC; ",
			    new String[] { String.valueOf(getStartOfDay(timestamp)),
	                           String.valueOf(getEndOfDay(timestamp)),
	                           String.valueOf(9),
	                           conversationUserId
	                           });
		
		if(c != null && c.moveToFirst()) {
			String senderId = c.getString(c.getColumnIndex("senderId"));
			// A null senderId does not equal userId, so it is reported as the other side (1).
			if (!userId.equals(senderId)) {
				side = 1;
			} else {
				side = 0;
			}
		}  
	    
	    if(c != null && !c.isClosed()) {
	       	c.close();
	    }
		
		return side;
	}
	
	/**
	 * True only when a voicemail message exists for the session, its recording model has a
	 * non-empty file path, and that file exists on local storage.
	 */
	public static boolean hasRecordingFile(String sessionId) {
	    boolean result = false;
	    
	    DtSmsVoicemailMessage vm = MessageDbQuery.getVoicemailByCallSessionId(sessionId);
	    String path = null;
	    if (vm != null && vm.getRecordingModel() != null) {
	        path = vm.getRecordingModel().getFilePath();
	    }
	    
	    if (path != null && !path.isEmpty()) {
	        File file = new File(path);
	        if (file.exists()) {
	            result = true;
	        }
	    }
	    
	    return result;
	}
	
	/**
	 * Sets reserved5 to the string "false" on every history_call row, because the where clause is
	 * null. After this, getVoicemailCallRecords finds no rows until reserved5 is set to "true"
	 * again.
	 */
	public static void clearVoicemailFlags() {
	    SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        
        ContentValues cv = new ContentValues();
        cv.put("reserved5", String.valueOf(false));
        db.update("history_call", cv, null, null);
	}

	/**
	 * Maps the cursor's current row to a CallRecord without moving the cursor, so callers must
	 * position it first. Returns null for a null cursor or a null callId.
	 */
	public static CallRecord readCallRecord(Cursor c) {
		if(c == null) {
			return null;
		}

		CallRecord record = new CallRecord();

		String callid = c.getString(c.getColumnIndex("callId"));
		Preconditions.checkNotNull("callid should not be null", callid);

		if(callid == null) {
			GaTracker.getInstance().setFlag("readOneDayRecord callid is null", false);
			return null;
		}

		String callSessionId = c.getString(c.getColumnIndex("sessionId"));
		int isGroupCall = c.getInt(c.getColumnIndex("isGroupCall"));
		int type = c.getInt(c.getColumnIndex("type"));
		int isRead = c.getInt(c.getColumnIndex("isRead"));
		long startTime = c.getLong(c.getColumnIndex("starttime"));
		long endTime = c.getLong(c.getColumnIndex("endtime"));
		String transactionId = c.getString(c.getColumnIndex("reserved3"));
		String durationTime = c.getString(c.getColumnIndex("reserved4"));
		String callType = c.getString(c.getColumnIndex("reserved1"));
		String hasMail = c.getString(c.getColumnIndex("reserved5"));
		String recordingC = c.getString(c.getColumnIndex("reserved6"));
		String forwardCallToNumber = c.getString(c.getColumnIndex("reserved7"));
		
		boolean hasVoicemail = false;
		// Voicemail needs reserved5 to parse as true and a session id that is neither empty nor
		// "0". The recording-file check is then ANDed in, and it runs for every row because &
		// evaluates both sides.
		if (hasMail != null && !hasMail.isEmpty()) {
		    hasVoicemail = Boolean.parseBoolean(hasMail);
		    if (callSessionId == null || callSessionId.isEmpty()) {
		        hasVoicemail = false;
		    } else if (callSessionId.equals("0")) {
		        hasVoicemail = false;
		    }
		}
		
		int recordingCount = 0;
		if (recordingC != null && !recordingC.isEmpty()) {
		    recordingCount = Integer.parseInt(recordingC);
		}

		// 还要求本地的录音文件存在
		hasVoicemail = hasVoicemail & hasRecordingFile(callSessionId);

		int ct = 0;
		if(callType != null && !callType.isEmpty()) {
			// Integer.valueOf throws NumberFormatException on a non-numeric reserved1.
			// getOneDayRecordDetails instead catches that case and falls back to 0.
			ct = Integer.valueOf(callType);
		}
		
		String privatephoneNum = c.getString(c.getColumnIndex("reserved2"));

		boolean isGroup = (isGroupCall > 0) ? true : false;
		CallMotion mt = CallMotion.values()[type];
		record.setCallId(callid);
		record.setStartTime(startTime);
		record.setEndTime(endTime);
		record.setGroupCall(isGroup);

		// Only the lowest bit of isRead decides read state, so a stored value of 2 reads as unread
		// (0) and 3 as read (1).
		if ((isRead & 0x01) == 0) {
			record.setIsRead(0);
		} else {
			record.setIsRead(1);
		}

		record.setCallMotion(mt);
		record.setCallType(ct);
		record.setToPrivatePhoneNumber(privatephoneNum);
		record.setVoiceMail(hasVoicemail);
		record.setRecordingCount(recordingCount);
		record.setTransactionId(transactionId);
		record.setCallSessionId(callSessionId);
		// Group calls load every participant of the session, using -1 as "no action filter", which
		// runs one more query per group row.
		if(isGroup == true)
			record.setmCallParticipantRecords(getCallParticipants(callSessionId, -1));
	   // reserved4 holds the duration as a decimal string. Long.valueOf throws on a non-numeric
	   // value, and empty or null leaves the record's default.
	   if(durationTime!= null && !"".equals(durationTime) ){
		   record.setDurationTime(Long.valueOf(durationTime));
	   }
	   if(forwardCallToNumber!= null && !"".equals(forwardCallToNumber) ){
		   record.setForwardCallToNumber(forwardCallToNumber);
	   }
		
		return record;
	}

	/**
	 * Uses the default locale and time zone, producing a 24-hour timestamp down to seconds.
	 */
	public static String formatFullDateTime(long time) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(time);
		return formatter.format(curDate);
	}

	public static String formatHourMinute(long time) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm");
		Date d = new Date(time);
		return df.format(d);
	}
	
	
	/**
	 * Today's local date as eight digits (year, month, day), the same pattern as getDateKey.
	 */
	public static String getTodayDateString() {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		Date now = new Date();
		return format.format(now);
	}

	
    /**
     * Returns null, not an empty list, when no row has reserved5 equal to the exact string "true".
     * Rows that readCallRecord rejects are left out.
     */
    public static ArrayList getVoicemailCallRecords() {
        ArrayList list = null;
        
        Cursor c = null;
        
        SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
        c = db.rawQuery("select * from history_call where reserved5=?",
            new String[] {String.valueOf(true)});
        if(c != null) {
            if(c.getCount() > 0) {
                list = new ArrayList();
                while(c.moveToNext()) {
                    CallRecord record = readCallRecord(c);
                    if (record != null) {
                        list.add(record);
                    }
                }
            }
            
            c.close();
        }
        
        return list;
    }
	

	/**
	 * 根据CallSessionId从history_call来获取Call记录
	 */
	public static CallRecord getCallRecordBySession(String callSessionId) {
		String sql = "select * from history_call where sessionId=?";
		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// String.valueOf on a null id yields the text "null", so a null session id searches for
		// that literal value rather than failing.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(callSessionId) });

		CallRecord record = null;

		if (c != null) {
			if (c.getCount() > 0) {
				// When several rows share the session id, only the first returned row is used.
				if (c.moveToFirst()) {
					record = readCallRecord(c);
				}
			}
			c.close();
		}

		return record;
	}

	/**
	 * 根据CallTransactionId从history_call来获取Call记录
	 */
	public static CallRecord getCallRecordByTransaction(String transactionId) {
		String sql = "select * from history_call where reserved3=?";
		SQLiteDatabase db =  DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// Same lookup as by session, but on reserved3 (transaction id). A null id becomes the
		// string "null", and only the first match is used.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(transactionId) });

		CallRecord record = null;

		if (c != null) {
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					record = readCallRecord(c);
				}
			}
			c.close();
		}

		return record;
	}



	//将传入的时间设置为当天的23点59分59秒
	public static long getEndOfDay(long time ){
		// Milliseconds are set to 999 and the default time zone is used. For example,
		// 10:15:30.250 becomes 23:59:59.999.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));
		cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
		
		return cal.getTimeInMillis();
	}
	
	//将传入的时间设置为当天的0点0分0秒 
	public static long getStartOfDay(long time) {
		// Milliseconds are set to 0 here. For example, 10:15:30.250 becomes 00:00:00.000.
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	/**
	 * 查询指定时间段内某个callId的通话记录摘要
	 */
	public static HistoryItem queryCallSummaryForCall(long startTime, long endTime,String callId) {
		// Unlike readOneDayCallSummary, every row, the first included, goes through
		// readCallRecord, so the voicemail flag of each row also requires the recording file to
		// exist.
		String sql = "select * from history_call where starttime >= ? and starttime <= ? and callId=? order by starttime DESC";
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(startTime), String.valueOf(endTime), callId });

		HistoryItem model = null;
		CallRecord callRecordModel = null;

		if (c != null) {
			if (c.getCount() > 0) {
				while (c.moveToNext()) {
					// Rejected rows (no callId) are skipped and cannot become the summary.
					callRecordModel = CallHistoryDbUtil.readCallRecord(c);
					if (callRecordModel == null) {
						continue;
					}

					if (model == null) {
                        model = new HistoryItem();

						boolean incomingCall = CallHistoryDbUtil.isIncomingCall(callRecordModel.getCallMotion());
						// The totals use the first accepted record's direction, forward flag and
						// private number (toPrivatePhoneNumber, read from reserved2).
						model.setPosition(countCalls(callId, startTime, endTime, false, incomingCall,
								CallHistoryDbUtil.isForwardCall(callRecordModel.getCallMotion()),
								callRecordModel.getToPrivatePhoneNumber()));

						int unreadCallCount = countUnreadCalls(callId, startTime, endTime, false, incomingCall, callRecordModel.getToPrivatePhoneNumber());
						model.setCount(unreadCallCount); 
						model.setDuration(unreadCallCount-countUnreadMissedCalls(callId, startTime, endTime));
						model.setMessageItem(false);

						if (model.isRead() == false){
						   model.setRead(callRecordModel.hasVoiceMail());
						}

						if (!model.isSelected()) {
							model.setSelected(callRecordModel.getRecordingCount() > 0 ? true : false);
						}

						model.setCallRecord(callRecordModel);
					} else {
						// Any later unread row marks the summary's record unread, so the summary
						// reads as read only when all accepted rows are read.
						if (callRecordModel.getIsRead() == 0) {
							model.getCallRecord().setIsRead(0);
						}

						if (model.isRead() == false){
						   model.setRead(callRecordModel.hasVoiceMail());
						 }
						
						if (!model.isSelected()) {
						   model.setSelected(callRecordModel.getRecordingCount() > 0 ? true : false);
						}
					}
				}
			}

			c.close();
		}

		return model;
	}
	
	
	
	/**
	 * Returns the CallMotion of every history_call row in table order, with duplicates kept; an
	 * empty table gives an empty list.
	 */
	public static List getHistoryCallTypes() {
		List callTypeList = new ArrayList();
		String sql = "select type from history_call;";
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor c = db.rawQuery(sql, new String[] {});

		if (c != null) {
			if (c.moveToFirst()) {
				do {
					int type = c.getInt(c.getColumnIndex("type"));
					TZLog.i(TAG, "getHistoryCallTypeList type = " + type);
					callTypeList.add(CallMotion.values()[type]);
				} while (c.moveToNext());
			}
			c.close();
		}
		
		return callTypeList;
	}

	/**
	 * Returns the starttime of the newest call, or 0 when none matches. With isRefresh only calls
	 * strictly before time are considered, which allows paging further back.
	 */
	public static long getLatestCallTime(long time, boolean isRefresh) {
		Cursor c = null;
		long latestCallTime = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		
		if(isRefresh) {
			c = db.rawQuery("select starttime, sessionId from history_call where  starttime < ?  order by starttime DESC limit 1",
				    new String[] { String.valueOf(time)
	           });
		}else {
			c = db.rawQuery("select starttime, sessionId from history_call order by starttime DESC limit 1",
	                   null);
		}
		
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
            latestCallTime = c.getLong(c.getColumnIndex("starttime"));
		}
		
		if(c != null && !c.isClosed()) {
			c.close();
		}
		return latestCallTime;
	}
	
	/**
	 * Same as getLatestCallTime but for type 9 messages in dt_message, returning 0 when none
	 * matches.
	 */
	public static long getLatestMessageTime(long time, boolean isRefresh) {
        Cursor c = null;
		long latestMessageTime = 0;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		
		if(isRefresh) {
			c = db.rawQuery("select  timestamp from dt_message where  timestamp < ?  and type=? order by timestamp DESC limit 1",
				    new String[] { String.valueOf(time),
	                               String.valueOf(9)
	           });
		} else {
			c = db.rawQuery("select timestamp from dt_message where type=? order by timestamp DESC limit 1",
	                   new String[] {String.valueOf(9)});
		}
		
		if(c != null && c.getCount() > 0) {
			c.moveToFirst();
			latestMessageTime = c.getLong(c.getColumnIndex("timestamp"));
		}
		
		if(c != null && !c.isClosed()) {
			c.close();
		}
		return latestMessageTime;
	}

	/**
	 * Lists the calls of one callId in a window, newest first. showMissedOnly takes priority over
	 * showIncomingDetail. A null callId returns an empty list.
	 */
	public static ArrayList getOneDayRecordDetails(String contactName, long startTime, long endTime, boolean showIncomingDetail, boolean showMissedOnly) {
		ArrayList list = new ArrayList();

		Preconditions.checkNotNull("callid should not be null", contactName);
		if (contactName == null) {
			GaTracker.getInstance().setFlag("getOneDayRecordDetailInfo callid is null", false);
			return list;
		}

		Cursor c = null;

		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		String sql = null;

        if(showMissedOnly) {
        	sql = "select * from history_call where starttime >= ? and starttime <= ? and "
            		+ "callId = ? and type=? order by starttime DESC";
			c = db.rawQuery(sql,
							new String[] {String.valueOf(startTime), String.valueOf(endTime), contactName, String.valueOf(CallMotion.CALL_MISSED.ordinal())});       	
        } else {
	        // The incoming detail list includes forwarded calls, whereas countCalls counts
	        // forwarded calls apart from in/missed/declined.
	        if (showIncomingDetail) {
	        	sql = "select * from history_call where starttime >= ? and starttime <= ? and "
	            		+ "callId = ? and (type=? or type=? or  type = ? or type = ?)" + "order by starttime DESC";
				c = db.rawQuery(sql,
						new String[] {String.valueOf(startTime), String.valueOf(endTime), contactName,
								String.valueOf(CallMotion.CALL_IN.ordinal()), 
								String.valueOf(CallMotion.CALL_MISSED.ordinal()), 
								String.valueOf(CallMotion.CALL_DECLINED.ordinal()),
								String.valueOf(CallMotion.CALL_FORWARD.ordinal())});       	
	        } else {
	        	sql = "select * from history_call where starttime >= ? and starttime <= ? and "
		         		+ "callId = ?  and (type=? or type=? or type = ?) order by starttime DESC";
				c = db.rawQuery(sql, 
						new String[] {String.valueOf(startTime), String.valueOf(endTime), 
								contactName, String.valueOf(CallMotion.CALL_OUT.ordinal()),
								String.valueOf(CallMotion.CALLEE_BUSY.ordinal()),
								String.valueOf(CallMotion.CALL_CANCELED.ordinal())});
	        }
        }

		if (c != null && c.moveToFirst()) {
			do {
				CallRecord record = new CallRecord();
				record.setStartTime(c.getLong(c.getColumnIndex("starttime")));
				System.out.println("type="+c.getInt(c.getColumnIndex("type")));
				// The stored ordinal maps to CallMotion; an out-of-range value throws
				// ArrayIndexOutOfBoundsException.
				record.setCallMotion(CallMotion.values()[c.getInt(c.getColumnIndex("type"))]);
				record.setEndTime(c.getLong(c.getColumnIndex("endtime")));
				record.setCallId(c.getString(c.getColumnIndex("callId")));
				record.setCallSessionId(c.getString(c.getColumnIndex("sessionId")));
				record.setGroupCall((c.getInt(c.getColumnIndex("isGroupCall")))>0);
				// isRead is stored raw here, not reduced to its low bit as in readCallRecord, so
				// values other than 0 and 1 pass through.
				record.setIsRead((c.getInt(c.getColumnIndex("isRead"))));
				String recordingC = c.getString(c.getColumnIndex("reserved6"));
				int recordingCount = 0;
				if (recordingC != null && !recordingC.isEmpty()) {
				    recordingCount = Integer.parseInt(recordingC);
				}
				record.setRecordingCount(recordingCount);
				record.setTransactionId(c.getString(c.getColumnIndex("reserved3")));
				
				
				String hasMail = c.getString(c.getColumnIndex("reserved5"));
				boolean hasVoicemail = false;
				
				String callSessionId = record.getCallSessionId();
				// Voicemail here depends only on reserved5 and the session id; unlike
				// readCallRecord, the recording file's existence is not checked.
				if (hasMail != null && !hasMail.isEmpty()) {
					hasVoicemail = Boolean.parseBoolean(hasMail);
					if (callSessionId == null || callSessionId.isEmpty()) {
						hasVoicemail = false;
					} else {
						if (callSessionId.equals("0")) {
							hasVoicemail = false;
						}
					}
				} else {
					hasVoicemail = false;
				}
				record.setVoiceMail(hasVoicemail);

				String callType = c.getString(c.getColumnIndex("reserved1"));
				if (callType != null && !callType.isEmpty()) {
					int ct = 0;
					try {
						// A non-numeric reserved1 is swallowed and the call type becomes 0; a null
						// or empty value leaves the record's default.
						ct = Integer.valueOf(callType);
					} catch (Exception e) {

					}
					record.setCallType(ct);
				}
				String durationTime = c.getString(c.getColumnIndex("reserved4"));
				 if(durationTime!= null && !"".equals(durationTime) ){
					 record.setDurationTime(Long.valueOf(durationTime));
				 }

				// Only records flagged with voicemail get the voicemail message attached, one
				// extra query per such row.
				if (record.hasVoiceMail()){
					record.setVoicemailMessage(MessageDbQuery.getVoicemailByCallSessionId(record.getCallSessionId()));
				}
				list.add(record);
				
			} while (c.moveToNext());
		}

		if (c != null && !c.isClosed()) {
			c.close();
		}

		return list;
	}
	
	/**
	 * Collects the sessionId of every call with this callId in the local day containing time, in
	 * query order.
	 */
	public static ArrayList getOneDaySessionIds(String callId, long time){
		Cursor c = null;
		ArrayList list = new ArrayList();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		
		c = db.rawQuery("select sessionId from history_call where starttime >= ? and starttime <= ? and callId = ?",
		        new String[] {String.valueOf(getStartOfDay(time)), String.valueOf(getEndOfDay(time)),
		                callId});
		if(c != null && c.moveToFirst()) {
			do {
                // Column 0 is sessionId, the only selected column.
                String sessionId = c.getString(0);
                TZLog.d(TAG, "getOneDaySessionsFromCall sessionId = " + sessionId);
				list.add(sessionId);
			} while(c.moveToNext());
		}
		
		if(c != null && !c.isClosed()) {
			c.close();
		}
		
		return list;
	}

	/**
	 * Day key in yyyyMMdd form, using the default time zone. getCallSummaryMap builds its item
	 * keys from it.
	 */
	public static String getDateKey(long time){
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		return format.format(date);
	}

	public static boolean isForwardCall(CallMotion ct) {
		return ct == CallMotion.CALL_FORWARD;
	}
	
	/**
	 * CALL_IN, CALL_MISSED, CALL_DECLINED and CALL_FORWARD count as incoming; every other value,
	 * including any added later, falls to false.
	 */
	public static boolean isIncomingCall(CallMotion ct) {
		switch (ct) {
		case CALL_IN:
		case CALL_MISSED:
		case CALL_DECLINED:
		case CALL_FORWARD:
			return true;
		case CALL_OUT:
		case CALLEE_BUSY:
		case CALL_CANCELED:
		default:
			break;
		}
		return false;
	}

	public static boolean isMissedCall(CallMotion ct){
		return ct == CallMotion.CALL_MISSED;
	}
	
	//判断当天的通话记录摘要列表中是否包含该联系人的摘要信息
	public static boolean isCallSummaryCached(String contactName) {
		// Checks only the in-memory map held by CallHistoryManager; the database is not read.
		HashMap<String, HistoryItem> historyItems = CallHistoryManager.getInstance().getHistoryItems();
		return historyItems.containsKey(contactName);
	}
    
    /**
     * 
     * @param startTime 查询的起始时间，同时用来生成日期key
     * @param endTime 查询的结束时间
	 * @param skipQueryFromDB 为true时不查询数据库
     * @return 没有任何记录时返回null
     */
	public static HashMap<String, HistoryItem> getCallSummaryMap(long startTime,
	                                 long endTime, boolean skipQueryFromDB) {
        // Groups the window's calls by the key from buildItemKeyFromParts (direction, day key,
        // callId, reserved1 call type, reserved2 private number), one HistoryItem per key.
        HashMap<String, HistoryItem> map = new HashMap<String, HistoryItem>();

		// The day key always comes from startTime, so a window spanning two days still puts every
		// row under the first day's key.
		String date = getDateKey(startTime);
		HistoryItem model = null;

		Cursor c = null;
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		// With skipQueryFromDB the cursor stays null, the loop never runs, and null is returned.
		if (!skipQueryFromDB){
			String sql = "select * from history_call where starttime >= ? and starttime <= ?  order by starttime DESC;";
			c = db.rawQuery(sql, new String[] { String.valueOf(startTime), String.valueOf(endTime) });
		}

		CallRecord callRecordModel = null;

		if (c != null && c.moveToFirst()) {
			do {
			    
				String callId = c.getString(c.getColumnIndex("callId"));
				Preconditions.checkNotNull("callid should not be null", callId);
				if (callId == null) {
					GaTracker.getInstance().setFlag("readOneDayRecord callid is null", false);
					// Inside do-while, continue jumps to the moveToNext condition, so the row is
					// skipped without ending the loop.
					continue;
				}

				String fromPrivatePhoneNumber = c.getString(c.getColumnIndex("reserved2"));

				int type = c.getInt(c.getColumnIndex("type"));

                String callType = c.getString(c.getColumnIndex("reserved1"));
                int cType = 0;
                if(callType != null && !callType.isEmpty()) {
                    // Integer.valueOf throws NumberFormatException on a non-numeric reserved1.
                    cType = Integer.valueOf(callType);
                }
                CallMotion ct = CallMotion.values()[type];
				boolean isIncomingCall = CallHistoryDbUtil.isIncomingCall(ct);
				String itemKey = CallHistoryManager.getInstance().buildItemKeyFromParts(isIncomingCall, date, callId, cType, fromPrivatePhoneNumber);
				TZLog.d(TAG, "private phone number = " + fromPrivatePhoneNumber + ", callid = "+ callId + ", key = "+itemKey);
				boolean forwardCall = CallHistoryDbUtil.isForwardCall(ct);
				
				// Rows come newest first, so the first row seen for a key, i.e. its latest call,
				// becomes the summary record.
				if(!map.containsKey(itemKey)) {
					callRecordModel = CallHistoryDbUtil.readCallRecord(c);
					if(callRecordModel == null) {
						continue;
					}
										
					model = new HistoryItem();

					// A cursor exists only when skipQueryFromDB is false, so these counts always
					// run with read=false and count by direction.
					int totalCallCount = countCalls(callId, startTime, endTime, skipQueryFromDB, isIncomingCall, forwardCall, fromPrivatePhoneNumber);
                    model.setPosition(totalCallCount);

					int unreadCalls = countUnreadCalls(callId, startTime, endTime, skipQueryFromDB, isIncomingCall, fromPrivatePhoneNumber);
                    model.setCount(unreadCalls);
					model.setDuration(unreadCalls - countUnreadMissedCalls(callId, startTime, endTime));
					TZLog.d(TAG, "read from DB: key=" + itemKey + " totalCount=" + totalCallCount + " unreadCount=" + unreadCalls);
					model.setMessageItem(false);

					if (model.isRead() == false){
					   model.setRead(callRecordModel.hasVoiceMail());
					 }
					
					if (!model.isSelected()){
						model.setSelected(callRecordModel.getRecordingCount() > 0?true:false);
					}

					model.setCallRecord(callRecordModel);
					map.put(itemKey, model);
				} else {
					// Later rows with the same key only merge flags; voicemail here ignores the
					// recording file, and reserved6 must be numeric or parseInt throws.
					String sessionId = c.getString(c.getColumnIndex("sessionId"));
					String hasMail = c.getString(c.getColumnIndex("reserved5"));
					String recordingC = c.getString(c.getColumnIndex("reserved6"));
					boolean hasVoicemail = false;
					if (hasMail != null && !hasMail.isEmpty()) {
						hasVoicemail = Boolean.parseBoolean(hasMail);
						if (sessionId == null || sessionId.isEmpty()) {
						    hasVoicemail = false;
						} else {
						    if (sessionId.equals("0")) {
						        hasVoicemail = false;
						    }
						}
					}
					
					int recordingCount = 0;
                    if (recordingC != null && !recordingC.isEmpty()) {
                        recordingCount = Integer.parseInt(recordingC);
                    }
					
					int currentItemIsRead = c.getInt(c.getColumnIndex("isRead"));
					model = map.get(itemKey);
					
					// Any later row whose isRead is exactly 0 marks the summary's record unread.
					if(currentItemIsRead == 0) {
						model.getCallRecord().setIsRead(0);
					}

					if (model.isRead() == false){
 					   model.setRead(hasVoicemail);
 					}
 					
 					if (!model.isSelected()){
						 model.setSelected(recordingCount > 0?true:false);
					}
				}
			} while (c.moveToNext());
		}

		if (c != null){
			if (!c.isClosed()){
				c.close();
			}
		}
		
		// Callers get null, not an empty map, when nothing matched or the query was skipped.
		if (map.size() == 0){
			return null;
		} else {
		    return map;
        }
	}

	/**
	 * Reads every history_call row in table order. Rows readCallRecord rejects are added as null
	 * entries, so callers must allow nulls.
	 */
	public static ArrayList getAllCallRecords() {
		ArrayList list = new ArrayList();
		SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabaseSafe();
		Cursor c = db.rawQuery("select * from history_call", null);

		if (c != null && c.moveToFirst()) {
			do {
				list.add(readCallRecord(c));
			} while (c.moveToNext());
		}

		if (c != null && !c.isClosed()) {
			c.close();
		}

		return list;
	}

}
