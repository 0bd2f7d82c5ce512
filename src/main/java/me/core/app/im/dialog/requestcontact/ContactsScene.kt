/*
 * Maps each screen that can ask for contact access to an enum value and carries it in an Intent
 * extra: attachTo writes it, fromIntent reads it back.
 */
package me.core.app.im.dialog.requestcontact

import android.content.Intent

enum class ContactsScene {
    MainTab,
    SMS,
    Call,
    ChatForward,
    ChatShare,
    Invite,
    CallRecord,
    SettingBlock,
    ConferenceCall,
    DefaultPhoneBook;

    companion object {
        /**
         * The extra holds the ordinal, so reordering the constants changes which scene an already
         * built Intent decodes to.
         */
        private val sceneName = ContactsScene::class.java.name

        fun fromIntent(intent: Intent?): ContactsScene {
            // A null intent, a missing extra or the -1 default all fall back to DefaultPhoneBook.
            if (intent == null) {
                return DefaultPhoneBook
            }
            if (intent.hasExtra(sceneName)) {
                intent.getIntExtra(sceneName, -1).let {
                    if (it == -1) {
                        return DefaultPhoneBook
                    }
                    return values()[it]
                }
            }
            return DefaultPhoneBook
        }
    }

    fun attachTo(intent: Intent) {
        intent.putExtra(sceneName, this.ordinal)
    }
}
