/*
 * Opens one SQLite database through a lazily created singleton helper, creates every table and
 * index it uses, and reads and writes message, conversation, member, call history, PSTN record,
 * last-access and phone-number rows. Most writers build their values and post a Runnable to
 * MainLooperThread, so the caller gets no result. A smaller set writes synchronously on the
 * calling thread and is called from those Runnables, as insertMessage does when it dispatches to
 * the insert methods. Writes a method makes on the same thread inside another method's
 * transaction, through the same helper's database, join that transaction. Many rows reuse generic
 * data and reserved columns for type-specific fields, so a column's meaning depends on the message
 * type or table, as the insert and update pairs show.
 */
package app.callhistory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Pair;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.chat.voicemail.DtSmsVoicemailMessage;
import me.core.app.im.datatype.BOOL;
import me.core.app.im.datatype.conference.ConferenceNotifycation;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.datatype.message.DtCallStateBubbleMessage;
import me.core.app.im.datatype.message.DtSmsTextMessage;
import me.core.app.im.event.UpdateCallHistoryForVoiceMailEvent;
import me.core.app.im.history.CallMotion;
import me.core.app.im.history.CallParticipantRecord;
import me.core.app.im.history.CallRecord;
import me.core.app.im.manager.ChatMgr;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.secretary.WebMessageInfo;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.datatype.QueryPSTNCallRecordResponse;
import me.syvovik.app.im.datatype.message.DTMessage;
import me.syvovik.app.im.datatype.message.DTReadNotifyMessage;
import me.syvovik.app.im.datatype.message.DtSharingContentMessage;
import me.syvovik.app.im.datatype.message.DtVoiceMessage;
import me.syvovik.app.im.datatype.message.ILocation;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import app.sms.SmsManager;
import app.tips.ElraniaTipsManager;
import app.conversation.Conversation;
import app.conversation.ConversationMember;
import app.conversation.ConversationMgr;
import app.conversation.GroupConversation;
import app.conversation.SmsConversation;
import app.conversation.SmsConversationMember;
import app.conversation.TimeRange;

