/*
 * Lists ringtones for a notification setting, plays the tapped one and stores it as the choice.
 * The constructor finds selectedItem, the item being edited, either from a per-key cache or by
 * notificationType. It then picks the list: custom music or custom ringtones from
 * MoreNotificationRingtoneMgr, or system ringtones filtered by loadResources. audioType decides
 * which list getCount, getItem and getView use. A tap plays the sound through one shared
 * MediaPlayer; only if playback succeeds is the choice written into selectedItem, persisted and
 * the list redrawn. release frees the player.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import app.talk.TalkManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.notification.AudioResourceForNotification;
import me.core.app.im.notification.CustomNotificationItem;
import me.core.app.im.notification.CustomNotificationSettingCache;
import me.core.app.im.notification.MoreNotificationRingtoneMgr;
import me.core.app.im.util.NougatTools;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class NotificationRingtoneAdapter extends BaseAdapter {

    public final String logTag = NotificationRingtoneAdapter.class.getSimpleName();

    public ArrayList<AudioResourceForNotification> systemRingtones = new ArrayList<AudioResourceForNotification>();
    /**
     * Assigned only for the two custom audio types; for any other audioType it stays null and
     * systemRingtones is used.
     */
    public ArrayList<AudioResourceForNotification> customRingtones;

    public MediaPlayer mediaPlayer;
    /**
     * Resets the player held in the field after a sound ends, so the next playAudio starts from an
     * idle player.
     */
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener(){

        @Override
        public void onCompletion(MediaPlayer mp) {
            mediaPlayer.reset();
        }};

    public Activity activity;
    public int notificationType;
    public int audioType;
    /**
     * The item whose audio choice the rows mark as checked; a successful tap replaces its audio
     * resource, and this same object is then saved.
     */
    public CustomNotificationItem selectedItem;
    public String notificationKey;

    public NotificationRingtoneAdapter(Activity activity, int notificationType, int audioType, String notificationKey, int defType) {
        this.activity = activity;
        this.notificationType = notificationType;
        this.audioType = audioType;
        this.notificationKey = notificationKey;

        // With no key, types 1, 2 and 3 take their item from NotificationSettings, and types
        // TalkManager reports as talk-ended take theirs from TalkManager; any other type leaves
        // selectedItem null. With a key, the cache returns the stored item or one for defType.
        if (notificationKey == null || notificationKey.equals("")) {
            if (this.notificationType == 1) {
                this.selectedItem = NotificationSettings.getInstance().getChatItem();
            } else if(this.notificationType == 2) {
                this.selectedItem = NotificationSettings.getInstance().getGroupChatItem();
            } else if (this.notificationType == 3){
                this.selectedItem = NotificationSettings.getInstance().getCustomItem();
            } else if(TalkManager.getInstance().isTalkEndedState(this.notificationType)){
                this.selectedItem = TalkManager.getInstance().getNotificationItemByType(this.notificationType);
            }
        } else {
            this.selectedItem = CustomNotificationSettingCache.getInstance().getItemOrDefault(this.notificationKey, defType);
        }

        // audioType is matched against ordinals of AudioResourcesType.
        if (this.audioType == AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal()) {
            this.customRingtones = MoreNotificationRingtoneMgr.getCustomMusicList(activity);
        } else if(this.audioType == AudioResourceForNotification.AudioResourcesType.CustomRingtone.ordinal()) {
            this.customRingtones = MoreNotificationRingtoneMgr.getCustomRingtoneList(activity);
        } else{
            loadResources(this.notificationType);
        }

        // One player is created here and reused for every preview until release.
        mediaPlayer = new MediaPlayer();
    }


    @Override
    public int getCount()
    {
        // Both custom types count customRingtones; every other audioType counts systemRingtones.
        if (this.audioType == AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal()) {
            return this.customRingtones.size();
        } else if(this.audioType == AudioResourceForNotification.AudioResourcesType.CustomRingtone.ordinal()) {
            return this.customRingtones.size();
        } else {
            return this.systemRingtones.size();
        }
    }

    @Override
    public Object getItem(int i)
    {
        if (this.audioType == AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal()) {
            return this.customRingtones.get(i);
        } else if(this.audioType == AudioResourceForNotification.AudioResourcesType.CustomRingtone.ordinal()) {
            return this.customRingtones.get(i);
        } else {
            return this.systemRingtones.get(i);
        }
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewgroup)
    {
        RingtoneViewHolder holder;
        if(view == null) {
            view = LayoutInflater.from(activity).inflate(R.layout.more_notification_ringtone_item, null);

            holder = new RingtoneViewHolder();
            holder.defaultLabel = (TextView) view.findViewById(R.id.tv_default);
            holder.nameText = (TextView) view.findViewById(R.id.tv_name);
            holder.checkBox = (RadioButton) view.findViewById(R.id.iv_selected);
            holder.divider =  view.findViewById(R.id.item_divide_mid);

            view.setTag(holder);
        } else {
            holder = (RingtoneViewHolder) view.getTag();
        }

        // Custom rows never show the default label; the check appears when the resource's file
        // path equals the selected item's custom path.
        if (this.audioType == AudioResourceForNotification.AudioResourcesType.CustomMusic.ordinal() ||
                this.audioType == AudioResourceForNotification.AudioResourcesType.CustomRingtone.ordinal()) {
            final AudioResourceForNotification resource = this.customRingtones.get(i);
            holder.nameText.setText(resource.mCustomAudioMetaData.name);
            holder.defaultLabel.setVisibility(View.GONE);

            holder.checkBox.setVisibility(View.INVISIBLE);
            if (resource.mCustomAudioMetaData.path.equals(this.selectedItem.audioResourceForNotification.mCustomAudioMetaData.path)){
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            // Playback runs first. On failure the player is reset, a toast is shown and nothing is
            // saved. On success the resource replaces the selection and is persisted through
            // TalkManager for talk-ended types, through the keyed cache when notificationKey is
            // non-empty, or through the shared preference settings otherwise. notifyDataSetChanged
            // then moves the check mark.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playAudio(resource);
                    } catch (Exception e) {
                        TZLog.e(logTag, "something wrong when play custom ringtone mediaplayer. e.toString() = " + e.toString());
                        mediaPlayer.reset();
                        Toast.makeText(activity, activity.getString(R.string.error_play_audio), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedItem.audioResourceForNotification = resource;
                    if (TalkManager.getInstance().isTalkEndedState(notificationType)) {
                        TalkManager.getInstance().saveNotificationRingtone(notificationType);
                    } else if(notificationKey != null && !notificationKey.isEmpty()) {
                        CustomNotificationSettingCache.getInstance().saveItem(String.valueOf(notificationKey), selectedItem);
                    } else {
                        SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(activity);
                        SharedPreferenceUtilMoreSettings.saveRingtonePropties();
                    }

                    notifyDataSetChanged();
                }
            });
        } else {
            final AudioResourceForNotification resource = this.systemRingtones.get(i);
            holder.nameText.setText(resource.mSystemAudioMetaData.name);
            holder.defaultLabel.setVisibility(View.GONE);

            holder.checkBox.setVisibility(View.INVISIBLE);

            // System rows are matched by their position field, not the list index. The default
            // label marks the position stored in NotificationSettings for this notificationType,
            // and the check marks selectedItem's position.
            if(NotificationSettings.getInstance().getItemByIndex(this.notificationType).audioResourceForNotification.mSystemAudioMetaData.position == resource.mSystemAudioMetaData.position) {
                holder.defaultLabel.setVisibility(View.VISIBLE);
            }

            if (this.selectedItem.audioResourceForNotification.mSystemAudioMetaData.position == resource.mSystemAudioMetaData.position){
                holder.checkBox.setVisibility(View.VISIBLE);
            }

            // Same play-first, save-after order as the custom rows, applied to this system
            // ringtone.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        playAudio(resource);
                    } catch (Exception e) {
                        TZLog.e(logTag, "something wrong when play system ringtone mediaplayer. e.toString() = " + e.toString());
                        mediaPlayer.reset();
                        Toast.makeText(activity, activity.getString(R.string.error_play_audio), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    selectedItem.audioResourceForNotification = resource;
                    if (TalkManager.getInstance().isTalkEndedState(notificationType)) {
                        TalkManager.getInstance().saveNotificationRingtone(notificationType);
                    } else if(notificationKey != null && !notificationKey.isEmpty()) {
                        CustomNotificationSettingCache.getInstance().saveItem(String.valueOf(notificationKey), selectedItem);
                    } else {
                        SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(activity);
                        SharedPreferenceUtilMoreSettings.saveRingtonePropties();
                    }

                    notifyDataSetChanged();
                }
            });
        }

        return view;
    }

    public final void loadResources(int notificationType) {
        // Items come from the shared static list in MoreNotificationRingtoneMgr and are added by
        // reference, so systemRingtones holds the same objects.
        ArrayList<AudioResourceForNotification> mNotificationRingtones = MoreNotificationRingtoneMgr.systemRingtones;

        // Types 4 and 5 leave out the system ringtones at positions 0 and 7
        if (notificationType == 4
                || notificationType == 5) {
            for (AudioResourceForNotification item : mNotificationRingtones) {
                int position = item.mSystemAudioMetaData.position;
                if (position == 0 || position == 7) {
                    continue;
                }
                systemRingtones.add(item);
            }

        } else {
            systemRingtones.addAll(mNotificationRingtones);
        }
    }

    public void playAudio(AudioResourceForNotification resource) throws IOException {
        try {
            // Stops any sound in progress by resetting. If the player is in a state where
            // isPlaying throws IllegalStateException, a new player replaces it; the completion
            // listener reads the field, so it resets whichever player is current.
            if (mediaPlayer.isPlaying() || mediaPlayer.isLooping()) {
                mediaPlayer.reset();
            }
        } catch(IllegalStateException e) {
            mediaPlayer = new MediaPlayer();
        }

        Uri uri;
        if (resource.mAudioResourcesType==AudioResourceForNotification.AudioResourcesType.SystemRingtone) {
            uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + activity.getResources().getResourceName(resource.mSystemAudioMetaData.res).replace(":", "/"));
        } else {
            String duplicatedName = resource.mCustomAudioMetaData.name;
            String duplicatedPath = resource.mCustomAudioMetaData.path;
            // Custom audio is a file on disk, so its path is passed to
            // NougatTools.formatFileProviderUri to get the URI handed to the player.
            uri = NougatTools.formatFileProviderUri(activity, new File(resource.mCustomAudioMetaData.path));
        }

        mediaPlayer.setDataSource(activity, uri);
        mediaPlayer.setOnCompletionListener(completionListener);
        // prepare() runs synchronously on the caller's thread, and any failure reaches the
        // caller's catch, which resets the player for the next tap and shows the error toast.
        mediaPlayer.prepare();
        mediaPlayer.start();
    }

    public void release() {
        // After this the player cannot play again, so call it only when the list is no longer
        // used.
        this.mediaPlayer.release();
    }

    /**
     * Caches a row's child views so recycled views skip the findViewById lookups.
     */
    public class RingtoneViewHolder {
        public TextView defaultLabel;
        public TextView nameText;
        public RadioButton checkBox;
        public View divider;
    }
}
