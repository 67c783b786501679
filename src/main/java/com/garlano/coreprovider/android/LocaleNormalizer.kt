package com.garlano.coreprovider.android

import java.util.Locale

object LocaleNormalizer {
    @JvmStatic
    fun normalizeLocale(locale: Locale): String {
        // Locale can report legacy language codes. Result is e.g. "he_IL", or "en_" when the
        // country is empty.
        return when (locale.language) {
            "iw" -> "he"  // replace deprecated Hebrew code with the current one
            "in" -> "id"  // Indonesian code
            "ji" -> "yi"  // Yiddish code
            else -> locale.language
        } + "_" + locale.country
    }
}
