/*
 * Carries a radio deeplink's id, title, favorite flag and optional Radio.
 */
package com.tordato.countryradios.screens.main

import com.garlano.mytuner.dataprovider.db.objects.Radio

data class RadioDeeplinkInfo(
    val id: Long,
    val title: String,
    val isFavorite: Boolean,
    val radio: Radio?
)
