/*
 * Per-language access code texts, one description and button pair for each of seven language keys,
 * all defaulting to empty strings that getAccessCodeHint later fills in.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class AccessCodeLangConfig(
    val en: AccessCodeLang = AccessCodeLang(),
    val cn: AccessCodeLang = AccessCodeLang(),
    val cnt: AccessCodeLang = AccessCodeLang(),
    val es: AccessCodeLang = AccessCodeLang(),
    val fr: AccessCodeLang = AccessCodeLang(),
    val pt: AccessCodeLang = AccessCodeLang(),
    val tr: AccessCodeLang = AccessCodeLang()
) {
    @Keep
    data class AccessCodeLang(
        val description: String = "",
        val button: String = ""
    )
}
