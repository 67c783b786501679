/*
 * Holds the station and podcast lists from one search; each defaults to empty.
 */
package com.tordato.countryradios.repositories.search

import com.garlano.mytuner.dataprovider.db.objects.NavigationEntityItem

class SearchResult(
  @JvmField val stations: List<NavigationEntityItem> = emptyList(),
  @JvmField val podcasts: List<NavigationEntityItem> = emptyList()
)
