/*
 * Models one notification sound, either a bundled ringtone or an audio file found on device
 * storage. mAudioResourcesType selects which of the two metadata holders counts. Both holders
 * always exist, and the one not in use keeps its defaults. The whole object is Serializable, so it
 * can travel inside CustomNotificationItem.
 */
package me.core.app.im.notification;

import java.io.Serializable;

/**
 * 通知声音的Model类
 */
public class AudioResourceForNotification implements Serializable {

    /**
     * SystemRingtone pairs with mSystemAudioMetaData, and both custom kinds pair with
     * mCustomAudioMetaData, whose path is the value that gets persisted.
     */
    public enum AudioResourcesType {
        SystemRingtone,
        CustomRingtone,
        CustomMusic
    }

    public class SystemAudioMetaData implements Serializable{
        /**
         * Index into the bundled ringtone tables; -1 here, with res also -1, means no bundled
         * sound has been chosen.
         */
        public int position = -1;
        public int name;
        public int res = -1;

        @Override
        public String toString() {
            return "SystemAudioMetaData{" +
                    "position=" + position +
                    ", name='" + name + '\'' +
                    ", res=" + res +
                    '}';
        }
    }

    public class CustomAudioMetaData implements Serializable{
        public String path = "";
        public String name = "";
        public boolean isRingtone = false;
        public boolean isMusic = false;

        @Override
        public String toString() {
            return "CustomAudioMetaData{" +
                    "path='" + path + '\'' +
                    ", name='" + name + '\'' +
                    ", isRingtone=" + isRingtone +
                    ", isMusic=" + isMusic +
                    '}';
        }
    }

    public AudioResourcesType mAudioResourcesType = AudioResourcesType.SystemRingtone;
    public SystemAudioMetaData mSystemAudioMetaData = new SystemAudioMetaData();
    public CustomAudioMetaData mCustomAudioMetaData = new CustomAudioMetaData();

    @Override
    public String toString() {
        return "AudioResourceForNotification{" +
                "mAudioResourcesType=" + mAudioResourcesType +
                ", mSystemAudioMetaData=" + mSystemAudioMetaData.toString() +
                ", mCustomAudioMetaData=" + mCustomAudioMetaData.toString() +
                '}';
    }
}
