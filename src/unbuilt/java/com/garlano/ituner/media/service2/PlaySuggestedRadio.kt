/*
 * Stands in for a radio that failed by playing a random available radio from its suggestions,
 * looked up through the application's DAO session.
 */
package com.garlano.ituner.media.service2

import com.garlano.ituner.MyApplication
import com.garlano.ituner.media.service2.session.mapping.EpisodeMapping
import com.garlano.mytuner.dataprovider.db.objects.Radio

fun playSuggestedRadio(
    presenter: MediaService2Presenter,
    failedRadio: Radio
) {
    /* Fetch a radio similar to the last
         * and now unavailable radio played
         */
    val daoSession = MyApplication.getInstance().getDaoSession()
    // Suggestions are asked for by the failed radio's id and country, with 5 as the last argument.
    // Unavailable ones are dropped and one is picked at random, so an empty list yields null.
    val suggestedRadio = Radio.getSuggestedRadios(daoSession, failedRadio.radioId, failedRadio.countryId, 5)
        .filter { !it.isUnavailable }
        .randomOrNull()
        ?.let { EpisodeMapping.ObjectIdMapping(it.objectId) }

    // When no candidate remains, nothing is played.
    suggestedRadio?.let {
        presenter.playFromMediaMapping(it, null, null)
    }
}
