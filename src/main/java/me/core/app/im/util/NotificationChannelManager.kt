/*
 * Keeps one notification channel per NotificationType, whose ID is the type's typeFlag followed by
 * the creation time in milliseconds. obtainChannelID is the entry point. It marks descriptions
 * without a sound as Silent, looks up a channel by that prefix, and reuses the channel when the
 * type is Silent or the sound path matches. Otherwise it deletes the old channel and creates a new
 * one, because an app can't change a created channel's sound. Each step fetches
 * NotificationManager from the app-wide instance, and nothing is held here between calls.
 */
package me.core.app.im.util

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.NotificationManager.IMPORTANCE_HIGH
import android.app.NotificationManager.IMPORTANCE_LOW
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.os.Build
import me.core.app.im.manager.DTApplication
import me.syvovik.app.im.log.TZLog

/**
 * 每一种提示音 创建一个对应的通道
 *
 * 操作都有可能失败 会抛出异常 创建通道处有try处理
 */
@TargetApi(Build.VERSION_CODES.O)
object NotificationChannelManager {

    private const val TAG = "NotificationChannelManager"

    /**
     * 验证输入的是否是Silent类型 针对uri为空对默认行为
     */
    private fun adjustNotificationSourUriWithDescription(
        description: NotificationSoundUriWithDescription
    ): NotificationSoundUriWithDescription {
        // A description with no URI becomes a Silent copy with the same title and content, so it
        // shares the Silent channel.
        if (description.uri == null) {
            return description.copy(notificationType = NotificationType.Silent)
        }
        return description
    }

    /**
     * 创建通知频道
     */
    @SuppressLint("WrongConstant")
    private fun createNewNotificationChannel(description: NotificationSoundUriWithDescription): String {

        TZLog.i(TAG, "Start Create NotificationChannel")

        val notificationManage =
            DTApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val name = description.title
        val desc = description.content

        val importance = IMPORTANCE_HIGH

        // Appending the millisecond time makes each created ID unique, so a replacement channel
        // never reuses a deleted ID; findExistChannel depends on the typeFlag staying the prefix.
        val CHANNEL_ID = description.notificationType.typeFlag + System.currentTimeMillis()
        val channel = NotificationChannel(CHANNEL_ID, name, importance)
        channel.description = desc
        //开启指示灯，如果设备有的话。
        channel.enableLights(true)
        //设置指示灯颜色
        channel.lightColor = Color.RED

        val audioManager =
            DTApplication.getInstance().baseContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Vibration is enabled unless the ringer is silent. In silent mode the channel
        // is created without vibration.
        if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT) {
            channel.enableVibration(true)
            channel.vibrationPattern = longArrayOf(100, 200, 300, 400)
        } else {
            channel.enableVibration(false)
        }

        // Only non-silent types get a sound; Silent channels are lowered to IMPORTANCE_LOW, so
        // they post without sound.
        if (description.notificationType != NotificationType.Silent) {
            val attributes: AudioAttributes = AudioAttributes.Builder()
                .setUsage(
                    AudioAttributes.USAGE_NOTIFICATION
                )
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build()
            channel.setSound(description.uri, attributes)
        } else {
            channel.importance = IMPORTANCE_LOW
        }

        //最后在notificationmanager中创建该通知渠道
        try {
            // Only IllegalStateException is caught and logged, and CHANNEL_ID is returned in
            // either case.
            notificationManage.createNotificationChannel(channel)
            TZLog.i(TAG, "Create NotificationChannel End")
        } catch (exception: IllegalStateException) {
            TZLog.e(TAG, "Create NotificationChannel failed: ${exception.message}")
        }
        return CHANNEL_ID
    }

    /**
     * 删除通知频道
     */
    private fun delete(channel: NotificationChannel) {
        val notificationManage =
            DTApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManage.deleteNotificationChannel(channel.id)
    }

    /**
     * 查找存在的通知频道
     */
    private fun findExistChannel(type: NotificationType): NotificationChannel? {
        val notificationManage =
            DTApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Returns the first channel, in the manager's list order, whose ID starts with the type's
        // typeFlag, or null when none does.
        val channelList = notificationManage.notificationChannels
        channelList.forEach { channel: NotificationChannel ->
            if (channel.id.startsWith(type.typeFlag)) {
                return channel
            }
        }
        return null
    }

    /**
     * 获取新通知需要改变的通道ID
     */
    @SuppressLint("UseRequireInsteadOfGet")
    fun obtainChannelID(notificationSoundUriWithDescription: NotificationSoundUriWithDescription): String {

        TZLog.i(TAG, "obtainChannelID wit $notificationSoundUriWithDescription")

        // Normalising first means a description with a null URI is looked up, and if needed
        // created, under the Silent type.
        val description =
            adjustNotificationSourUriWithDescription(notificationSoundUriWithDescription)

        val exist = findExistChannel(description.notificationType)

        if (exist == null) {

            /**
             * 没有同种类型的通知通道已经存在 创建新的通知通道
             */
            return createNewNotificationChannel(description)

        } else {

            // A Silent request reuses any existing Silent channel as it is, since there is no
            // sound to compare.
            if (description.isSilent()) {

                /**
                 * 要求创建的频道是静音类型 并且已经存在相同的类型 也就是说描述描述类型都相同
                 * 直接返回就可以
                 */
                return exist.id

            } else {

                // Only the URI paths are compared, so URIs that differ just in scheme or authority
                // count as the same sound, and a null path on both sides also matches.
                val existSound = exist.sound?.path

                /**
                 * 说明描述一致 此时只需要匹配内容是否一致 跟描述没关系了
                 */
                if (existSound == description.uri?.path) {
                    return exist.id
                } else {
                    /**
                     * 如果已经存在对应类型的通道并且不是静音类型是可以更改声音文件的 所以要把已存在的那个删除 重新创建新的
                     */
                    TZLog.i(TAG, "Delete pre same notification type channel ${exist.id}")
                    // The old channel is deleted before the new one is created, so the type keeps
                    // a single channel, and the new ID differs from the old one by its timestamp.
                    delete(exist)
                    return createNewNotificationChannel(description)
                }
            }
        }
    }
}
