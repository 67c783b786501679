/*
 * Checks that UserDataRepository.setSelected adds a station to favoriteItems and removes it again,
 * that isSelected follows it, and that saveSelectable makes a station the latestRadio.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UserDataRepositoryTest {

    /**
     * Looks stations up in AppApplication's database; the !! fails the test if the id is absent.
     */
    private fun radio(id: Long) = Radio.getById(AppApplication.getInstance().getDatabase(), id)!!

    @Test
    fun aFavoriteSavedIsListedAndARecentIsTheLatestRadio() {
        val repository = UserDataRepository()
        assertFalse(repository.isSelected(radio(3L)))
        repository.setSelected(radio(3L), true)
        assertTrue(repository.isSelected(radio(3L)))
        assertEquals(listOf(3L), repository.favoriteItems.map { it.playable.objectId })
        // saveSelectable records station 5, so latestRadio points at it while station 3 is still a
        // favourite.
        repository.saveSelectable(radio(5L))
        assertEquals(5L, repository.latestRadio!!.playable.objectId)
        repository.setSelected(radio(3L), false)
        assertEquals(emptyList<Any>(), repository.favoriteItems)
    }
}
