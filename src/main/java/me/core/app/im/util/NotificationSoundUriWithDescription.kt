/*
 * Holds the type, sound URI, and channel name and description that NotificationChannelManager uses
 * to find or build a channel; a null URI is treated there as silent. The companion reads its
 * default strings from resources on first use, so the app instance must exist by then.
 */
package me.core.app.im.util

import android.net.Uri
import me.core.app.im.manager.DTApplication
import me.elrania.app.im.core.R

data class NotificationSoundUriWithDescription(
    val notificationType: NotificationType,
    val uri: Uri?, val title: String, val content: String
) {
    fun isSilent() = notificationType == NotificationType.Silent

    companion object {

        private val defaultTitle: String =
            DTApplication.getInstance().getString(R.string.an_new_notifcation_type_other)

        private val defaultContent: String =
            DTApplication.getInstance().getString(R.string.an_new_notifcation_type_desc_other)

        /**
         * Shared Silent description, with no URI and the default "other" texts.
         */
        val Silent: NotificationSoundUriWithDescription =
            NotificationSoundUriWithDescription(NotificationType.Silent, null, defaultTitle, defaultContent)
    }
}
