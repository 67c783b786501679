/*
 * Wraps the static UserDataDao calls, so callers can work with stored user items for playables
 * without passing the application or database around. Both are looked up from the application
 * singleton on every access rather than held. Each read of a list property runs a fresh query and
 * sort.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.AppApplication
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataDao
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem

class UserDataRepository {

    /**
     * Orders items by timestamp, newest first, and breaks ties by position, highest first. For
     * example, timestamps 5 and 9 put the item with 9 first, and equal timestamps with positions 2
     * and 7 put position 7 first. Used to sort recentItems.
     */
    val favoritesComparator by lazy { createFavoritesComparator() }
    /**
     * Orders items by position alone, highest first. Used to sort favoriteItems.
     */
    val recentsComparator by lazy { createRecentsComparator() }

    val application: AppApplication
        get() = AppApplication.getInstance()

    val database: DaoSession
        get() = AppApplication.getInstance().getDatabase()

    val recentItems: List<UserDataItem>
        get() = UserDataDao.getRecentItems(database).sortedWith(favoritesComparator)

    val latestRadio : UserDataItem?
        get() = UserDataDao.getLatest(database, listOf(UserDataItem.EntityType.RADIO))

    val favoriteItems: List<UserDataItem>
        get() = UserDataDao.getFavoriteItems(database).sortedWith(recentsComparator)

    fun isSelected(selectable: Playable2): Boolean {
        return UserDataDao.isSelected(database, selectable)
    }

    fun setSelected(selectable: Playable2, selected: Boolean) {
        if (selected) {
            UserDataDao.select(application, database, selectable)
        } else {
            UserDataDao.unselect(application, database, selectable)
        }
    }

    fun isStored(selectable: Playable2): Boolean {
        return UserDataDao.isStored(application, database, selectable)
    }

    fun saveSelectable(selectable: Playable2) {
        UserDataDao.saveSelectable(application, database, selectable)
    }

    fun deleteItems(deleteIds: List<UserDataItem>, favorites: List<UserDataItem>) {
        UserDataDao.deleteItems(application, database, deleteIds, favorites)
    }

    private companion object {
        fun createFavoritesComparator(): Comparator<UserDataItem> {
            return Comparator<UserDataItem> { first, second -> compareFavorites(first, second) }
        }

        private fun compareFavorites(first: UserDataItem, second: UserDataItem) : Int {
            // Each comparison puts the second item before the first, which reverses the natural
            // order and gives a descending sort.
            return if (second.timestamp != first.timestamp) {
                second.timestamp.compareTo(first.timestamp)
            } else second.position.compareTo(first.position)
        }

        fun createRecentsComparator(): Comparator<UserDataItem> {
            return Comparator<UserDataItem> { first, second -> compareRecents(first, second) }
        }

        private fun compareRecents(first: UserDataItem, second: UserDataItem) : Int {
            return second.position.compareTo(first.position)
        }
    }
}
