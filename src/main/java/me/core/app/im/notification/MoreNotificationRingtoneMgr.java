/*
 * Supplies the sounds a notification can use: a fixed table of bundled ringtones and audio files
 * that MediaStore lists on external storage. The bundled table is two parallel arrays, turned once
 * into systemRingtones, where each entry's position is its index; that index is what
 * CustomNotificationSettingCache stores. Custom audio is found one file at a time by
 * findCustomAudioByPath or in bulk by scanCustomAudioResources, which fills the shared
 * customRingtoneList and customMusicList. Both build entries with createFromCursor, which depends
 * on the column order of projection.
 */
package me.core.app.im.notification;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import me.core.app.im.notification.AudioResourceForNotification.AudioResourcesType;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

/**
 * 通知铃声资源管理: 内置系统铃声, 以及外部存储中的自定义铃声/音乐
 */
public abstract class MoreNotificationRingtoneMgr {

    /**
     * Name string ids, parallel to systemRingtoneRawRes: index i names raw sound i, and both
     * arrays hold 31 entries. Indexes are saved in the database, so reordering or inserting
     * entries changes which sound a saved position plays.
     */
    public static final int[] systemRingtoneNameRes = new int[] {
            R.string.more_notification_ringtone_strum,
            R.string.more_notification_ringtone_elrania,
            R.string.more_notification_ringtone_doorbell,
            R.string.more_notification_ringtone_doorbell2,
            R.string.more_notification_ringtone_talk_arrived,
            R.string.more_notification_ringtone_metal_rap,
            R.string.more_notification_ringtone_water_drop,
            R.string.more_notification_ringtone_invite_sound,
            R.string.more_notification_ringtone_digital,
            R.string.more_notification_ringtone_stop_recording,
            R.string.more_notification_ringtone_stop_recording2,
            R.string.more_notification_ringtone_ambiguous,
            R.string.more_notification_ringtone_message_received,
            R.string.more_notification_ringtone_shake,
            R.string.more_notification_ringtone_ding,
            R.string.more_notification_ringtone_tri_tone,
            R.string.more_notification_ringtone_light_ding,
            R.string.more_notification_ringtone_glass,
            R.string.more_notification_ringtone_horn,
            R.string.more_notification_ringtone_alarm,
            R.string.more_notification_ringtone_beep,
            R.string.more_notification_ringtone_telegraph,
            R.string.more_notification_ringtone_tweet,
            R.string.more_notification_ringtone_light_horn,
            R.string.more_notification_ringtone_busy,
            R.string.more_notification_ringtone_accepted,
            R.string.more_notification_ringtone_light_ringing,
            R.string.more_notification_ringtone_alert,
            R.string.more_notification_ringtone_start_recording,
            R.string.more_notification_ringtone_calypso,
            R.string.more_notification_ringtone_error
    };

    public static final int[] systemRingtoneRawRes = new int[] {
            R.raw.s1,
            R.raw.s2,
            R.raw.s3,
            R.raw.s4,
            R.raw.s5,
            R.raw.begin_talk,
            R.raw.talk_auto_stop,
            R.raw.invite,
            R.raw.kt132,
            R.raw.end_record,
            R.raw.end_video_record,
            R.raw.jbl_ambiguous,
            R.raw.received_message,
            R.raw.shake,
            R.raw.sim_toolkit_positive_ack,
            R.raw.sms_received1,
            R.raw.sms_received2,
            R.raw.sms_received3,
            R.raw.sms_received4,
            R.raw.sq_alarm,
            R.raw.sq_beep_beep,
            R.raw.telegraph,
            R.raw.tweet_sent,
            R.raw.ussd,
            R.raw.vc_ended,
            R.raw.vc_invitation_accepted,
            R.raw.vc_ringing,
            R.raw.alarm,
            R.raw.begin_record,
            R.raw.calypso,
            R.raw.ct_error
    };


    /**
     * Both getters return the array itself, not a copy, so writes through the result change the
     * shared table.
     */
    public static int[] getSystemRingtoneRawRes() {
        return systemRingtoneRawRes;
    }

    public static int[] getSystemRingtoneNameRes() {
        return systemRingtoneNameRes;
    }

