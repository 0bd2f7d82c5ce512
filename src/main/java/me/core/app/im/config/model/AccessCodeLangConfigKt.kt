/*
 * Chooses the access code text for the app language and falls back to string resources for any
 * field that is empty.
 */
package me.core.app.im.config.model

import app.phonenumber.util.getStringSafely
import me.core.app.im.invite.InviteUtil
import me.elrania.app.im.core.R

/**
 * 获取当前语言的接入码提示信息，缺失的文案使用默认字符串
 */
fun AccessCodeLangConfig.getAccessCodeHint(): AccessCodeLangConfig.AccessCodeLang {
    // English is the starting value, so a language code that matches no branch keeps it.
    var access = this.en
    val language = InviteUtil.getAppLanguage()

    when (language) {
        "cn" -> access = this.cn
        "en" -> access = this.en
        "es" -> access = this.es
        "fr" -> access = this.fr
        "pt" -> access = this.pt
        "tr" -> access = this.tr
        "cnt" -> access = this.cnt
    }

    // Only the empty fields are replaced; for example, a blank button with a set description keeps
    // that description.
    if (access.description.isEmpty() || access.button.isEmpty()) {
        return AccessCodeLangConfig.AccessCodeLang(
            if (access.description.isEmpty()) getStringSafely(R.string.access_code_hint_desc) else access.description,
            if (access.button.isEmpty()) getStringSafely(R.string.access_code_hint_button) else access.button,
        )
    }

    return access
}
