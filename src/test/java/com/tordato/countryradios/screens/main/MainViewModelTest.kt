/*
 * Saves station 3 from the bundled database through MainViewModel.saveStation, joins the returned
 * job inside runBlocking so the save has finished, and expects station 3 as the only favourite.
 */
package com.tordato.countryradios.screens.main

import com.garlano.ituner.AppApplication
import com.garlano.ituner.repositories.UserDataRepository
import com.garlano.mytuner.dataprovider.db.objects.Radio
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {

    @Test
    fun aStationFromADeeplinkIsSavedAsFavorite() {
        val radio = Radio.getById(AppApplication.getInstance().getDatabase(), 3L)!!
        runBlocking { MainViewModel().saveStation(RadioDeeplinkInfo(radio.id, radio.title, false, radio)).join() }
        assertEquals(listOf(3L), UserDataRepository().favoriteItems.map { it.playable.objectId })
    }
}