    /**
     * Reads columns by index in projection order: 0 display name, 1 file path, 2 ringtone flag, 3
     * music flag. The type stays SystemRingtone when neither flag is set. Music wins when both are
     * set because its check runs last; for example, flags 1 and 1 give CustomMusic.
     */
    public static AudioResourceForNotification createFromCursor(Cursor cursor) {
        // [name, path] [0, 1]
        AudioResourceForNotification audioResourceForNotification = new AudioResourceForNotification();
        audioResourceForNotification.mCustomAudioMetaData.name = cursor.getString(0);
        audioResourceForNotification.mCustomAudioMetaData.path = cursor.getString(1);
        audioResourceForNotification.mCustomAudioMetaData.isRingtone = cursor.getInt(2) > 0;
        audioResourceForNotification.mCustomAudioMetaData.isMusic = cursor.getInt(3) > 0;

        if(audioResourceForNotification.mCustomAudioMetaData.isRingtone) {
            audioResourceForNotification.mAudioResourcesType = AudioResourcesType.CustomRingtone;
        }
        if(audioResourceForNotification.mCustomAudioMetaData.isMusic) {
            audioResourceForNotification.mAudioResourcesType = AudioResourcesType.CustomMusic;
        }
        return audioResourceForNotification;
    }


    /**
     * createFromCursor and the getString(0) and getString(1) reads below rely on this order;
     * changing it shifts every field they read.
     */
    public static final String [] projection = {
            MediaStore.Audio.Media.DISPLAY_NAME,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_MUSIC,
    };


    /**
     * No range check, unlike getSystemRingtone: a position outside 0 to 30 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int getSystemRingtoneRawRes(int position) {
        return systemRingtoneRawRes[position];
    }

    /**
     * Built during static initialization. It must stay declared after both arrays, because static
     * fields initialize in textual order and the arrays would otherwise still be null here. The
     * loop length comes from the name array, so the raw array must be at least as long.
     */
    public static final ArrayList systemRingtones = new ArrayList<AudioResourceForNotification>() {
        {
            for(int i = 0; i < getSystemRingtoneNameRes().length; i ++)
            {
                AudioResourceForNotification audioResourceForNotification = new AudioResourceForNotification();
                audioResourceForNotification.mAudioResourcesType = AudioResourcesType.SystemRingtone;

                AudioResourceForNotification.SystemAudioMetaData systemAudioMetaData = audioResourceForNotification.mSystemAudioMetaData;
                systemAudioMetaData.name = getSystemRingtoneNameRes()[i];
                systemAudioMetaData.res = getSystemRingtoneRawRes()[i];
                systemAudioMetaData.position = i;

                add(audioResourceForNotification);
            }
        }
    };


    public static ArrayList<AudioResourceForNotification> customMusicList = new ArrayList<AudioResourceForNotification>();
    public static ArrayList<AudioResourceForNotification> customRingtoneList = new ArrayList<AudioResourceForNotification>();

    /**
     * Scans only when the list is empty, so results stay cached until the next scan; with no music
     * on the device, every call rescans. A scan also refills customRingtoneList.
     */
    public static ArrayList getCustomMusicList(Context context) {
        if (customMusicList == null || customMusicList.size() == 0) {
            scanCustomAudioResources(context);
        }
        return customMusicList;
    }



    public static ArrayList getCustomRingtoneList(Context context) {
        if (customRingtoneList == null || customRingtoneList.size() == 0) {
            scanCustomAudioResources(context);
        }
        return customRingtoneList;
    }

    /**
     * Returns the shared entry from systemRingtones, not a copy, or null for a position outside
     * the table, such as -1.
     */
    public static AudioResourceForNotification getSystemRingtone(int position) {
        if(position >= 0 && position < systemRingtones.size()) {
            return  (AudioResourceForNotification)systemRingtones.get(position);
        }else {
            return  null;
        }
    }

    /**
     * Also unchecked: positions outside 0 to 30 throw.
     */
    public static int getSystemRingtoneName(int position) {
        return systemRingtoneNameRes[position];
    }