/**
 * Extends SQLiteOpenHelper with the file name Elrania.db and schema version 2. The schema is built
 * in the constructor rather than in onCreate, so every construction reruns the
 * create-if-not-exists statements against the already opened database.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Public, static and not final, and getTag returns it, so reassigning it changes the tag of
     * every later log line written through TAG or getTag.
     */
    public static String TAG = "Database";
    /**
     * Volatile so that the unsynchronized read in getInstance sees a helper only after its
     * constructor, including all table creation, has finished on the thread that built it.
     */
    public static volatile DatabaseHelper instance;

    /**
     * Double-checked locking: the outer null test skips the class lock once the helper exists, and
     * the inner test stops two threads that both saw null from each building a helper. The first
     * call needs DTApplication.getInstance() to be ready, because its base context is passed to
     * the constructor.
     */
    public static DatabaseHelper getInstance() {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    // The field is assigned only after the constructor returns, so no caller of
                    // getInstance can receive a helper whose tables have not been created yet.
                    instance = new DatabaseHelper(DTApplication.getInstance().getBaseContext());
                }
            }
        }
        return instance;
    }

    /**
     * Returns the current value of TAG; the posted Runnables log through this rather than the
     * field.
     */
    public static String getTag() {
        return TAG;
    }

    /**
     * Passes the name, a null cursor factory and version 2 to SQLiteOpenHelper. Opening the
     * database makes SQLiteOpenHelper call onCreate for a new file, onUpgrade for a stored version
     * below 2, and its default onDowngrade, which throws SQLiteException, for a stored version
     * above 2.
     */
    public DatabaseHelper(Context context) {
        super(context, "Elrania.db", null, 2);
        // Opening happens before any create statement. An SQLiteException here is logged and the
        // process is ended by getWritableDatabaseSafe, so the statements below do not run on a
        // null database.
        SQLiteDatabase db = getWritableDatabaseSafe();
        // Every statement uses if not exists, so rerunning them on each construction only adds
        // missing tables and indexes. A table that already exists keeps its old column list,
        // because nothing here alters existing tables.
        db.execSQL("create table if not exists favorite (_id integer primary key autoincrement not null,contactId integer default 0,elraniaId integer default 0,userId integer default 0,phoneNum text,phoneType integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists local_favorite (_id integer primary key autoincrement not null,contactId integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists dt_favorite (_id integer primary key autoincrement not null,elraniaId integer default 0,phoneNum1 text,phoneNum2 text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // The unique(userId) on conflict replace clause makes a second insert with the same userId
        // delete the old row and insert the new one, so the replacing row gets a fresh _id.
        db.execSQL("create table if not exists dt_user (_id integer primary key autoincrement not null,userId long default 0,elraniaId long default 0,name text,md5PhoneNum text,md5PhoneNum2 text,facebookId long,md5Email text,photoUrl text,photo blob,lastLoginTime integer default 0,areaCode integer default 0,countryCode integer default 0,devicesVersionCode integer default 0,flag integer default 0,presenceStatus integer default 0,presenceMessage text,profileVersionCode integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text,unique(userId) on conflict replace)");
        db.execSQL("create table if not exists dt_user_profile (_id integer primary key autoincrement not null,userId long default 0,fullName text,gender integer default 0,birthday text,mobile text,email text,company text,school text,country text,state text,city text,note text,profileVersionCode integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists dt_group (_id integer primary key autoincrement not null,groupId integer default 0,elraniaId integer default 0,groupName text,groupType integer default 0,groupOwnerId integer default 0,groupVersion integer default 0,userCount integer default 0,groupPhoto blob,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists dt_group_subuser (_id integer primary key autoincrement not null,groupId integer default 0,userId integer default 0,elraniaId integer default 0,contactId integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists local_user (_id integer primary key autoincrement not null,contactId integer default 0,photo blob,name text,sortKey text,version integer default 0,queryState integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists local_user_data (_id integer primary key autoincrement not null,contactId text,type integer default 0,dataType integer default 0,data1 text,data2 text,data3 text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists dt_unknown_user (_id integer primary key autoincrement not null,userId integer default 0,elraniaId integer default 0,countryCode integer,phoneNum text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists fb_friend (_id integer primary key autoincrement not null,userId long,socialId long,publicUserId long,displayName text,photoUrl text,friendsCount text,commonCount text,uploadstate integer default 0,aboutMe text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // The insert, update and delete methods below all share this table. The generic columns
        // change meaning with type: sImg and bImg columns hold clip data for sharing content, but
        // recording id, file path and duration for voicemail. data1 to data6 and reserved1 to
        // reserved10 also vary, so readers must check type before using them.
        db.execSQL("create table if not exists dt_message (_id integer primary key autoincrement not null,conversationId text,conversationUserId text,type integer,isGroupChat integer default 0,senderId text,msgId text,isRead integer default 0,msgState integer,conversationType integer,senderType integer,content text,timestamp long,msgFlag integer default 0,time long,isSync integer,sImgId long,sImgPath text,sImgSize integer,bImgId long,bImgPath text,bImgSize integer,videoId integer,videoPath text,videoSize text,viedoTime text,longitude text,latitude text,data1 text,data2 text,data3 text,data4 text,data5 text,data6 text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // There is no unique constraint on conversationId. insertConversation adds a row on every
        // call, while upsertGroupConversation counts matching rows first and updates instead when
        // one exists.
        db.execSQL("create table if not exists dt_conversation (_id integer primary key autoincrement not null,conversationId text,conversationUserId text,conversationType integer,isGroup integer,groupOwnerId text,userCount integer,groupVersion integer,isUnknown integer,msgCountForUnknown integer,timestamp long,isValid integer,privateGroupName text,isSendFacebookMsg integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists dt_conversation_manager (_id integer primary key autoincrement not null,conversationId text,userId text,elraniaId text,username text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // The type column stores CallMotion.ordinal(), so reordering CallMotion constants changes
        // the meaning of existing rows. insertCallRecord uses reserved1 to reserved7 for call
        // type, private number, transaction id, duration, voicemail flag, recording count and
        // forward number.
        db.execSQL("CREATE TABLE if not exists history_call(_id integer primary key autoincrement not null,sessionId TEXT,callId TEXT,type INTEGER,starttime long,endtime long,isGroupCall INTEGER,isRead INTEGER,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // Participant rows refer to history_call only through sessionId, with no foreign key.
        // Deleting call rows leaves participant rows, which have their own delete methods.
        db.execSQL("CREATE TABLE if not exists history_call_participant(_id integer primary key autoincrement not null,sessionId TEXT,userId TEXT,joinCallTime long,leaveCallTime long,actionType INTEGER,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("CREATE TABLE if not exists deactive_user (_id integer primary key autoincrement not null,userid TEXT,dingtoneid TEXT,localName TEXT,md5PhoneNumber TEXT,displayName TEXT,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("CREATE TABLE if not exists followlist_user (_id integer primary key autoincrement not null,userID TEXT,elraniaID TEXT,displayName TEXT,presenceStatus INTEGER,profileVerCode INTEGER,loginedTime long,inviteStatus INTEGER,photo blob,isHeadimgDownloadSucess integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // unique(transactionId) on conflict IGNORE silently drops an insert whose transactionId is
        // already stored. This lets insertPstnCallRecords store the same list of records again
        // without creating duplicates.
        db.execSQL("CREATE TABLE if not exists pstn_call_records(_id integer primary key autoincrement not null,month TEXT,creditExchangeRatio TEXT,transactionId TEXT,targetPhoneNum TEXT,starttime long,duration TEXT,rate TEXT,connectFee TEXT,cost TEXT,isAborted TEXT,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text,unique(transactionId) on conflict IGNORE )");
        db.execSQL("CREATE INDEX if not exists index_pstn_call_records ON pstn_call_records (targetPhoneNum)");
        db.execSQL("CREATE TABLE if not exists pstn_call_recordings(_id integer primary key autoincrement not null,recordingId long,userId long,anchorPoints text,targetPhoneNum text,saveTime long,createTime long,duration long,signLifeTime integer,lifeTime integer,payTime long,isPaid integer default 0,hasTrial integer default 0,url text,status integer,price text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("CREATE INDEX if not exists index_pstn_call_recordings ON pstn_call_recordings (recordingId)");
        // The IGNORE clause on (recordingId, position) keeps the first anchor stored at each
        // position of a recording and drops later inserts for that pair.
        db.execSQL("CREATE TABLE if not exists pstn_call_recording_anchors(_id integer primary key autoincrement not null,recordingId long,position integer,filePath text,duration integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text,unique(recordingId, position) on conflict IGNORE )");
        db.execSQL("CREATE INDEX if not exists index_pstn_call_recording_anchors ON pstn_call_recording_anchors (recordingId)");
        // On conflict REPLACE on phoneNumber means a newer gateway entry for a number deletes the
        // older row. The _ex variant created further down has no unique clause and can hold
        // several rows per number.
        db.execSQL("CREATE TABLE if not exists sms_gateway_cache (_id integer primary key autoincrement not null,phoneNumber TEXT,primaryGatewayId integer default 0,primaryGatewayPids TEXT,backupGatewayId integer default 0,backupGatewayPids TEXT,smsRate REAL,isPrimary integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,unique(phoneNumber) on conflict REPLACE )");
        // private_phone and private_phone_voicemail both replace on a duplicate phoneNumber, so
        // each holds at most one row per number, and a replaced row gets a new _id.
        db.execSQL("CREATE TABLE if not exists private_phone(_id integer primary key autoincrement not null,countryCode integer,areaCode integer,phoneNumber text,payType integer,gainTime long,payTime long,expireTime long,displayName text,primaryFlag integer,silentFlag integer,suspendFlag integer,callForwardFlag integer,forwardNumber text,forwardCountryCode integer,forwardDestCode integer,provision integer,isExpire integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text,unique(phoneNumber) on conflict REPLACE)");
        db.execSQL("CREATE TABLE if not exists private_phone_voicemail(_id integer primary key autoincrement not null,phoneNumber text,voicemailId text,voicemailPath text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text,unique(phoneNumber) on conflict REPLACE)");
        db.execSQL("create table if not exists handled_messages (_id integer primary key autoincrement not null,senderId text,msgId text,msgType integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text)");
        db.execSQL("create table if not exists hybrid_group(_id integer primary key autoincrement not null,groupId integer,groupName text,ownerId integer,ownerName text,status integer,type integer,version integer,lastestVersion integer,flag integer,ownerpn text,extraInfo text,encryptMethod integer,encryptKey text,lastMsgTick integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,unique(groupId) on conflict REPLACE)");
        // Members are unique per (groupId, rawId, rawType) with replace, and the index on groupId
        // supports reading the members of one group.
        db.execSQL("create table if not exists hybrid_group_member(_id integer primary key autoincrement not null,groupId integer,rawId text,rawType integer,memberType integer,memberStatus integer,memberFlag integer,contactName text,aliasName text,userId integer,languageId integer,appLevel integer,profileName text,countryCode integer,isSuspend integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,unique(groupId,rawId,rawType) on conflict REPLACE)");
        db.execSQL("CREATE INDEX if not exists index_hybrid_group_member ON hybrid_group_member (groupId)");
        db.execSQL("CREATE TABLE if not exists sms_gateway_cache_ex (_id integer primary key autoincrement not null,targetPhoneNumber TEXT,privatePhoneNumber TEXT,primaryGatewayId integer default 0,primaryGatewayPids TEXT,backupGatewayId integer default 0,backupGatewayPids TEXT,smsRate REAL,isPrimary integer default 0,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text)");
        db.execSQL("create table if not exists unread_msg_unalert_readtime(_id integer primary key autoincrement not null,conversationId text,ReadTime integer default 0)");
        // Two sets of columns are in use: cdphonumber is written by insertDupCdPhoneNumber and
        // read by isDupCdPhoneNumber and getDupCdPhoneNumbers, while reserved1 and reserved2 are
        // written by addDupCdPhone and read by the countryType variants.
        db.execSQL("create table if not exists dupcd_phonenumber (_id integer primary key autoincrement not null,cdphonumber text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // Read and written by conversationUserId with no unique clause. getLastAccessConversation
        // reads only the first matching row, and upsertLastAccess inserts only when that lookup
        // finds nothing.
        db.execSQL("create table if not exists last_access_conversation_table (_id integer primary key autoincrement not null,conversationId text,conversationUserId text,lastaccesstime long,lastatmetime long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists unbind_user_sms_count_table (_id integer primary key autoincrement not null,privatenumber text,messagecount long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists privatenumber_sms_close_ad_table (_id integer primary key autoincrement not null,conversationId text,isprivatenumbersms long,isclosead long,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists custom_notification_setting (_id integer primary key autoincrement not null,conversationUserId text,customNotificationEnable integer,offlinePushNotify integer,offlinePushNotifySound integer,onlineNotifySound integer,ringsSelectedPosition integer,isGroup integer,isInit integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists ad_data (_id integer primary key autoincrement not null,date text,adType integer,position integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text)");
        db.execSQL("create table if not exists ad_list (_id integer primary key autoincrement not null,storeId text,date long,type text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text)");
        db.execSQL("create table if not exists dt_head_hdimage (_id integer primary key autoincrement not null,userId text,hdVer INTEGER,smallImage text,bigImage text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text)");
        db.execSQL("CREATE INDEX if not exists index_dt_head_hdimage ON dt_head_hdimage (userId)");
        db.execSQL("CREATE TABLE if not exists dt_block_user (_id integer primary key autoincrement not null,userId TEXT,elraniaId TEXT,displayName TEXT,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // These three indexes on dt_message cover content, type and _id. getSecretaryMessage
        // filters on content and type, and deleteExpiredVideoAndVoice filters on type.
        db.execSQL("create index if not exists content_index on dt_message(content)");
        db.execSQL("create index if not exists type_index on dt_message(type)");
        db.execSQL("create index if not exists id_index on dt_message(_id)");
        // Replaces on a duplicate svrListKey. Together with local_favorite, this is one of the two
        // created tables whose rows clearAllTables does not delete.
        db.execSQL("CREATE TABLE if not exists  rtc_server_ex(_id integer primary key autoincrement not null,svrListKey TEXT,svrList TEXT,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,unique(svrListKey) on conflict replace)");
        db.execSQL("create table if not exists MessageFavorite(_id integer primary key autoincrement not null,message TEXT,msgId TEXT,senderId TEXT,msgType INTEGER,conversationType INTEGER,timestamp INTEGER,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // SQL column names are case-insensitive, so the where clause conversationId = ? used by
        // the setting methods matches this ConversationId column. reserved1 holds the "1" or "0"
        // flag written by updateConversationSetting and updateConversationSettingFromInfo.
        db.execSQL("create table if not exists ConversationSettingTable(_id integer primary key autoincrement not null,ConversationId text,Signature text,SignatureFlag integer,StickyOnTop integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists url_link_preview_cache (_id integer primary key autoincrement not null,urlMD5 text,title text,description text,urlLink text,imgPath text,imgLinkPath text,imgDownloadFailedCount integer,imgDownloadStatus integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists block_call(_id integer primary key autoincrement not null,blockCallId text,reasonType integer,callTime long,isRead integer,callId text,phoneNumber text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists BlockedInboundSms (_id integer primary key autoincrement not null,conversationId text,msgId text,type integer,blockType integer,fromNumber text,targetNumber text,hopeNumber text,content text,time integer,smsType integer,isGroupChat integer,version integer,flag integer,senderId text,extendInfo text,timeStamp integer,mmsContent text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists reportAdData (_id integer primary key autoincrement not null ,advertiser integer,offerDetail text,rewardTimes integer,isCallback integer,isIntercept integer,isCancel integer,curTime text,rewardCredits integer,rewardStatus integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        // The elraniaId column holds the notification's userId field. insertConference leaves
        // elraniaId, phoneNumber and email null when the matching field is null.
        db.execSQL("create table if not exists conference_notifycation (_id integer primary key autoincrement not null,conferenceId integer default 0,userType integer default 0,elraniaId text,phoneNumber text,email text)");
        db.execSQL("create table if not exists phoneNumberInfo (_id integer primary key autoincrement not null ,countryCode text,phonenumber text,isNeedZero integer,isValid integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists TalkSession (_id integer primary key autoincrement not null,SessionId text,OwnerId text,IsGroup integer,FriendUserId text,SessionName text,CreateTime integer,ReceiveInviteTime integer,CmdSessionId text,TalkState integer,InviteMissCount integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists TalkBuddy(_id integer primary key autoincrement not null,UserId text,TalkSessionId text,UserName text,State integer,JoinTime integer,LeaveTime integer,KickedOutTime integer,IgnoreTime integer,ElraniaID integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists TalkBuddyRecordTable(_id integer primary key autoincrement not null,UserId text,TalkSessionId text,UserName text,State integer,Time integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists MissVoiceMessage(_id integer primary key autoincrement not null,SessionId text,MsgId text,SenderId text,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists multirates_ratelevel_area_table (_id integer primary key autoincrement not null ,countryCode integer,countryName text,avgRage double,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
        db.execSQL("create table if not exists multirates_dialog_area (_id integer primary key autoincrement not null ,countrycode integer,dialogTime long,counts integer,reserved1 text,reserved2 text,reserved3 text,reserved4 text,reserved5 text,reserved6 text,reserved7 text,reserved8 text,reserved9 text,reserved10 text)");
    }

    /**
     * Does nothing. Tables are created in the constructor after the database is opened, so a new
     * file gets the same schema as an existing one.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    /**
     * Only logs both versions. No table is altered or migrated here, so existing tables keep their
     * columns when the stored version changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        TZLog.d(TAG, "DB: onUpgrade...begin: oldVersion=" + oldVersion + " newVersion=" + newVersion);

    }

    /**
     * Keeps two counts for a private number in step. SmsManager's send-time value is read and
     * raised by one on the calling thread, and the posted Runnable writes the same new value to
     * unbind_user_sms_count_table. Example: getSendTime returns 2, so SmsManager is set to 3 at
     * once, and messagecount for that number is set to 3 when the Runnable runs. Null or empty
     * numbers change nothing.
     */
    public void incrementUnbindSmsCount(final String privateNumber) {
        if (privateNumber == null || privateNumber.isEmpty()) {
            return;
        }
        final long count = SmsManager.getInstance().getSendTime(privateNumber);
        SmsManager.getInstance().setSendTime(privateNumber, count + 1);

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                // The old value picks the statement: 0 means a row is inserted with messagecount
                // 1. Any higher value updates the row for this number, and that update changes
                // nothing if no row with this privatenumber exists.
                if (count > 0) {
                    SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                    ContentValues values = new ContentValues();
                    values.put("messagecount", count + 1);
                    db.update("unbind_user_sms_count_table", values, "privatenumber=?",
                            new String[]{privateNumber});
                } else {
                    SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                    ContentValues value = new ContentValues();
                    value.put("privatenumber", privateNumber);
                    value.put("messagecount", count + 1);
                    database.insert("unbind_user_sms_count_table", null, value);
                }
            }
        });

    }

    /**
     * Builds all column values on the calling thread and posts only the insert. A new
     * dt_conversation row is added on every call, with no check for an existing conversationId.
     * The timestamp is the last message's timestamp, or 0 when there is none; a null owner id or
     * group name is stored as "".
     */
    public void insertConversation(final Conversation conversation) {
        long msgTimestamp = 0L;
        if (conversation.getLastMessage() != null) {
            msgTimestamp = conversation.getLastMessage().getMsgTimestamp();
        }

        int privateGroup = conversation.isGroup() ? 1 : 0;
        String groupOwnerId = conversation.getGroupOwnerId() == null ? "" : conversation.getGroupOwnerId();
        String privateGroupName = conversation.getPrivateGroupName() != null ? conversation.getPrivateGroupName() : "";

        final ContentValues values = new ContentValues();
        values.put("conversationId", conversation.getConversationId());
        values.put("conversationUserId", conversation.getConversationUserId());
        values.put("conversationType", conversation.getType());
        values.put("isGroup", privateGroup);
        values.put("groupOwnerId", groupOwnerId);
        values.put("userCount", conversation.getUserCount());
        values.put("groupVersion", conversation.getGroupVersion());
        values.put("isUnknown", conversation.getUnknownFlag());
        values.put("msgCountForUnknown", conversation.getUnknownMsgCount());
        values.put("timestamp", msgTimestamp);
        values.put("isValid", conversation.getValid());
        values.put("privateGroupName", privateGroupName);
        values.put("isSendFacebookMsg", conversation.getFacebookFlag());
        // Conversations of type 3 must be GroupConversation instances, or the cast throws
        // ClassCastException. For them groupOwnerId is replaced by the private phone number, and
        // privateGroupName is replaced by the display name only when that name is non-empty.
        if (conversation.getType() == 3) {
            GroupConversation groupConversation = (GroupConversation) conversation;
            String privaeNum = groupConversation.getPrivatePhoneNumber();
            TZLog.d(TAG, "insertDBConversationData privaeNum = " + privaeNum);
            values.put("groupOwnerId", privaeNum);
            if (groupConversation.getDisplayName() != null && !groupConversation.getDisplayName().isEmpty()) {
                values.put("privateGroupName", groupConversation.getDisplayName());
            }
        }

        // The ContentValues was filled before posting, so setters called on the conversation after
        // this method returns do not change the inserted row.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                database.insert("dt_conversation", null, values);
            }
        });
    }

    /**
     * Writes the S3 thumbnail URL to data3 and the content URL to data4, the same columns
     * insertSharingContent and insertMediaMessage fill for S3-backed types. The row is matched by
     * msgId and senderId only, not by conversation.
     */
    public void updateSharingContentUrls(final DtSharingContentMessage message) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("data3", message.getS3ThumbnailUrl());
                values.put("data4", message.getS3ContentUrl());
                db.update("dt_message", values,
                        "msgId = ? and senderId = ?",
                        new String[]{message.getMsgId(), message.getSenderId()});
            }
        });
    }

    /**
     * Runs synchronously and deletes each message by conversationId, msgId and senderId inside one
     * transaction. Returns false for a null or empty list or when any delete throws, and true
     * after the commit. A message with no matching row still counts as success, because a delete
     * that matches nothing does not throw.
     */
    public boolean deleteMessages(ArrayList<DTMessage> messagesList) {
        if (messagesList == null) {
            return false;
        }
        if (messagesList.size() == 0) {
            return false;
        }
        // Called before the try, so an SQLiteException while opening the database reaches the
        // caller instead of producing false.
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (DTMessage message : messagesList) {
                db.execSQL("delete from dt_message where conversationId = ? and msgId = ? and senderId = ?;",
                        new String[]{message.getConversationId(), message.getMsgId(), message.getSenderId()});
            }
            // Success is marked only after every delete has run. If any delete throws,
            // endTransaction in finally rolls back all deletes of this call, also on the return
            // false path.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            TZLog.e(TAG, "deleteDBMessageList failed e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
            return false;
        } finally {
            db.endTransaction();
        }
        return true;
    }

    /**
     * A null message is ignored. Type dispatch runs inside the posted Runnable, so each insert
     * method below runs there synchronously. Types that none of the checks or case labels cover
     * are not stored.
     */
    public void insertMessage(final DTMessage message) {
        if (message == null) {
            return;
        }
        TZLog.i(TAG, "insertDBMessageData :msgtype=" + message.getMsgType());
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                int isGroupChat = message.isGroupChat() ? 1 : 0;
                int msgType = message.getMsgType();
                // Secretary and tips types are tested before the switch, so such a message becomes
                // a text row even if its type code also appears among the case labels.
                if (UtilSecretary.isSecretaryMsg(msgType)) {
                    insertTextMessage(message, isGroupChat);
                    return;
                }
                if (ElraniaTipsManager.getInstance().isElraniaTipsType(msgType)) {
                    insertTextMessage(message, isGroupChat);
                    return;
                }
                // Each group of labels selects one insert method, and most of them cast the
                // message to the subclass they need. A message whose class does not match its type
                // throws ClassCastException inside the Runnable, and nothing is stored.
                switch (msgType) {
                    case 1:
                    case 266:
                    case 298:
                    case 308:
                    case 1027:
                    case 1028:
                    case 2513:
                    case 3247:
                    case 8200:
                    case 8204:
                    case 8292:
                    case 8294:
                    case 8296:
                    case 8298:
                    case 8300:
                    case 8302:
                    case 8304:
                    case 8308:
                    case 8310:
                    case 8316:
                    case 10008:
                    case 12548:
                    case 1048600:
                    case 1048601:
                    case 1048602:
                    case 1048608:
                    case 1048626:
                    case 1048629:
                    case 1048648:
                        insertTextMessage(message, isGroupChat);
                        break;
                    case 2:
                    case 5:
                    case 6:
                    case 17:
                    case 19:
                    case 91:
                    case 92:
                    case 94:
                        insertSharingContent((DtSharingContentMessage) message);
                        break;
                    case 3:
                    case 18:
                    case 93:
                        insertMediaMessage(message);
                        break;
                    case 9:
                        insertVoiceMessageRecord(message, isGroupChat);
                        break;
                    // MSG_TYPE must be a compile-time constant different from every other label
                    // here, or the switch does not compile. Voicemail rows are saved with
                    // isGroupChat fixed at 0, whatever the message says.
                    case DtSmsVoicemailMessage.MSG_TYPE:
                        saveVoicemailMessage(message, 0);
                        break;
                    case 336:
                        insertVoiceMessage((DtSharingContentMessage) message);
                        break;
                    case 263:
                        insertCallStateBubble(message, isGroupChat);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread and is normally reached from insertMessage's
     * Runnable. reserved5 holds the broadcast readers string, which updateMessageBroadcastReaders
     * later replaces by msgId.
     */
    public void insertTextMessage(DTMessage message, int isGroupChat) {
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("content", message.getContent());
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", message.getIsReadFlag());
        values.put("msgState", message.getMsgState());
        values.put("isSync", message.getMsgIsSync());
        values.put("msgFlag", message.getMsgFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());
        values.put("conversationType", message.getConversationType());
        values.put("senderType", message.getMsgSenderType());
        values.put("reserved5", message.broadcastReadUserToString());
        // Messages with conversation type 3 must be DtSmsTextMessage instances, and their
        // conversation phone number goes to data1.
        if (message.getConversationType() == 3) {
            DtSmsTextMessage m = (DtSmsTextMessage) message;
            TZLog.d(TAG, "save text message phone number = " + m.getConversationPhoneNumber());
            values.put("data1", m.getConversationPhoneNumber());
        }
        // A row with the same senderId and msgId, as tested by MessageDbQuery.isMessageExist,
        // blocks the insert. A redelivered message is therefore stored once, and the existing
        // row's other columns are not refreshed.
        if (!MessageDbQuery.isMessageExist(message.getSenderId(), message.getMsgId())) {
            database.insert("dt_message", null, values);
        }
    }

    /**
     * Handles types 3, 18 and 93. The message must be both a DtSharingContentMessage and an
     * ILocation, or a cast throws. content is always stored as "", and the location goes to
     * longitude and latitude, zoom level to data1, name to reserved8 and thoroughfare to
     * reserved9.
     */
    public final void insertMediaMessage(DTMessage message) {
        final int isGroupChat = message.isGroupChat() ? 1 : 0;
        DtSharingContentMessage m = (DtSharingContentMessage) message;

        String sImgPath = m.getSmallClipName() == null ? "" : m.getSmallClipName();
        long sImgId = m.getSmallClipId();
        int sImgSize = m.getSmallClipSize();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("content", "");
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", message.getIsReadFlag());
        values.put("msgState", message.getMsgState());
        values.put("isSync", message.getMsgIsSync());
        values.put("msgFlag", message.getMsgFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());
        values.put("conversationType", message.getConversationType());
        values.put("senderType", message.getMsgSenderType());
        values.put("sImgId", sImgId);
        values.put("sImgPath", sImgPath);
        values.put("sImgSize", sImgSize);
        ILocation loc = (ILocation) m;
        values.put("longitude", loc.getLongitude());
        values.put("latitude", loc.getLatitude());
        values.put("data1", loc.getZoomLevel());
        values.put("reserved8", loc.getLocationName());
        values.put("reserved9", loc.getThoroughfare());
        values.put("reserved5", message.broadcastReadUserToString());
        // Type 18 must also be a DTSmsMmsMessage. The target phone goes to data2 and the
        // thumbnail, content and html URLs to data3, data4 and data5.
        if (m.getMsgType() == 18) {
            DTSmsMmsMessage mm = (DTSmsMmsMessage) message;
            values.put("data2", mm.getTargetPhoneNumber());
            values.put("data3", mm.getThumbnailUrl());
            values.put("data4", mm.getContentUrl());
            values.put("data5", mm.getHtmlfileUrl());
        }

        // Type 93 stores its S3 URLs in data3 and data4, as updateSharingContentUrls does, plus
        // the big clip id, path and size. A null big clip path is stored as "".
        if (m.getMsgType() == 93) {
            values.put("data3", m.getS3ThumbnailUrl());
            values.put("data4", m.getS3ContentUrl());
            String bImgPath = m.getBigClipPath() == null ? "" : m.getBigClipPath();
            long bImgId = m.getBigClipId();
            int bImgSize = m.getBigClipSize();

            values.put("bImgId", bImgId);
            values.put("bImgPath", bImgPath);
            values.put("bImgSize", bImgSize);
        }
        // Uses the same sender and msgId duplicate test as insertTextMessage, so an existing row
        // is left as it was.
        if (!MessageDbQuery.isMessageExist(message.getSenderId(), message.getMsgId())) {
            database.insert("dt_message", null, values);
        }
    }

    /**
     * Handles types 2, 5, 6, 17, 19, 91, 92 and 94. Unlike the text path, it looks for an existing
     * row by conversationId, conversationUserId and msgId. A match sends the values to
     * updateMessageValues, which posts another Runnable, so that update runs after the current
     * Runnable finishes.
     */
    public final void insertSharingContent(DtSharingContentMessage message) {
        int msgType = message.getMsgType();
        int isGroupChat = message.isGroupChat() ? 1 : 0;
        String sImgPath = message.getSmallClipName() == null ? "" : message.getSmallClipName();
        String bImgPath = message.getBigClipName() == null ? "" : message.getBigClipName();
        long sImgId = message.getSmallClipId();
        int sImgSize = message.getSmallClipSize();
        long bImgId = message.getBigClipId();
        int bImgSize = message.getBigClipSize();
        String videoName = message.getVideoPath();
        // Null clip names and null content become "". A null video URI is stored as "" in
        // reserved10, so readers get "" rather than null for both.
        String content = message.getContent() == null ? "" : message.getContent();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("content", content);
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", message.getIsReadFlag());
        values.put("msgState", message.getMsgState());
        values.put("isSync", message.getMsgIsSync());
        values.put("msgFlag", message.getMsgFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());
        values.put("conversationType", message.getConversationType());
        values.put("senderType", message.getMsgSenderType());
        values.put("sImgId", sImgId);
        values.put("sImgPath", sImgPath);
        values.put("sImgSize", sImgSize);
        values.put("bImgId", bImgId);
        values.put("bImgPath", bImgPath);
        values.put("bImgSize", bImgSize);
        values.put("videoPath", videoName);
        values.put("reserved6", message.getGifId());
        if (message.getVideoUri() != null) {
            values.put("reserved10", message.getVideoUri().toString());
        } else {
            values.put("reserved10", "");
        }
        values.put("reserved5", message.broadcastReadUserToString());
        // Types 17 and 19 must be DTSmsMmsMessage instances; their target phone and three URLs go
        // to data2 through data5.
        if (msgType == 17 || msgType == 19) {
            DTSmsMmsMessage mm = (DTSmsMmsMessage) message;
            values.put("data2", mm.getTargetPhoneNumber());
            values.put("data3", mm.getThumbnailUrl());
            values.put("data4", mm.getContentUrl());
            values.put("data5", mm.getHtmlfileUrl());
        }

        if (msgType == 94 || msgType == 91 || msgType == 93 || msgType == 92) {
            values.put("data3", message.getS3ThumbnailUrl());
            values.put("data4", message.getS3ContentUrl());
        }
        // Types 6, 19 and 92 get the current time in milliseconds, as text in reserved4.
        // deleteExpiredVideoAndVoice selects rows whose reserved4 is at or below now minus 30
        // days. Example: stored at 1,000,000,000,000 ms, the row becomes eligible once the clock
        // reaches 1,002,592,000,000.
        if (msgType == 6 || msgType == 19 || msgType == 92) {
            values.put("reserved4", String.valueOf(System.currentTimeMillis()));
        }

        getInstance().getWritableDatabaseSafe();
        Cursor cursor = database.rawQuery("select * from dt_message where conversationId=? and conversationUserId=? and msgId=?",
                new String[]{message.getConversationId(), message.getConversationUserId(), message.getMsgId()});
        // A row counts as existing only when the cursor is non-null and holds at least one row.
        // The cursor is closed before either write path runs.
        boolean exists = cursor != null && cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            updateMessageValues(message, values);
        } else {
            database.insert("dt_message", null, values);
        }
    }

    /**
     * Ignores a null message or values. The posted update matches msgId, conversationId and
     * conversationUserId inside a transaction; an exception is swallowed and the transaction rolls
     * back. The ContentValues is read only when the Runnable runs, so a caller that changes it
     * after this call changes what is written.
     */
    public void updateMessageValues(final DtSharingContentMessage message, final ContentValues values) {
        if (message == null || values == null) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();

                database.beginTransaction();
                try {
                    database.update("dt_message", values,
                            "msgId = ? and conversationId = ? and conversationUserId = ?",
                            new String[]{message.getMsgId(), message.getConversationId(), message.getConversationUserId()});
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Reached for type 336 and requires a DTSmsMmsMessage. It stores the voice path in data6, the
     * duration in reserved7 and the current time in reserved4, so the row falls under
     * deleteExpiredVideoAndVoice. Like insertSharingContent, it updates through
     * updateMessageValues when a row with the same conversation ids and msgId exists.
     */
    public final void insertVoiceMessage(DtSharingContentMessage message) {
        int isGroupChat = message.isGroupChat() ? 1 : 0;
        DTSmsMmsMessage m = (DTSmsMmsMessage) message;
        String content = message.getContent() == null ? "" : message.getContent();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("content", content);
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", message.getIsReadFlag());
        values.put("msgState", message.getMsgState());
        values.put("isSync", message.getMsgIsSync());
        values.put("msgFlag", message.getMsgFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());
        values.put("conversationType", message.getConversationType());
        values.put("senderType", message.getMsgSenderType());
        values.put("data6", m.getVoicePath());
        values.put("reserved7", m.getDurationTime());
        values.put("reserved4", String.valueOf(System.currentTimeMillis()));
        values.put("reserved5", message.broadcastReadUserToString());
        TZLog.d(TAG, "insertMmsVoiceMessage durationTime:" + m.getDurationTime());

        // Whatever calls this, the target phone and the three URLs are written only when the type
        // is 336.
        if (m.getMsgType() == 336) {
            values.put("data2", m.getTargetPhoneNumber());
            values.put("data3", m.getThumbnailUrl());
            values.put("data4", m.getContentUrl());
            values.put("data5", m.getHtmlfileUrl());
        }
        Cursor cursor = database.rawQuery("select * from dt_message where conversationId=? and conversationUserId=? and msgId=?",
                new String[]{message.getConversationId(), message.getConversationUserId(), message.getMsgId()});
        boolean exists = cursor != null && cursor.getCount() != 0;
        if (cursor != null) {
            cursor.close();
        }
        if (exists) {
            updateMessageValues(message, values);
        } else {
            database.insert("dt_message", null, values);
        }
    }

    /**
     * Handles type 9 and requires a DtVoiceMessage. There is no existence check, so each call
     * inserts a new row. data5, data6, reserved1 and reserved2 hold duration, file path, object id
     * and state, the same columns updateVoiceMessage rewrites; reserved4 gets the current time for
     * expiry.
     */
    public void insertVoiceMessageRecord(DTMessage message, int isGroupChat) {
        DtVoiceMessage m = (DtVoiceMessage) message;
        String content = message.getContent() == null ? "" : message.getContent();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("content", content);
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", message.getIsReadFlag());
        values.put("msgState", message.getMsgState());
        values.put("isSync", message.getMsgIsSync());
        values.put("msgFlag", message.getMsgFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());
        values.put("conversationType", message.getConversationType());
        values.put("senderType", message.getMsgSenderType());
        values.put("data5", m.getDuration());
        values.put("data6", m.getVoiceFilePath());
        values.put("reserved1", m.getVoiceObjectId());
        values.put("reserved2", m.getVoiceMessageState());
        values.put("reserved4", String.valueOf(System.currentTimeMillis()));
        database.insert("dt_message", null, values);
    }

    /**
     * Handles type 263 and requires a DtCallStateBubbleMessage. isRead is forced to 1 whatever the
     * message says. data2 holds the call id that deleteCallStateMessage matches, data3 the call
     * state and data4 the duration. There is no duplicate check; replaceCallStateBubble deletes
     * the old row before calling this.
     */
    public void insertCallStateBubble(DTMessage message, int isGroupChat) {
        DtCallStateBubbleMessage m = (DtCallStateBubbleMessage) message;
        String content = message.getContent() == null ? "" : message.getContent();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", message.getConversationId());
        values.put("conversationUserId", message.getConversationUserId());
        values.put("type", message.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("content", content);
        values.put("timestamp", message.getMsgTimestamp());
        values.put("isRead", 1);
        values.put("msgState", message.getMsgState());
        values.put("isSync", message.getMsgIsSync());
        values.put("msgFlag", message.getMsgFlag());
        values.put("time", message.getMsgTime());
        values.put("senderId", message.getSenderId());
        values.put("msgId", message.getMsgId());
        values.put("conversationType", message.getConversationType());
        values.put("senderType", message.getMsgSenderType());
        values.put("data2", m.getCallId());
        values.put("data3", m.getCallState());
        values.put("data4", m.getCallDuration());
        database.insert("dt_message", null, values);
    }

    /**
     * Reuses the big image columns: bImgId holds the recording id, bImgPath the file path and
     * bImgSize the duration. A null RecordingModel gives "" and 0, and a model with a null path
     * gives "" with its real duration. data1, data2 and data3 hold caller number, private number
     * and call session id.
     */
    public void saveVoicemailMessage(DTMessage message, int isGroupChat) {
        DtSmsVoicemailMessage voicemailMessage = (DtSmsVoicemailMessage) message;
        String content = voicemailMessage.getContent() == null ? "" : voicemailMessage.getContent();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", voicemailMessage.getConversationId());
        values.put("conversationUserId", voicemailMessage.getConversationUserId());
        values.put("type", voicemailMessage.getMsgType());
        values.put("isGroupChat", isGroupChat);
        values.put("senderId", voicemailMessage.getSenderId());
        values.put("msgId", voicemailMessage.getMsgId());
        values.put("isRead", voicemailMessage.getIsReadFlag());
        values.put("msgState", voicemailMessage.getMsgState());
        values.put("conversationType", voicemailMessage.getConversationType());
        values.put("senderType", voicemailMessage.getMsgSenderType());
        values.put("content", content);
        values.put("timestamp", voicemailMessage.getMsgTimestamp());
        values.put("msgFlag", voicemailMessage.getMsgFlag());
        values.put("time", voicemailMessage.getMsgTime());
        values.put("isSync", voicemailMessage.getMsgIsSync());
        RecordingModel recordingModel = voicemailMessage.getRecordingModel();
        String filePath = "";
        int duration;
        if (recordingModel != null) {
            if (recordingModel.getFilePath() != null) {
                filePath = recordingModel.getFilePath();
            }
            duration = recordingModel.getDuration();
        } else {
            duration = 0;
        }
        values.put("bImgId", Long.valueOf(voicemailMessage.getRecordingId()));
        values.put("bImgPath", filePath);
        values.put("bImgSize", duration);
        values.put("data1", voicemailMessage.getCallerNumber());
        values.put("data2", voicemailMessage.getPrivateNumber());
        values.put("data3", voicemailMessage.getCallSessionId());
        // Only the first save of a sender and msgId pair inserts and logs. A repeat leaves the
        // stored recording columns unchanged.
        if (!MessageDbQuery.isMessageExist(voicemailMessage.getSenderId(), voicemailMessage.getMsgId())) {
            database.insert("dt_message", null, values);
            TZLog.d(TAG, "saveMessageToDBForVoicemail...id=" + voicemailMessage.getRecordingId());
        }
    }

    /**
     * Runs synchronously. The conversation row is counted by conversationId and type, then updated
     * when at least one exists and inserted otherwise. The member rows are then rewritten as
     * described below. reserved7 receives the extra text, the same column
     * updateConversationDetails writes.
     */
    public final void upsertGroupConversation(SmsConversation conversation) {
        TZLog.d(TAG, "doUpdatePstnSmsGroupConversation conversationId = " + conversation.getConversationId());

        long msgTimestamp = 0L;
        if (conversation.getLastMessage() != null) {
            msgTimestamp = conversation.getLastMessage().getMsgTimestamp();
        }

        int privateGroup = conversation.isGroup() ? 1 : 0;
        String groupOwnerId = conversation.getGroupOwnerId() == null ? "" : conversation.getGroupOwnerId();
        String privateGroupName = conversation.getPrivateGroupName() == null ? "" : conversation.getPrivateGroupName();
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("conversationId", conversation.getConversationId());
        values.put("conversationUserId", conversation.getConversationUserId());
        values.put("conversationType", conversation.getType());
        values.put("isGroup", privateGroup);
        values.put("groupOwnerId", groupOwnerId);
        values.put("userCount", conversation.getUserCount());
        values.put("groupVersion", conversation.getGroupVersion());
        values.put("isUnknown", conversation.getUnknownFlag());
        values.put("msgCountForUnknown", conversation.getUnknownMsgCount());
        values.put("timestamp", msgTimestamp);
        values.put("isValid", conversation.getValid());
        values.put("privateGroupName", privateGroupName);
        values.put("isSendFacebookMsg", conversation.getFacebookFlag());
        values.put("reserved7", conversation.getExtraText());

        // The type is bound as text, such as "3". The integer-affinity conversationType column
        // converts it before comparing, so it still matches a stored 3.
        Cursor cursor = db.rawQuery(
                "select count(*) from dt_conversation where conversationId = ? and conversationType = ?",
                new String[]{conversation.getConversationId(), "" + conversation.getType()});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        if (count > 0) {
            long row = db.update("dt_conversation", values, "conversationId = ? and conversationType = ?",
                    new String[]{conversation.getConversationId(), "" + conversation.getType()});
            if (row <= 0) {
                TZLog.e(TAG, "doUpdatePstnSmsGroupConversation update failed " + row);
            }
            // update returns how many rows changed, so several rows with the same id and type are
            // all updated. checkState receives the row > 0 condition after any failure has been
            // logged.
            Preconditions.checkState("doUpdatePstnSmsGroupConversation update " + "row should > 0", row > 0);
        } else {
            // insert returns -1 on failure and the new row id otherwise, so checkState gets false
            // only for a failed insert.
            long row = db.insert("dt_conversation", null, values);
            if (row == -1) {
                TZLog.e(TAG, "doUpdatePstnSmsGroupConversation insert failed " + row);
            }
            Preconditions.checkState("doUpdatePstnSmsGroupConversation insert " + "row should > 0", row > 0);
        }

        // Member rows are replaced as a whole: every dt_conversation_manager row for this
        // conversation is deleted, then each member is rewritten. upsertConversationMember uses
        // the same helper connection, so its writes join this transaction. Any exception rolls
        // back the delete too and leaves the previous members in place; the exception itself is
        // logged.
        db.beginTransaction();
        try {
            int gmCount = db.delete("dt_conversation_manager", "conversationId = ?", new String[]{conversation.getConversationId()});

            TZLog.d(TAG, " count of pstn sms group member row deleted " + gmCount);

            // The clone is shallow, and the loop runs over this snapshot, so changes to the
            // conversation's member list during the loop do not affect it. getMembers must return
            // an ArrayList and every member must be an SmsConversationMember, or a cast throws and
            // the catch rolls back.
            ArrayList<ConversationMember> conMemberList = (ArrayList<ConversationMember>) conversation.getMembers().clone();

            TZLog.d(TAG, " conMemberList size = " + conMemberList.size());

            for (ConversationMember member : conMemberList) {
                upsertConversationMember((SmsConversationMember) member);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            TZLog.e(TAG, "doUpdatePstnSmsGroupConversation members failed e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
        } finally {
            db.endTransaction();
        }

    }

    /**
     * Upserts the members in list order within one posted Runnable, with no transaction. An
     * exception stops the loop and leaves the earlier members written.
     */
    public void upsertConversationMembers(final ArrayList<SmsConversationMember> conMemberList) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (SmsConversationMember member : conMemberList) {
                    upsertConversationMember(member);
                }
            }
        });
    }

    /**
     * Posts a single upsertConversationMember call. Use it when the caller is not already on the
     * thread that runs these Runnables.
     */
    public void upsertConversationMemberAsync(final SmsConversationMember member) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                upsertConversationMember(member);
            }
        });
    }

    /**
     * Members are identified by conversationId plus reserved1, which holds the source raw id;
     * reserved2 holds the source raw type as text. Runs synchronously, both inside
     * upsertGroupConversation's transaction and from the posted wrappers.
     */
    public final void upsertConversationMember(SmsConversationMember member) {
        TZLog.d(TAG, "doUpdatePstnSmsGroupConversationMember " + member.toString());
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        String username = member.getUserName() == null ? "" : member.getUserName();
        int count = 0;
        ContentValues values = new ContentValues();
        values.put("conversationId", member.getConversationId());
        values.put("userId", member.getUserId());
        values.put("elraniaId", member.getElraniaId());
        values.put("username", username);
        values.put("reserved1", member.getSrcRawId());
        values.put("reserved2", "" + member.getSrcRawType());

        Cursor cursor = db.rawQuery("select count(*) from dt_conversation_manager where conversationId = ? and reserved1 = ?",
                new String[]{member.getConversationId(), "" + member.getSrcRawId()});
        if (cursor != null) {
            // count(*) always returns exactly one row, so moving to it cannot fail and its result
            // is not checked.
            cursor.moveToNext();
            count = cursor.getInt(0);
            cursor.close();
        }
        if (count > 0) {
            int row = db.update("dt_conversation_manager", values, "conversationId = ? and reserved1 = ?",
                    new String[]{member.getConversationId(), member.getSrcRawId()});
            // A failed update is logged and the method returns. With count > 0, this happens only
            // if no row changed.
            if (row <= 0) {
                TZLog.e(TAG, "doUpdatePstnSmsGroupConversationMember update failed row = " + row);
                return;
            }
        } else {
            long rowId = db.insert("dt_conversation_manager", null, values);
            if (rowId == -1) {
                TZLog.e(TAG, "doUpdatePstnSmsGroupConversationMember insert failed row = " + rowId);
            }
        }
    }

    /**
     * Posts deleteConversationMember. The deleted rows are the ones matching conversationId and
     * source raw id, the same key the upsert uses.
     */
    public void deleteConversationMemberAsync(final SmsConversationMember member) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                deleteConversationMember(member);
            }
        });
    }

    /**
     * Deletes every row matching the conversation id and source raw id and logs how many rows
     * went. Rows from insertConversationManager leave reserved1 null and are never matched here.
     */
    public final void deleteConversationMember(SmsConversationMember member) {
        TZLog.d(TAG, "doUpdatePstnSmsGroupConversationMember " + member.toString());
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        int row = database.delete("dt_conversation_manager", "conversationId = ? and reserved1 = ?",
                new String[]{member.getConversationId(), member.getSrcRawId()});
        TZLog.d(TAG, "deletePstnSmsGroupConversationMember row = " + row);
    }

    /**
     * Returns true when at least one ConversationSettingTable row has this conversation id. The
     * query selects all columns only to count the rows.
     */
    public final boolean isConversationSettingExists(String conversationId) {
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery("select * from ConversationSettingTable where ConversationId=?",
                new String[]{conversationId});
        boolean bExists = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                bExists = true;
            }
            cursor.close();
        }
        return bExists;
    }

    /**
     * Does nothing when fromUserId is null. reserved1 is set to "1" when blocked and "0"
     * otherwise. If a row for conversationId exists, the update binds fromUserId as its where
     * argument; otherwise a row carrying conversationId is inserted.
     */
    public void updateConversationSetting(String fromUserId, String conversationId, boolean isBlock) {

        if (fromUserId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ConversationId", conversationId);
        values.put("reserved1", isBlock ? "1" : "0");
        String[] args = new String[]{fromUserId};
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        if (isConversationSettingExists(conversationId)) {
            db.update("ConversationSettingTable", values, "conversationId = ?", args);
        } else {
            db.insert("ConversationSettingTable", null, values);
        }
    }

    /**
     * Null is ignored. ContentValues stores the two booleans as 1 or 0. The existence check uses
     * the conversation id, while the update binds the conversation user id as its where argument.
     */
    public void updateConversationSignature(Conversation currConversation) {
        if (currConversation == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ConversationId", currConversation.getConversationId());
        values.put("Signature", currConversation.getSignature());
        values.put("SignatureFlag", currConversation.isSignatureFlag());
        values.put("StickyOnTop", currConversation.isStickyOnTop());
        String[] args = new String[]{currConversation.getConversationUserId()};
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        if (isConversationSettingExists(currConversation.getConversationId())) {
            db.update("ConversationSettingTable", values, "conversationId = ?", args);
        } else {
            db.insert("ConversationSettingTable", null, values);
        }
    }

    /**
     * Writes the reserved flag into reserved1, the same column updateConversationSetting uses for
     * its block flag. The last writer wins.
     */
    public void updateConversationSettingFromInfo(Conversation currConversation) {
        if (currConversation == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ConversationId", currConversation.getConversationId());
        values.put("reserved1", currConversation.isReservedFlag() ? "1" : "0");
        String[] args = new String[]{currConversation.getConversationUserId()};
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        if (isConversationSettingExists(currConversation.getConversationId())) {
            db.update("ConversationSettingTable", values, "conversationId = ?", args);
        } else {
            db.insert("ConversationSettingTable", null, values);
        }
    }

    /**
     * userId is a long, so concatenating it into the SQL yields only digits and an optional minus
     * sign. All rows with that id are deleted.
     */
    public void deleteUnknownUser(Handler handler, final long userId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from dt_unknown_user where userId = " + userId + ";";
                getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    /**
     * Counts rows with this userId, then updates them or inserts a new one. accountId goes to the
     * elraniaId column. reserved1 is written only when non-null, so an update with null keeps the
     * reserved1 already stored.
     */
    public void upsertUnknownUser(final long userId, final long accountId, final int countryCode, final String phoneNum, String reserved1) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                Cursor cursor = db.rawQuery("select count(*) from dt_unknown_user where userId = ?", new String[]{"" + userId});
                int count = 0;
                if (cursor != null) {
                    if (cursor.moveToNext()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                }
                ContentValues values = new ContentValues();
                values.put("userId", userId);
                values.put("elraniaId", accountId);
                values.put("countryCode", countryCode);
                values.put("phoneNum", phoneNum);
                if (reserved1 != null) {
                    values.put("reserved1", reserved1);
                }

                if (count > 0) {
                    db.update("dt_unknown_user", values, "userId = ?", new String[]{userId + ""});
                } else {
                    db.insert("dt_unknown_user", null, values);
                }
            }
        });
    }

    /**
     * key is used as the column name for the update, and value as its content. Every
     * dt_unknown_user row with the userId is changed.
     */
    public void updateUnknownUserField(final long userId, final String key, final String value) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put(key, value);
                database.update("dt_unknown_user", values, "userId = ?", new String[]{userId + ""});
            }
        });
    }

    /**
     * Writes the unknown flag and count. The conversation user id is bound against the
     * conversationId column, as in updateConversationTimestamp, updateConversationDetails and
     * updateConversationLastInfo, while the other conversation updates bind getConversationId.
     */
    public void updateUnknownState(Conversation conversation) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("isUnknown", conversation.getUnknownFlag());
                values.put("msgCountForUnknown", conversation.getUnknownMsgCount());
                db.update("dt_conversation", values, "conversationId = ?", new String[]{conversation.getConversationUserId()});
            }
        });
    }

    /**
     * true deletes only rows whose type is CALL_MISSED's ordinal, and false empties history_call.
     * Participant rows are not touched in either case.
     */
    public void deleteCallHistory(final boolean onlyNotification) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql;
                if (onlyNotification) {
                    sql = "delete from history_call where  type= " + CallMotion.CALL_MISSED.ordinal();
                } else {
                    sql = "delete from history_call";
                }
                getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    /**
     * The numeric callId is bound as text, such as 42 as "42". It matches rows whose TEXT callId
     * column holds exactly that string.
     */
    public void deleteCallHistoryByCallId(final long callId){
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final android.database.sqlite.SQLiteDatabase database = getWritableDatabase();
                final String table = "history_call";
                final String whereClause = "callId = ?";
                final String[] whereArgs = new String[] {callId+""};
                database.delete(table, whereClause, whereArgs);
            }
        });
    }

    /**
     * reserved2 holds the private number that insertCallRecord stores, so this removes every call
     * made to or through that number.
     */
    public void deleteCallHistoryByPrivateNumber(final String privateNumber) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from history_call where  reserved2 = ?";
                getWritableDatabaseSafe().execSQL(sql, new Object[]{privateNumber});
            }
        });
    }

    /**
     * Deletes the history rows of one call. All four queries require starttime at or after the
     * start of the item's start day and endtime at or before the end of that day, the same callId,
     * and reserved2 equal to the private number or null when the item has none. compareCallMotion
     * true also requires the exact stored type.
     */
    public void deleteMatchingCallRecords(final CallRecord item, final boolean compareCallMotion) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                getWritableDatabase();
                String sql;
                Object[] args;
                if (compareCallMotion) {
                    String privateNumber = item.getToPrivatePhoneNumber();
                    if (privateNumber != null && !privateNumber.isEmpty()) {
                        sql = "delete from history_call where  starttime>= " + CallHistoryDbUtil.getStartOfDay(item.getStartTime())
                                + " and endtime<= " + CallHistoryDbUtil.getEndOfDay(item.getStartTime())
                                + " and callId = ? and type=" + item.getCallMotion().ordinal() + " and reserved2=?";
                        args = new Object[]{item.getCallId(), item.getToPrivatePhoneNumber()};
                    } else {
                        sql = "delete from history_call where  starttime>= " + CallHistoryDbUtil.getStartOfDay(item.getStartTime())
                                + " and endtime<= " + CallHistoryDbUtil.getEndOfDay(item.getStartTime())
                                + " and callId = ? and type=" + item.getCallMotion().ordinal() + " and reserved2 is null";
                        args = new Object[]{item.getCallId()};
                    }

                } else {
                    String toPrivatePhoneNumber = item.getToPrivatePhoneNumber();
                    if (toPrivatePhoneNumber != null && !toPrivatePhoneNumber.isEmpty()) {
                        sql = "delete from history_call where  starttime>= " + CallHistoryDbUtil.getStartOfDay(item.getStartTime())
                                + " and endtime<= " + CallHistoryDbUtil.getEndOfDay(item.getStartTime())
                                + " and callId = ? and reserved2=?";
                        args = new Object[]{item.getCallId(), item.getToPrivatePhoneNumber()};
                    } else {
                        sql = "delete from history_call where  starttime>= " + CallHistoryDbUtil.getStartOfDay(item.getStartTime())
                                + " and endtime<= " + CallHistoryDbUtil.getEndOfDay(item.getStartTime())
                                + " and callId = ? and reserved2 is null";
                        args = new Object[]{item.getCallId()};
                    }


                    // Without compareCallMotion the type filter covers a family. For a non-forward
                    // incoming call, CALL_IN, CALL_DECLINED and CALL_MISSED rows match; for a
                    // forward call, only CALL_FORWARD. For any call that isCallIncoming does not
                    // flag, every type except those three incoming ones matches, CALL_FORWARD
                    // included.
                    if (CallHistoryDbUtil.isIncomingCall(item.getCallMotion())) {
                        if (CallHistoryDbUtil.isForwardCall(item.getCallMotion())) {
                            sql += " and (type = " + CallMotion.CALL_FORWARD.ordinal() + ")";
                        } else {
                            sql += " and (type = " + CallMotion.CALL_IN.ordinal() + " or type = "
                                    + CallMotion.CALL_DECLINED.ordinal() + " or type = " + CallMotion.CALL_MISSED.ordinal() + ")";
                        }
                    } else {
                        sql += " and (type != " + CallMotion.CALL_IN.ordinal() + " and type != "
                                + CallMotion.CALL_DECLINED.ordinal() + " and type != " + CallMotion.CALL_MISSED.ordinal() + ")";

                    }
                }
                // Ordinals and day bounds are numbers concatenated into the SQL, and callId and
                // the private number are bound through args. The args array must keep one entry
                // per question mark in the chosen statement.
                getWritableDatabaseSafe().execSQL(sql, args);
            }
        });
    }

    /**
     * Sets isRead to the item's value on every row with the callId whose start and end fall inside
     * the day of the item's start time.
     */
    public void updateCallIsRead(final CallRecord item) {
        MainLooperThread.getInstance().post(new Runnable() {

            @Override
            public void run() {
                String sql = "update history_call set isRead = " + item.getIsRead()
                        + " where starttime>= " + CallHistoryDbUtil.getStartOfDay(item.getStartTime())
                        + " and endtime<= " + CallHistoryDbUtil.getEndOfDay(item.getStartTime())
                        + " and callId = ?";
                getWritableDatabaseSafe().execSQL(sql, new Object[]{item.getCallId()});
            }
        });
    }

    /**
     * Marks read the rows for the callId whose type is CALL_MISSED's ordinal and whose reserved1
     * equals "4". reserved1 holds String.valueOf(getCallType()) from insertCallRecord. Rows for
     * every private number match; updateMissedVoiceMailRead also filters on reserved2.
     */
    public void markVoiceMailCallRead(final String callId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final android.database.sqlite.SQLiteDatabase internalDatabase = getInstance().getWritableDatabaseSafe();
                final String table = "history_call";
                String whereClause = "callId = ? and type = ? and reserved1 = ?";
                String[] whereArgs = new String[]{callId, String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(4)};
                ContentValues values = new ContentValues();
                values.put("isRead", 1);
                int count = internalDatabase.update(table, values, whereClause, whereArgs);
                TZLog.d(getTag(), "updateCallIdMissedVoiceMailCallIsRead count:" + count + " updated");
            }
        });
    }

    /**
     * The same update as markVoiceMailCallRead, restricted to rows whose reserved2 equals the
     * given private number. The count of changed rows is only logged.
     */
    public void updateMissedVoiceMailRead(final String callId, final String privatePhone) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final android.database.sqlite.SQLiteDatabase internalDatabase = getInstance().getWritableDatabaseSafe();
                final String table = "history_call";
                String whereClause = "callId = ? and reserved2 = ? and type = ? and reserved1 = ?";
                String[] whereArgs = new String[]{callId, privatePhone, String.valueOf(CallMotion.CALL_MISSED.ordinal()), String.valueOf(4)};
                ContentValues values = new ContentValues();
                values.put("isRead", 1);
                int count = internalDatabase.update(table, values, whereClause, whereArgs);
                TZLog.d(getTag(), "updateMissedVoiceMailCallIsRead count:" + count + " updated");
            }
        });
    }

    /**
     * Sets isRead to 1 on every history_call row, whatever its type or number.
     */
    public void markAllCallsRead() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "update history_call set isRead = 1";
                getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    /**
     * Finds call rows by the transaction id that insertCallRecord keeps in reserved3 and stores
     * the duration text in reserved4, the column insertCallRecord fills from getDurationTime.
     */
    public void updateCallDurationByTransaction(final String transactionId, final String budgetTimeLong) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final android.database.sqlite.SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                final String table = "history_call";
                final String whereClause = "reserved3 = ? ";
                final String[] whereArgs = new String[]{transactionId};
                ContentValues values = new ContentValues();
                values.put("reserved4", budgetTimeLong);
                int count = database.update(table, values, whereClause, whereArgs);
                TZLog.i(getTag(), "updatePstnCallDurationTime count:" + count + " transactionId:" + transactionId);
            }
        });
    }

    /**
     * Runs synchronously. reserved6, which insertCallRecord fills with the recording count, is
     * overwritten with the given number for rows whose reserved3 equals the transaction id. SQLite
     * reads a double-quoted token that names no column as a string literal, so the value is stored
     * as text.
     */
    public void updateCallReserved6(final int bIsDeleted, final String transactionId) {
        final android.database.sqlite.SQLiteDatabase internalDatabase = getWritableDatabaseSafe();
        String sql = "update history_call set reserved6 = \""
                + String.valueOf(bIsDeleted) + "\" where reserved3=?";
        internalDatabase.execSQL(sql, new Object[]{transactionId});
    }

    /**
     * Runs synchronously, then posts the event after the update has run. Subscribers that query
     * the row see the new flag. The flag is "true" or "false", the same text insertCallRecord
     * stores, and the event is posted even if no row matched the session.
     */
    public void updateCallHistoryVoiceMail(final String sessionId, final boolean hasVoiceMail) {
        final android.database.sqlite.SQLiteDatabase internalDatabase = getWritableDatabaseSafe();
        String sql = "update history_call set reserved5 = \""
                + String.valueOf(hasVoiceMail) + "\" where sessionId=?";
        internalDatabase.execSQL(sql, new Object[]{sessionId});
        UpdateCallHistoryForVoiceMailEvent event = new UpdateCallHistoryForVoiceMailEvent(sessionId);
        EventBus.getDefault().post(event);
    }

    /**
     * Always inserts a new row. Optional columns stay null when the private number, transaction id
     * or forward number is null or empty, or when the duration is 0. This lets
     * deleteMatchingCallRecords find numberless calls with reserved2 is null.
     */
    public void insertCallRecord(final CallRecord info) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                final android.database.sqlite.SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                final ContentValues values = new ContentValues();
                values.put("callId", info.getCallId());
                values.put("sessionId", info.getCallSessionId());
                values.put("type", info.getCallMotion().ordinal());
                values.put("starttime", info.getStartTime());
                values.put("endtime", info.getEndTime());
                values.put("isGroupCall", info.isGroupCall() ? 1 : 0);
                values.put("isRead", info.getIsRead());
                values.put("reserved1", String.valueOf(info.getCallType()));
                values.put("reserved5", String.valueOf(info.hasVoiceMail()));
                values.put("reserved6", String.valueOf(info.getRecordingCount()));

                TZLog.d(getTag(), "private phone number = " + info.getToPrivatePhoneNumber());
                if (info.getToPrivatePhoneNumber() != null && !"".equals(info.getToPrivatePhoneNumber()))
                    values.put("reserved2", info.getToPrivatePhoneNumber());
                if (info.getTransactionId() != null && !"".equals(info.getTransactionId()))
                    values.put("reserved3", info.getTransactionId());
                if (info.getDurationTime() != 0)
                    values.put("reserved4", String.valueOf(info.getDurationTime()));
                if (info.getForwardCallToNumber() != null && !"".equals(info.getForwardCallToNumber())) {
                    values.put("reserved7", info.getForwardCallToNumber());
                }
                database.insert("history_call", null, values);
            }
        });
    }

    /**
     * Empties history_call_participant without touching history_call.
     */
    public void deleteAllCallParticipants() {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from history_call_participant ";
                getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    /**
     * Runs synchronously. deleteParticipantsForSessions calls it repeatedly inside its own
     * transaction on the same helper database, where these deletes join that transaction.
     */
    public final void deleteCallParticipantsForSession(final String sessionId) {
        final android.database.sqlite.SQLiteDatabase internalDatabase = getWritableDatabase();
        final String table = "history_call_participant";
        final String whereClause = "sessionId = ?";
        final String[] whereArgs = new String[]{sessionId};
        internalDatabase.delete(table, whereClause, whereArgs);
    }

    public void deleteCallParticipantsByUser(final long userId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final android.database.sqlite.SQLiteDatabase database = getWritableDatabase();
                final String table = "history_call_participant";
                final String whereClause = "userId = ?";
                final String[] whereArgs = new String[]{userId + ""};
                database.delete(table, whereClause, whereArgs);
            }
        });
    }

    /**
     * A null or empty list returns before posting. All per-session deletes run in one transaction
     * on the same thread, so they commit together. An exception is swallowed and rolls back every
     * delete of this call.
     */
    public void deleteParticipantsForSessions(final ArrayList<String> sessionIds) {
        if (sessionIds == null || sessionIds.size() == 0) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getWritableDatabase();
                try {
                    database.beginTransaction();

                    for (String id : sessionIds) {
                        deleteCallParticipantsForSession(id);
                    }
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                }
            }
        });

    }

    /**
     * Inserts one row per participant, in list order, with no transaction and no duplicate check.
     * A null participant list inserts nothing.
     */
    public void insertCallParticipants(final CallRecord callRecord) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ArrayList<CallParticipantRecord> records = callRecord.getCallParticipantRecords();
                if (records != null) {
                    for (int i = 0; i < records.size(); i++) {
                        CallParticipantRecord childItem = records.get(i);

                        android.database.sqlite.SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                        ContentValues values = new ContentValues();
                        values.put("sessionId", childItem.getCallSessionid());
                        values.put("userId", childItem.getUserId());
                        values.put("joinCallTime", childItem.getJoinCallTime());
                        values.put("leaveCallTime", childItem.getLeaveCallTime());
                        values.put("actionType", childItem.getAcitonType());
                        database.insert("history_call_participant", null, values);

                    }
                }
            }
        });
    }

    /**
     * A null or empty name updates only isValid. Otherwise isValid and privateGroupName are
     * updated together, on every row with that conversation id.
     */
    public void updateConversationValid(final String converstionId, final int isValid, final String privateName) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {

                if (privateName != null && !"".equals(privateName)) {
                    SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                    ContentValues values = new ContentValues();
                    values.put("isValid", isValid);
                    values.put("privateGroupName", privateName);
                    database.update("dt_conversation", values,
                            "conversationId = ?", new String[]{converstionId});
                } else {
                    SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                    ContentValues values = new ContentValues();
                    values.put("isValid", isValid);
                    database.update("dt_conversation", values,
                            "conversationId = ?", new String[]{converstionId});
                }

            }
        });

    }

    /**
     * Runs synchronously. It writes the message timestamp to rows whose conversationId equals the
     * message's conversation user id, in a transaction. An exception is swallowed and the update
     * rolls back.
     */
    public void updateConversationTimestamp(final DTMessage message) {
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        ContentValues values = new ContentValues();
        values.put("timestamp", message.getMsgTimestamp());
        database.beginTransaction();
        try {
            database.update("dt_conversation", values,
                    "conversationId = ?", new String[]{message.getConversationUserId()});
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Posts updateConversationTimestamp for callers that are not already running inside a posted
     * Runnable.
     */
    public void updateConversationTimestampAsync(final DTMessage message) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                updateConversationTimestamp(message);
            }
        });
    }

    /**
     * Runs its steps in order inside one Runnable but not in one transaction, so an exception
     * partway leaves earlier steps applied. Messages are deleted where conversationId equals the
     * conversation user id. For groups the last-access rows go too, then the conversation row is
     * reset and its setting flag cleared.
     */
    public void clearConversationMessages(final Conversation item) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from dt_message where conversationId = ?;";
                item.getConversationUserId();
                getWritableDatabaseSafe().execSQL(sql, new Object[]{item.getConversationUserId()});

                if (item.isGroup()) {
                    String[] args = new String[]{item.getConversationUserId()};
                    getWritableDatabaseSafe().delete("last_access_conversation_table", "conversationUserId = ?", args);
                }
                // Resets the timestamp to 0, reserved5 to null and reserved6 to 0;
                // updateConversationLastInfo stores the last message text and last send time in
                // those two columns.
                ContentValues values = new ContentValues();
                values.put("timestamp", 0);
                values.put("reserved5", (String) null);
                values.put("reserved6", 0);
                getWritableDatabaseSafe().update("dt_conversation", values,
                        "conversationId = ?", new String[]{item.getConversationId()});
                // Passing false writes reserved1 "0" through updateConversationSetting, the same
                // flag that method writes for block state.
                updateConversationSetting(item.getConversationUserId(), item.getConversationId(), false);
            }
        });
    }

    /**
     * Runs synchronously and does what clearConversationMessages does except delete messages and
     * reset the setting flag: it removes group last-access rows and zeroes timestamp, reserved5
     * and reserved6.
     */
    public void resetConversationTimestamp(Conversation item) {
        if (item.isGroup()) {
            String[] args = new String[]{item.getConversationUserId()};
            getWritableDatabaseSafe().delete("last_access_conversation_table", "conversationUserId = ?", args);
        }
        ContentValues values = new ContentValues();
        values.put("timestamp", 0);
        values.put("reserved5", (String) null);
        values.put("reserved6", 0);
        getWritableDatabaseSafe().update("dt_conversation", values,
                "conversationId = ?", new String[]{item.getConversationId()});
    }

    /**
     * Writes the flag as given to every dt_conversation row with that conversation id.
     */
    public void updateSendFacebookMsg(final int isSend, final String converstionId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("isSendFacebookMsg", isSend);
                database.update("dt_conversation", values,
                        "conversationId = ?", new String[]{converstionId});
            }
        });

    }

    /**
     * Inserts a member row with no existence check, so repeated calls add duplicates. reserved1
     * and reserved2 stay null, so upsertConversationMember and deleteConversationMember, which key
     * on reserved1, never match these rows.
     */
    public void insertConversationManager(final ConversationMember conversationMember) {
        ConversationMgr.getInstance().getConversation(conversationMember.getConversationId());
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (conversationMember != null) {
                    String username = conversationMember.getUserName() == null ? "" : conversationMember.getUserName();
                    SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                    ContentValues values = new ContentValues();
                    values.put("conversationId", conversationMember.getConversationId());
                    values.put("userId", conversationMember.getUserId());
                    values.put("elraniaId", conversationMember.getElraniaId());
                    values.put("username", username);
                    db.insert("dt_conversation_manager", null, values);
                }

            }
        });
    }

    /**
     * Deletes by conversationId and userId. Rows written by either insertConversationManager or
     * upsertConversationMember match when those two values are equal.
     */
    public void deleteConversationManager(final ConversationMember conversationMember) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from dt_conversation_manager where conversationId = ? and userId = ?;";
                getWritableDatabaseSafe().execSQL(sql,
                        new Object[]{conversationMember.getConversationId(), conversationMember.getUserId()});
            }
        });

    }

    /**
     * Sets the group name and the unknown flag together on the rows with that conversation id. A
     * null name stores null.
     */
    public void updateConversationGroupName(final String converstionId, final String privateName, final int isUnKnow) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("privateGroupName", privateName);
                values.put("isUnknown", isUnKnow);
                database.update("dt_conversation", values,
                        "conversationId = ?", new String[]{converstionId});
            }
        });

    }

    /**
     * userCount and isValid are always written; groupVersion is written only for group
     * conversations. The single update runs in a transaction whose exceptions are swallowed.
     */
    public void updateConversationGroupInfo(final Conversation conversation) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("userCount", conversation.getUserCount());
                if (conversation.isGroup()) {
                    values.put("groupVersion", conversation.getGroupVersion());
                }
                values.put("isValid", conversation.getValid());
                database.beginTransaction();
                try {
                    database.update("dt_conversation", values, "conversationId = ?", new String[]{conversation.getConversationId()});
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Overwrites only privateGroupName. A null name is stored as null rather than "".
     */
    public void updatePrivateGroupName(final String converstionId, final String privateName) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("privateGroupName", privateName);
                database.update("dt_conversation", values,
                        "conversationId = ?", new String[]{converstionId});
            }
        });
    }

    /**
     * Maps the conversation's reserved int, string, float and second int to reserved1 through
     * reserved4 of dt_conversation. A null reserved string becomes "".
     */
    public void updateConversationExtra(final Conversation conversation) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String privateName = conversation.getReservedString() == null ? "" : conversation.getReservedString();

                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("reserved1", conversation.getReservedInt());
                values.put("reserved2", privateName);
                values.put("reserved3", conversation.getReservedFloat());
                values.put("reserved4", conversation.getReservedInt2());
                // These four columns are written to this conversation's row only.
                database.update("dt_conversation", values,
                        "conversationId = ?", new String[]{conversation.getConversationId()});
            }
        });
    }

    public void updateConversationUserCount(final int userCount, final String converstionId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("userCount", userCount);
                database.beginTransaction();
                try {
                    database.update("dt_conversation", values,
                            "conversationId = ?", new String[]{converstionId});
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * A null conversation returns before posting. Writes the same four reserved columns as
     * updateConversationExtra plus the extra text in reserved7, but binds the conversation user
     * id. It then runs updateConversationSignature synchronously inside the same Runnable.
     */
    public void updateConversationDetails(final Conversation conversation) {
        if (conversation == null) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String privateName = conversation.getReservedString() == null ? "" : conversation.getReservedString();

                String privateGroupName = conversation.getExtraText() == null ? "" : conversation.getExtraText();

                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("reserved1", conversation.getReservedInt());
                values.put("reserved2", privateName);
                values.put("reserved3", conversation.getReservedFloat());
                values.put("reserved4", conversation.getReservedInt2());
                values.put("reserved7", privateGroupName);
                database.update("dt_conversation", values,
                        "conversationId = ?", new String[]{conversation.getConversationUserId()});

                updateConversationSignature(conversation);
            }
        });

    }

    /**
     * Stores the last message text in reserved5 and the reserved time in reserved6.
     * clearConversationMessages and resetConversationTimestamp reset these to null and 0.
     */
    public void updateConversationLastInfo(final Conversation conversation) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String lastMessage = conversation.getExtra();
                long lastSendTime = conversation.getReservedTime();
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("reserved5", lastMessage);
                values.put("reserved6", lastSendTime);
                database.update("dt_conversation", values,
                        "conversationId = ?", new String[]{conversation.getConversationUserId()});
            }
        });
    }

    /**
     * field selects one column: 1 msgState, 2 sImgId, 3 bImgId, 4 sImgPath, 5 bImgPath, 6 data6, 7
     * sImgSize, 8 bImgSize. Example: field 4 writes the small clip name to sImgPath. Code 6 needs
     * a DTSmsMmsMessage. Any other code leaves the values empty, which SQLiteDatabase.update
     * rejects with IllegalArgumentException.
     */
    public void updateMessageField(final DtSharingContentMessage item, final int field) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                switch (field) {
                    case 1:
                        values.put("msgState", item.getMsgState());
                        break;
                    case 2:
                        values.put("sImgId", item.getSmallClipId());
                        break;
                    case 3:
                        values.put("bImgId", item.getBigClipId());
                        break;
                    case 4:
                        values.put("sImgPath", item.getSmallClipName());
                        break;
                    case 5:
                        values.put("bImgPath", item.getBigClipName());
                        break;
                    case 6:
                        DTSmsMmsMessage smsMessage = (DTSmsMmsMessage) item;
                        values.put("data6", smsMessage.getVoicePath());
                        break;
                    case 7:
                        values.put("sImgSize", item.getSmallClipSize());
                        break;
                    case 8:
                        values.put("bImgSize", item.getBigClipSize());
                        break;
                    default:
                        break;
                }
                database.update("dt_message", values, "msgId = ? and senderId = ?", new String[]{item.getMsgId(), item.getSenderId()});
            }
        });
    }

    /**
     * Matches by msgId alone, so every row with that msgId is updated, whatever the sender or
     * conversation. reserved5 is the column the insert methods fill from
     * broadcastReadUserToString.
     */
    public void updateMessageBroadcastReaders(final String msgId, final String readers) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("reserved5", readers);
                database.update("dt_message", values, "msgId = ?", new String[]{msgId});
            }
        });

    }

    /**
     * Besides marking the row read with BOOL.TRUE, it also rewrites type and msgState from the
     * message. A caller that changed the message's type changes the stored row's type too.
     */
    public void updateMessageState(final DTMessage message) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("isRead", BOOL.TRUE);
                values.put("type", message.getMsgType());
                values.put("msgState", message.getMsgState());
                database.update("dt_message", values, "msgId = ? and senderId = ?", new String[]{message.getMsgId(), message.getSenderId()});
            }
        });
    }

    /**
     * Writes only msgState, leaving isRead and every other column as they were.
     */
    public void updateMessageStateByIds(final String msgId, final String senderId, final int state) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("msgState", state);
                database.update("dt_message", values, "msgId = ? and senderId = ?", new String[]{msgId, senderId});
            }
        });
    }

    /**
     * Only rows with a msgState below 7 change. The bound "7" is compared numerically, because
     * msgState has integer affinity. Example: rows in state 5 take the new state, while rows in
     * state 7 or 9 keep theirs.
     */
    public void updateMessageStateLessThan7(final String msgId, final int state) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("msgState", state);
                database.update("dt_message", values, "msgId = ? and msgState < ?", new String[]{msgId, "7"});
            }
        });
    }

    /**
     * Sets isRead to 1 and stores the read time in reserved3. updateMessageReadState writes 3 to
     * isRead instead.
     */
    public void markMessageRead(final String senderId, final String msgId, final long readTime) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("isRead", 1);
                values.put("reserved3", readTime);
                database.update("dt_message", values, "msgId = ? and senderId = ?", new String[]{msgId, senderId});
            }
        });
    }

    /** An incoming message read here: isRead 3, read and its read notify sent (DTMessage.isReadNotifySent), so it is reported once. */
    public void updateMessageReadState(final String senderId, final String msgId, final long readTime) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("isRead", 3);
                values.put("reserved3", readTime);
                getInstance().getWritableDatabaseSafe().update("dt_message", values, "msgId = ? and senderId = ?", new String[]{msgId, senderId});
            }
        });
    }

    /**
     * Replaces the three MMS URLs in data3, data4 and data5, the columns the MMS insert paths
     * fill, for the row matching msgId and senderId.
     */
    public void updateMmsMessageUrls(final DTSmsMmsMessage message) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("data3", message.getThumbnailUrl());
                values.put("data4", message.getContentUrl());
                values.put("data5", message.getHtmlfileUrl());
                database.update("dt_message", values, "msgId = ? and senderId = ?",
                        new String[]{message.getMsgId(), message.getSenderId()});
            }
        });
    }

    /**
     * Looks the message up by sender and msgId and passes it to
     * ConversationMgr.deleteMessageFiles. The dt_message row itself is not deleted, and nothing
     * happens when no message is found.
     */
    public void deleteMessageFilesById(final String msgId, final String senderId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                DTMessage message = MessageDbQuery.findMessageBySenderAndMsgId(senderId, msgId);
                if (message != null) {
                    ArrayList<DTMessage> tempList = new ArrayList<>();
                    tempList.add(message);
                    TZLog.d(getTag(), "tempList.size()=" + tempList.size());
                    ConversationMgr.getInstance().deleteMessageFiles(tempList);
                }
            }
        });
    }

    /**
     * Runs synchronously and returns only the first row in the secretary conversation whose type
     * matches and whose content equals expiredNumber exactly. The result is a plain DTMessage
     * carrying only the fields read here, or null when nothing matches.
     */
    public DTMessage getSecretaryMessage(int msgType, String expiredNumber) {
        TZLog.d(TAG, "getDtmessageOfExpire msgType = " + msgType + " phoneNumber = " + expiredNumber);
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        Cursor cursor = database.rawQuery("select * from dt_message where conversationId=? and type=? and content=?", new String[]{UtilSecretary.SECRETARY_ID, "" + msgType, expiredNumber});
        DTMessage mes = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
                String conversationUserId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
                int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                int senderType = cursor.getInt(cursor.getColumnIndex("senderType"));

                String content = cursor.getString(cursor.getColumnIndex("content"));
                long msgTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                mes = new DTMessage();
                mes.setConversationId(conversationId);
                mes.setConversationUserId(conversationUserId);
                mes.setConversationType(conversationType);
                mes.setMsgType(type);
                mes.setSenderId(senderId);
                mes.setMsgId(msgId);
                mes.setIsRead(isRead);
                mes.setMsgState(msgState);
                mes.setMsgSenderType(senderType);
                mes.setContent(content);
                mes.setMsgTimestamp(msgTimestamp);
            }
            cursor.close();
        }
        return mes;
    }

    /**
     * Reads every row of type 534 in the secretary conversation, decodes each content with
     * UtilSecretary.decodeWebOfflineMsg, and keeps rows whose decoded message content equals
     * expiredNumber. Rows that fail to decode are skipped, and an empty list means no match.
     */
    public ArrayList<DTMessage> getSecretaryMessagesByPhone(String expiredNumber) {
        ArrayList<DTMessage> expiredMessages = new ArrayList<DTMessage>();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        Cursor cursor = database.rawQuery("select * from dt_message where conversationId=? and type=?",
                new String[]{UtilSecretary.SECRETARY_ID, "534"});
        if (cursor != null) {

            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));

                WebMessageInfo info = UtilSecretary.decodeWebOfflineMsg(content);
                if (info != null) {
                    String number = info.getMsgContent();
                    TZLog.d(TAG, "phone number = " + number);

                    if (number != null && number.equals(expiredNumber)) {
                        String conversationId = cursor.getString(cursor.getColumnIndex("conversationId"));
                        String conversationUserId = cursor.getString(cursor.getColumnIndex("conversationUserId"));
                        int conversationType = cursor.getInt(cursor.getColumnIndex("conversationType"));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        String senderId = cursor.getString(cursor.getColumnIndex("senderId"));
                        String msgId = cursor.getString(cursor.getColumnIndex("msgId"));
                        int isRead = cursor.getInt(cursor.getColumnIndex("isRead"));
                        int msgState = cursor.getInt(cursor.getColumnIndex("msgState"));
                        int senderType = cursor.getInt(cursor.getColumnIndex("senderType"));

                        long msgTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));

                        DTMessage mes = new DTMessage();
                        mes.setConversationId(conversationId);
                        mes.setConversationUserId(conversationUserId);
                        mes.setConversationType(conversationType);
                        mes.setMsgType(type);
                        mes.setSenderId(senderId);
                        mes.setMsgId(msgId);
                        mes.setIsRead(isRead);
                        mes.setMsgState(msgState);
                        mes.setMsgSenderType(senderType);
                        mes.setContent(content);
                        mes.setMsgTimestamp(msgTimestamp);
                        TZLog.d(TAG, " expired msg id = " + msgId + " msgSender Id = " + mes.getSenderId());
                        expiredMessages.add(mes);
                    }
                }
            }
            cursor.close();
        }
        return expiredMessages;
    }

    /**
     * Rewrites the columns insertVoiceMessageRecord filled: duration, object id, state and file
     * path, a null path becoming "". It also moves the message timestamp, on the row matching
     * senderId and msgId.
     */
    public void updateVoiceMessage(final DtVoiceMessage info) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d("PushTotalk", String.format("updateMessage duration(%d), voiceMessageState(%d), voicePath(%s)", info.getDuration(), info.getVoiceMessageState(), info.getVoiceFilePath()));
                String voiceFilePath = info.getVoiceFilePath() == null ? "" : info.getVoiceFilePath();
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("data5", info.getDuration());
                values.put("reserved1", info.getVoiceObjectId());
                values.put("reserved2", info.getVoiceMessageState());
                values.put("data6", voiceFilePath);
                values.put("timestamp", info.getMsgTimestamp());
                database.update("dt_message", values,
                        "senderId = ? and msgId = ?", new String[]{info.getSenderId(), info.getMsgId()});
            }
        });
    }

    /**
     * An SQLiteException while opening is logged and System.exit(0) ends the process, so callers
     * use the result without a null check. Other exception types pass through to the caller.
     */
    public SQLiteDatabase getWritableDatabaseSafe() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabase();
        } catch (SQLiteException sqle) {
            TZLog.e(TAG, "getSqliteDB err : " + sqle.getMessage());
            System.exit(0);
        }
        return db;
    }

    /**
     * Null or non-numeric input returns false without a query. Only input that passes
     * ToolsForAll.IsNumeric reaches the query, which binds the number as text.
     */
    public boolean isDupCdPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return false;
        }
        if (!ToolsForAll.IsNumeric(phoneNumber)) {
            return false;
        }

        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        // Matches only the cdphonumber column filled by insertDupCdPhoneNumber. Rows added by
        // addDupCdPhone leave it null and never match.
        Cursor cursor = database.rawQuery("select cdphonumber from dupcd_phonenumber where cdphonumber=?", new String[]{phoneNumber});
        boolean isDup = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isDup = true;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return isDup;
    }

    /**
     * countryType 1 reads reserved2 and any other value reads reserved1. The column name in the
     * SQL comes only from those two fixed strings, and the number itself is bound.
     */
    public boolean isDupCdPhoneNumberOfType(String phoneNumber, int countryType) {
        if (phoneNumber == null) {
            return false;
        }
        if (!ToolsForAll.IsNumeric(phoneNumber)) {
            return false;
        }

        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        String typeStr = "reserved1";
        if (countryType == 1) {
            typeStr = "reserved2";
        }
        Cursor cursor = database.rawQuery("select " + typeStr + " from dupcd_phonenumber where " + typeStr + "=?", new String[]{phoneNumber});
        boolean isDup = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                isDup = true;
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return isDup;
    }

    /**
     * countryType 0 writes reserved1 and any other value writes reserved2. Only 0 and 1 map to the
     * same column here, in isDupCdPhoneNumberOfType and in getDupCdPhoneNumbersByType. Null or
     * non-numeric input returns before posting.
     */
    public void addDupCdPhone(final String phoneNumber, final int countryType) {
        if (phoneNumber == null) {
            return;
        }
        if (!ToolsForAll.IsNumeric(phoneNumber)) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                if (countryType == 0) {
                    values.put("reserved1", phoneNumber);
                } else {
                    values.put("reserved2", phoneNumber);
                }
                database.insert("dupcd_phonenumber", null, values);
            }
        });
    }

    /**
     * Returns every cdphonumber value in row order, duplicates included, plus a null entry for
     * each row that addDupCdPhone wrote, since those rows leave the column null.
     */
    public ArrayList<String> getDupCdPhoneNumbers() {
        ArrayList<String> numberList = new ArrayList<String>();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        Cursor cursor = database.rawQuery("select cdphonumber from dupcd_phonenumber ", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(0);
                numberList.add(phoneNumber);
            }
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return numberList;
    }

    /**
     * countryType 1 lists reserved2 and any other value lists reserved1. Rows written for the
     * other column or by insertDupCdPhoneNumber appear as null entries.
     */
    public ArrayList<String> getDupCdPhoneNumbersByType(int countryType) {
        ArrayList<String> numberList = new ArrayList<String>();
        SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        String typeStr;
        if (countryType == 1) {
            typeStr = "reserved2";
        } else {
            typeStr = "reserved1";
        }
        Cursor cursor = database.rawQuery("select " + typeStr + " from dupcd_phonenumber ", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String phoneNumber = cursor.getString(0);
                numberList.add(phoneNumber);
            }
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return numberList;
    }

    /**
     * A zero time means leave that column unchanged. Example: (id, 0, 500) sets only lastatmetime
     * to 500. When both are zero the values stay empty, which SQLiteDatabase.update rejects with
     * IllegalArgumentException.
     */
    public void updateLastAccessTime(final String conversationUserId, final long lastAccessTime, final long atMeTime) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                if (lastAccessTime != 0) {
                    values.put("lastaccesstime", lastAccessTime);
                }
                if (atMeTime != 0) {
                    values.put("lastatmetime", atMeTime);
                }
                String[] args = new String[]{conversationUserId};
                db.update("last_access_conversation_table", values,
                        "conversationUserId=?", args);
            }
        });
    }

    /**
     * The lookup and any insert run in this Runnable, but updateLastAccessTime posts again, so an
     * update happens in a later Runnable.
     */
    public void upsertLastAccess(final String conversationUserId, final long lastAccessTime, final long atMeTime) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null id makes the lookup return null and the insert is skipped too. An insert
                // writes both times even when they are zero, unlike the update path, which skips
                // zeros.
                TimeRange timeRange = getLastAccessConversation(conversationUserId);
                if (timeRange == null) {
                    if (conversationUserId != null) {
                        ContentValues value = new ContentValues();
                        value.put("conversationUserId", conversationUserId);
                        value.put("lastaccesstime", lastAccessTime);
                        value.put("lastatmetime", atMeTime);
                        getInstance().getWritableDatabaseSafe().insert("last_access_conversation_table", null, value);
                    }
                } else {
                    updateLastAccessTime(conversationUserId, lastAccessTime, atMeTime);
                }
            }
        });
    }

    /**
     * Inserts without checking for an existing row, so a second row can appear for the same id.
     * getLastAccessConversation then reads only the first row.
     */
    public void insertLastAccess(String conversationUserId, long lastAccessTime, long atmeMessageTime) {
        if (conversationUserId == null) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
                ContentValues value = new ContentValues();
                value.put("conversationUserId", conversationUserId);
                value.put("lastaccesstime", lastAccessTime);
                value.put("lastatmetime", atmeMessageTime);
                db.insert("last_access_conversation_table", null, value);
            }
        });
    }

    /**
     * Runs synchronously and returns the times of the first row for the id as a TimeRange. Returns
     * null for a null id or when no row exists.
     */
    public TimeRange getLastAccessConversation(String conversationUserId) {
        if (conversationUserId == null) {
            return null;
        }
        TimeRange time = null;
        SQLiteDatabase db = getInstance().getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery("select * from last_access_conversation_table where conversationUserId=?",
                new String[]{conversationUserId});
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToNext();
                long lastAccessTime = cursor.getLong(cursor.getColumnIndex("lastaccesstime"));
                long lastAtMeTime = cursor.getLong(cursor.getColumnIndex("lastatmetime"));
                time = new TimeRange(conversationUserId, lastAccessTime, lastAtMeTime);
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return time;
    }


    /**
     * The callback, when given, runs inside the posted Runnable after insert returns.
     * SQLiteDatabase.insert reports failure by returning -1 rather than throwing, so the callback
     * also runs when the row was not stored.
     */
    public void insertConference(final ConferenceNotifycation conferenceNotifycation, final InsertCallback callback) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final android.database.sqlite.SQLiteDatabase internalDatabase = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("conferenceId", conferenceNotifycation.conferenceId);
                values.put("userType", conferenceNotifycation.type);
                if (conferenceNotifycation.userId != null) {
                    values.put("elraniaId", conferenceNotifycation.userId);
                }
                if (conferenceNotifycation.phoneNum != null) {
                    values.put("phoneNumber", conferenceNotifycation.phoneNum);
                }
                if (conferenceNotifycation.email != null) {
                    values.put("email", conferenceNotifycation.email);
                }
                internalDatabase.insert("conference_notifycation", null, values);
                if (callback != null) {
                    callback.onFinishInsert();
                }
            }
        });
    }

    /**
     * Runs synchronously. The id is bound as text, and the integer-affinity conferenceId column
     * converts it, so "12" matches a stored 12. Each result carries the requested id string rather
     * than the stored value.
     */
    public ArrayList<ConferenceNotifycation> getConferenceNotifications(String conferenceId) {
        android.database.sqlite.SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
        String sql = "select * from conference_notifycation";
        sql += " where conferenceId=?";
        String[] sqlparam = new String[]{conferenceId};
        Cursor cursor = database.rawQuery(sql, sqlparam);
        ArrayList<ConferenceNotifycation> resultlist = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ConferenceNotifycation rel = new ConferenceNotifycation();
                rel.conferenceId = conferenceId;
                rel.type = cursor.getInt(cursor.getColumnIndex("userType"));
                rel.userId = cursor.getString(cursor.getColumnIndex("elraniaId"));
                rel.phoneNum = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                rel.email = cursor.getString(cursor.getColumnIndex("email"));
                resultlist.add(rel);
            }
            cursor.close();
        }
        return resultlist;
    }

    /**
     * Deletes rows matching all three ids; a message with a different sender or conversation is
     * left.
     */
    public void deleteMessageById(final String conversationId, final String msgId, final String senderId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from dt_message where conversationId = ? and msgId = ? and senderId = ?;";
                getWritableDatabaseSafe().execSQL(sql, new String[]{conversationId, msgId, senderId});
            }
        });
    }

    /**
     * data2 means different things by type: target phone for MMS rows, private number for
     * voicemail rows and call id for call state bubbles. Every row whose data2 equals the argument
     * is deleted, whatever its type.
     */
    public void deleteMessagesByTargetNumber(final String target) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from dt_message where data2 = ?;";
                getWritableDatabaseSafe().execSQL(sql, new Object[]{target});
            }
        });
    }

    /**
     * Deletes type 9 rows, the ones insertVoiceMessageRecord writes. true keeps rows whose
     * senderId equals the current user id. That id sits in double quotes, which SQLite reads as a
     * string literal because no column has that name.
     */
    public void deleteOtherSenderMessages(final boolean b_not_include_me) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                final String my_user_id = DtAppInfo.getInstance().getUserIdValue();
                String sql;
                if (b_not_include_me) {
                    sql = "delete from dt_message where   senderId!=\"" + my_user_id + "\" and type=9";
                } else {
                    sql = "delete from dt_message where   type=   " + 9;
                }

                getWritableDatabaseSafe().execSQL(sql);
            }
        });
    }

    /**
     * Runs synchronously. Files are deleted only when deleteMessages returned true, so a failed or
     * rolled-back delete leaves both rows and files. A null list throws NullPointerException at
     * size().
     */
    public void deleteMessagesAndNotify(final ArrayList<DTMessage> deleteMsgs) {
        boolean result = false;
        if (deleteMsgs.size() > 0) {
            result = getInstance().deleteMessages(deleteMsgs);
            if (result == true) {
                ConversationMgr.getInstance().deleteMessageFiles(deleteMsgs);
            }
        }

    }

    /**
     * Each pair holds the msgId first and the senderId second. Pairs whose message is not found
     * are skipped, and the rest keep the order of the input list.
     */
    public ArrayList<DTMessage> toMessages(ArrayList<Pair<String, String>> expiredList) {
        ArrayList<DTMessage> messages = new ArrayList<>();
        for (Pair<String, String> item : expiredList) {
            DTMessage msg = MessageDbQuery.findMessageBySenderAndMsgId(item.second, item.first);
            if (msg != null) {
                messages.add(msg);
            }
        }
        return messages;
    }

    /**
     * Runs synchronously. It selects video and voice rows stamped at least 30 days ago, deletes
     * them, deletes their files, then removes them from ChatMgr on the main thread.
     */
    public void deleteExpiredVideoAndVoice() {
        // 30*24*60*60 is 2,592,000 and fits in int. The trailing 1000L makes the final product the
        // long 2,592,000,000, which int arithmetic would overflow, since int tops out at
        // 2,147,483,647.
        long time = System.currentTimeMillis() - 30 * 24 * 60 * 60 * 1000L;
        // Clamps to 0 when the clock reads less than 30 days after the epoch, so the cutoff is
        // never negative.
        if (time < 0) {
            time = 0;
        }
        TZLog.d("AutoDeleteAlarmReceiver", "deleteVideoAndVoiceExpireIn30Day");
        String[] args = new String[]{"6", "19", "9", "336", "92"};

        // The loop appends one placeholder per type: four "?," and a closing "?)", giving type in
        // (?,?,?,?,?). The count 5 must match the length of args.
        StringBuilder sql = new StringBuilder();
        sql.append("select * from dt_message where type in (");
        for (int i = 0; i < 5; ++i) {
            if (i != (5 - 1)) {
                sql.append("?" + ",");
            } else {
                sql.append("?" + ")");
            }
        }
        // SQLite gives the type name long numeric affinity, so the text stamps compare as numbers.
        // Rows whose reserved4 is null drop out, because the comparison yields null. A reserved4
        // of 0, which updateAutoDeleteFlags writes when the setting is off, is below any cutoff.
        sql.append(" and cast(reserved4 as long)<=" + String.valueOf(time));
        sql.append(" order by conversationId desc ;");

        SQLiteDatabase db = getWritableDatabaseSafe();
        Cursor cursor = db.rawQuery(sql.toString(), args);
        if (cursor == null) {
            TZLog.d("AutoDeleteAlarmReceiver", "search nothing");
            return;
        }
        final ArrayList<DTMessage> messages = new ArrayList<>();
        int count = cursor.getCount();
        if (count > 0) {
            while (cursor.moveToNext()) {
                DTMessage mes = MessageDbQuery.createMessageFromCursor(cursor);
                messages.add(mes);
            }
        } else {
            TZLog.d("AutoDeleteAlarmReceiver", "messageCount is 0");
        }
        if (!cursor.isClosed()) {
            cursor.close();
        }
        // An empty result returns before any delete, file removal or main-thread work.
        if (messages.size() == 0) {
            return;
        }
        deleteMessages(messages);
        ConversationMgr.getInstance().deleteMessageFiles(messages);
        // Only the ChatMgr removal is moved to the main thread. Rows and files are already gone by
        // the time it runs.
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                for (DTMessage message : messages) {
                    ChatMgr.getInstance().deleteMessage(message);
                }
            }
        });

    }

    /**
     * Runs synchronously. With auto delete on, every row of types 6, 19, 92 and 9 is stamped with
     * the current time, so existing rows restart their 30-day window. With it off, they get 0.
     * Type 336 rows keep the stamp written at insert.
     */
    public void updateAutoDeleteFlags() {
        long time = System.currentTimeMillis();
        if (SharedPreferenceUtilVariousStatus.getAutoDeleteVideoVoiceStatus()) {
            String sqlVoice = "update dt_message set reserved4=" + String.valueOf(time) + " where type in (6,19,92,9)";
            getWritableDatabaseSafe().execSQL(sqlVoice);
        } else {
            String sqlVoice = "update dt_message set reserved4=" + String.valueOf(0) + " where type in (6,19,92,9)";
            getWritableDatabaseSafe().execSQL(sqlVoice);
        }
    }

    /**
     * A null result writes nothing. Each record becomes one row carrying the response's month and
     * exchange ratio, with the caller number in reserved1 and the call type as text in reserved2.
     * Records whose transactionId is already stored are dropped by the table's IGNORE clause.
     */
    public void insertPstnCallRecords(final QueryPSTNCallRecordResponse result) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    if (result.callRecordList != null) {
                        for (PSTNCallRecord record : result.callRecordList
                                ) {
                            TZLog.d("History", "record = " + record.toString());
                            android.database.sqlite.SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                            ContentValues values = new ContentValues();
                            values.put("transactionId", record.transactionId);
                            values.put("targetPhoneNum", record.targetPhoneNum);
                            values.put("starttime", record.startTime);
                            values.put("duration", record.duration);
                            values.put("rate", record.rate);
                            values.put("connectFee", record.connectFee);
                            values.put("cost", record.cost);
                            values.put("isAborted", record.bAborted);
                            values.put("month", result.month);
                            values.put("creditExchangeRatio", result.creditExchangeRatio);
                            values.put("reserved1", record.callerPhoneNumber);
                            values.put("reserved2", String.valueOf(record.callType));
                            database.insert("pstn_call_records", null, values);
                            TZLog.d(getTag(), " pstn call record callerNumber = " + record.callerPhoneNumber + " type = " + record.callType);
                        }
                    } else {
                        android.database.sqlite.SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                        ContentValues values = new ContentValues();
                        values.put("transactionId", 0);
                        values.put("targetPhoneNum", "");
                        values.put("starttime", 0);
                        values.put("duration", 0);
                        values.put("rate", 0);
                        values.put("connectFee", 0);
                        values.put("cost", 0);
                        values.put("isAborted", 0);
                        values.put("month", result.month);
                        values.put("creditExchangeRatio", result.creditExchangeRatio);
                        database.insert("pstn_call_records", null, values);
                    }

                }
            }
        });


    }

    /**
     * All updates run in one transaction. Each entry marks rows matching its msgId and senderId,
     * and a conversationUserId equal to targetNumber, as read with msgTime in reserved3. There is
     * no catch, so an exception rolls back every update and propagates out of the Runnable.
     */
    public void markMessagesRead(final String targetNumber, final ArrayList<DTReadNotifyMessage.MsgReadNotifyInfo> tempList, final long msgTime) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                {
                    SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                    String tag = getTag();

                    try {
                        database.beginTransaction();
                        for (DTReadNotifyMessage.MsgReadNotifyInfo info : tempList) {
                            ContentValues values = new ContentValues();
                            values.put("isRead", BOOL.TRUE);
                            values.put("reserved3", msgTime);
                            int count = database.update("dt_message", values,
                                    "msgId = ? and senderId = ? and conversationUserId = ?"
                                    , new String[]{info.getMsgId(), info.getSenderId(), targetNumber});
                            TZLog.d(tag, "updateMessagesToReadState msgId " + info.getMsgId() + " senderId = " + info.getSenderId() + " row " + count);

                        }
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }

                }
            }
        });
    }

    /**
     * There is no unique clause on cdphonumber, so repeated calls with one number add duplicate
     * rows. isDupCdPhoneNumber only tests for at least one row.
     */
    public void insertDupCdPhoneNumber(final String phoneNumber) {
        if (phoneNumber == null || !ToolsForAll.IsNumeric(phoneNumber)) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                ContentValues values = new ContentValues();
                values.put("cdphonumber", phoneNumber);
                database.insert("dupcd_phonenumber", null, values);
            }
        });
    }

    /**
     * Runs synchronously and deletes rows table by table, outside any transaction, so an exception
     * partway leaves later tables untouched. Tables and indexes stay. Rows of local_favorite and
     * rtc_server_ex are not deleted, and AUTOINCREMENT counters are not reset, so new _id values
     * keep rising.
     */
    public void clearAllTables() {
        SQLiteDatabase database = getWritableDatabaseSafe();
        database.delete("favorite", null, null);
        database.delete("dt_favorite", null, null);
        database.delete("dt_user", null, null);
        database.delete("dt_user_profile", null, null);
        database.delete("dt_group", null, null);
        database.delete("dt_group_subuser", null, null);
        database.delete("local_user", null, null);
        database.delete("local_user_data", null, null);
        database.delete("dt_unknown_user", null, null);
        database.delete("fb_friend", null, null);
        database.delete("dt_message", null, null);
        database.delete("dt_conversation", null, null);
        database.delete("dt_conversation_manager", null, null);
        database.delete("history_call", null, null);
        database.delete("history_call_participant", null, null);
        database.delete("pstn_call_records", null, null);
        database.delete("pstn_call_recordings", null, null);
        database.delete("pstn_call_recording_anchors", null, null);
        database.delete("private_phone", null, null);
        database.delete("private_phone_voicemail", null, null);
        database.delete("dupcd_phonenumber", null, null);
        database.delete("last_access_conversation_table", null, null);
        database.delete("unbind_user_sms_count_table", null, null);
        database.delete("privatenumber_sms_close_ad_table", null, null);
        database.delete("custom_notification_setting", null, null);
        database.delete("ad_data", null, null);
        database.delete("ad_list", null, null);
        database.delete("dt_head_hdimage", null, null);
        database.delete("deactive_user", null, null);
        database.delete("followlist_user", null, null);
        database.delete("sms_gateway_cache", null, null);
        database.delete("handled_messages", null, null);
        database.delete("hybrid_group", null, null);
        database.delete("hybrid_group_member", null, null);
        database.delete("sms_gateway_cache_ex", null, null);
        database.delete("unread_msg_unalert_readtime", null, null);
        database.delete("dt_block_user", null, null);
        database.delete("MessageFavorite", null, null);
        database.delete("ConversationSettingTable", null, null);
        database.delete("url_link_preview_cache", null, null);
        database.delete("block_call", null, null);
        database.delete("BlockedInboundSms", null, null);
        database.delete("reportAdData", null, null);
        database.delete("conference_notifycation", null, null);
        database.delete("phoneNumberInfo", null, null);
        database.delete("TalkSession", null, null);

        database.delete("TalkBuddy", null, null);
        database.delete("TalkBuddyRecordTable", null, null);
        database.delete("MissVoiceMessage", null, null);
        database.delete("multirates_ratelevel_area_table", null, null);
        database.delete("multirates_dialog_area", null, null);
    }

    /**
     * The log reads the conversation on the calling thread, while the synchronous
     * upsertGroupConversation, including its member transaction, runs inside the posted Runnable.
     */
    public void updateGroupConversation(final SmsConversation conversation) {
        TZLog.d(TAG, "updatePstnSmsGroupConversation conversationId = " + conversation.getConversationId() + " memberCount = " + conversation.getUserCount());
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                upsertGroupConversation(conversation);

            }
        });

    }

    /** Deletes the call state bubble (type 263) of the call; data2 holds its call id. */
    public void deleteCallStateMessage(final String callId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The type 263 is a literal in the SQL; only the call id is bound, and it matches
                // data2 exactly.
                getWritableDatabaseSafe().delete("dt_message", "type = 263 and data2 = ?", new String[]{callId});
            }
        });
    }

    /**
     * The delete and the reinsert share one transaction on the same connection, so the bubble is
     * replaced in a single step. If either throws, the exception is logged and the old row
     * stays.
     */
    public void replaceCallStateBubble(final DtCallStateBubbleMessage msg) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase database = getInstance().getWritableDatabaseSafe();
                database.beginTransaction();
                try {
                    // The old bubble is found by conversationId and msgId. insertCallStateBubble
                    // then writes through the same helper database on this thread, inside this
                    // transaction.
                    database.delete("dt_message",
                            "conversationId = ? and msgId = ?",
                            new String[]{msg.getConversationId(), msg.getMsgId()});

                    int isGroupChat = msg.isGroupChat() ? 1 : 0;

                    insertCallStateBubble(msg, isGroupChat);
                    database.setTransactionSuccessful();
                } catch (Exception e) {
                    TZLog.e(TAG, "replaceCallStateBubble failed e = " + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e));
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * insertConference calls onFinishInsert from inside its posted Runnable once insert has
     * returned. It is not called when insertConference was given a null callback.
     */
    public static interface InsertCallback {
        public void onFinishInsert();
    }
}
