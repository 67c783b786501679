package com.tordato.countryradios.screens.search

import com.garlano.mytuner.dataprovider.db.objects.Playable2

/**
 * One-shot actions of the search screens: play (or open) a result, or open the full list of a
 * content type.
 */
sealed class SearchUiAction {
    data class PlayItem(val item: Playable2) : SearchUiAction()
    data class NavigateToContent(val contentType: Int) : SearchUiAction()
}