    /**
     * Looks up MediaStore rows whose DATA column equals path exactly and takes the first. Returns
     * null for an empty path, no match, a null stored path, a file that is missing, hidden or a
     * directory, or a null display name; query errors are logged and also give null. Each hit is a
     * new object. Unlike the bulk scan, this lookup applies no folder-word or mounted-state
     * filter.
     */
    public static AudioResourceForNotification findCustomAudioByPath(Context context, String path) {
        if (path == null || "".equals(path)) {
            return null;
        }

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, MediaStore.Audio.Media.DATA + "=?", new String[] {path}, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    String wavPath = cursor.getString(1);
                    if (wavPath == null) {
                        return null;
                    }
                    File audioFile = new File(wavPath);

                    if (!audioFile.exists() ||
                            audioFile.isHidden() ||
                            audioFile.isDirectory()) {
                        // 若候选文件不存在、是隐藏文件或目录，则不做处理
                        return null;
                    }

                    String audioName = cursor.getString(0);
                    if (audioName != null) {
                        return createFromCursor(cursor);
                    }
                }
            }
        } catch (Exception e) {
            TZLog.e("MoreNotificationRingtoneMgr", "queryAudioResourceAtSdcardByFilePath failed");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }


    /**
     * Rebuilds both custom lists from every MediaStore audio row on external storage. A row is
     * kept when its file exists and is visible, its lowercased path contains one of the listed
     * words, and no listed entry has the same name. It then goes to the ringtone list, the music
     * list or both, by its flags. Any exception is logged and ends the scan, keeping entries added
     * so far.
     */
    public static void scanCustomAudioResources(final Context context) {
        // Cleared up front, so an early return or an exception leaves the lists partly filled.
        customRingtoneList.clear();
        customMusicList.clear();


        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            if (cursor != null) {
                int count = cursor.getCount();
                if (count > 0) {
                    cursor.moveToFirst();
                    do {
                        String wavPath = cursor.getString(1);
                        if (wavPath == null) {
                            // Inside a do-while, continue jumps to the moveToNext condition, so
                            // skipped rows still advance the cursor.
                            continue;
                        }
                        File audioFile = new File(wavPath);

                        if (!audioFile.exists() ||
                                audioFile.isHidden() ||
                                audioFile.isDirectory()) {
                            // 若候选文件不存在、是隐藏文件或目录，则不做处理
                            continue;
                        }

                        // Checked per row, after the file tests; when storage is not mounted, the
                        // scan stops at the first row that passes them, keeping what was collected
                        // before.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            return;
                        }

                        // Substring test on the lowercased absolute path: for example,
                        // /storage/emulated/0/Music/a.mp3 matches through music, while a file
                        // under Download with none of these words is skipped.
                        if (audioFile.getAbsolutePath().toLowerCase().contains("ringtones") ||
                            audioFile.getAbsolutePath().toLowerCase().contains("ringtone")  ||
                            audioFile.getAbsolutePath().toLowerCase().contains("musics")    ||
                            audioFile.getAbsolutePath().toLowerCase().contains("music")     ||
                            audioFile.getAbsolutePath().toLowerCase().contains("sounds")    ||
                            audioFile.getAbsolutePath().toLowerCase().contains("sound")     ||
                            audioFile.getAbsolutePath().toLowerCase().contains("media")
                                ) {
                            // Compares each listed entry's stored display name with this file's
                            // name, so of two files named ding.mp3 in different folders, only the
                            // first one reached is kept.
                            boolean isExist = false;
                            for ( AudioResourceForNotification audioResource : customRingtoneList ) {
                                if (audioResource.mCustomAudioMetaData.name.equals(audioFile.getName())) {
                                    isExist = true;
                                }
                            }
                            for ( AudioResourceForNotification audioResource : customMusicList ) {
                                if (audioResource.mCustomAudioMetaData.name.equals(audioFile.getName())) {
                                    isExist = true;
                                }
                            }
                            if (isExist)
                                continue;

                            String audioName = cursor.getString(0);
                            if (audioName != null) {
                                AudioResourceForNotification audioResourceForNotification = createFromCursor(cursor);

                                // The two checks are independent, so a row flagged as both
                                // ringtone and music lands in both lists, and a row with neither
                                // flag is dropped.
                                if(audioResourceForNotification.mCustomAudioMetaData.isRingtone)
                                    customRingtoneList.add(audioResourceForNotification);
                                if(audioResourceForNotification.mCustomAudioMetaData.isMusic)
                                    customMusicList.add(audioResourceForNotification);
                            }
                        }
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            TZLog.i("MoreNotificationRingtoneMgr", "permission_err:storage");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
