package com.garlano.mytuner.dataprovider.api

import java.util.Locale

/**
 * A Hebrew locale in Israel yields "he_IL". A locale with no country still gets the separator, for
 * example "en_".
 */
val Locale.localeCode: String
    get() {
        return normalizeLocale(this)
    }

/**
 * Maps a [Locale] to a `language_COUNTRY` code, replacing the legacy language codes
 * iw, in and ji with he, id and yi.
 */
private fun normalizeLocale(locale: Locale): String =
        when (locale.language) {
            Locale("iw").language -> "he"
            Locale("in").language -> "id"
            Locale("ji").language -> "yi"
            else -> locale.language
        } + "_" + locale.country
