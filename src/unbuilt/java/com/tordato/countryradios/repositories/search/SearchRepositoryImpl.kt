/*
 * Runs a station and podcast search on an IO coroutine and posts the result through LiveData on
 * the main thread. The query is sent to the API with the app codename, the default country and the
 * current locale.
 */
package com.tordato.countryradios.repositories.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.garlano.ituner.MyApplication
import com.garlano.ituner.application.AppSettingsManager
import com.garlano.ituner.preference.Preferences
import com.garlano.mytuner.dataprovider.api.API

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object SearchRepositoryImpl : SearchRepository {

  private fun execute(searchText: String): SearchResult {
    // The pattern is case-sensitive and also matches inside words: "radiohead" becomes "head",
    // while "Radio" stays. Runs of whitespace then become single spaces, but leading and trailing
    // spaces are kept.
    val searchWord = searchText
      .replace("radio|FM|AM|unknown|DAB|kbps|MHz|rádio|无线电|radyo|Радио|Радіо|ラジオ|라디오|rádió|रेडियो|Útvarp|Rozhlas|راديو|电台|電台".toRegex(), "")
      .replace("""\s+""".toRegex(), " ")

    val myApp = MyApplication.getInstance()
    val result = API.search2(myApp.daoSession, searchWord,
      AppSettingsManager.getInstance().appCodename,
      Preferences.getDefaultCountryCode(),
      myApp.resources.configuration.locale.toString())

    return SearchResult(result.stations, result.podcasts)
  }

  override fun search(searchText: String): LiveData<SearchResult> {
    val liveData = MutableLiveData<SearchResult>()

    GlobalScope.launch(Dispatchers.IO) {
      // Blank input skips the API call and delivers an empty result.
      val searchResult = if (searchText.isBlank()) {
        SearchResult()
      } else {
        execute(searchText)
      }
      // LiveData.value may only be set on the main thread, so the result is handed back there.
      launch(Dispatchers.Main) {
        liveData.value = searchResult
      }
    }

    return liveData
  }
}
