/*
 * Reads and changes the user's favorites and recents, passing the application context and its
 * shared DAO session to static helpers on UserSelectedEntity for every operation. Reads fetch
 * stored entries of the radio and podcast types and keep only the relevant kind. They then sort
 * them and turn each into a holder of its catalogue object, dropping entries whose object no
 * longer exists.
 */
package com.garlano.ituner.repositories

import com.garlano.ituner.MyApplication
import com.garlano.ituner.repositories.model.UserSelectableHolder
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.UserSelectable
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

import java.util.Comparator

class UserContentRepository {
    private val sortByPreferenceAndTimestamp: Comparator<UserSelectedEntity> by lazy {
        // The whole comparison is reversed, so the highest order comes first and ties go to the
        // newest timestamp.
        compareBy<UserSelectedEntity>{ it.order }.thenBy { it.timestamp }.reversed()
    }
    private val sortByTimestamp: Comparator<UserSelectedEntity> by lazy {
        compareBy<UserSelectedEntity>{ it.timestamp }.reversed()
    }


    fun setIsFavorite(selectable: UserSelectable, favorite: Boolean) {
        when (favorite) {
            true -> UserSelectedEntity.createFavoriteAndSync(context, session, selectable)
            false -> UserSelectedEntity.deleteFavoriteAndSync(context, session, selectable)
        }
    }

    fun changeFavorites(deleteIds: List<Long>, favorites: List<UserSelectableHolder>) {
        // Each holder becomes a FavoriteInfo carrying its object, object id, entity type ordinal,
        // timestamp and order, and is sent together with the ids to delete.
        UserSelectedEntity.changeFavorites(context, session, deleteIds,
            favorites.map { UserSelectedEntity.FavoriteInfo(it.selectable, it.selectable.objectId, it.selectable.selectedEntityType.ordinal, it.timestamp, it.order) }
        )
    }

    /**
     * Both are read through MyApplication at each access rather than stored, so the repository
     * keeps no reference of its own.
     */
    private val context: MyApplication
        get() = MyApplication.getInstance()
    private val session: DaoSession
        get() = MyApplication.getInstance().daoSession

    fun getFavorites(): List<UserSelectableHolder> {
        // A null result from getAll yields an empty list rather than null.
        return UserSelectedEntity.getAll(session, 0, USER_ENTITY_TYPES)
            ?.filter { it.isFavorite }
            ?.sortedWith(sortByPreferenceAndTimestamp)
            ?.mapNotNull { it.toUserContentInfo(session) }
            ?: emptyList()
    }

    fun getRecents(): List<UserSelectableHolder> {
        return UserSelectedEntity.getAll(session, 1, USER_ENTITY_TYPES)
            ?.filter { it.isRecent }
            ?.sortedWith(sortByTimestamp)
            ?.mapNotNull { it.toUserContentInfo(session) }
            ?: emptyList()
    }

    fun createRecent(selectable: UserSelectable) {
        UserSelectedEntity.createRecent(context, session, selectable)
    }

    fun isRecent(selectable: UserSelectable): Boolean = UserSelectedEntity.isRecent(session, selectable)

    fun isFavorite(selectable: UserSelectable): Boolean = UserSelectedEntity.isFavorite(session, selectable)

    /**
     * Returns the Boolean from toggleAsFavoriteAndSync unchanged.
     */
    fun toggleFavorite(selectable: UserSelectable): Boolean {
        return UserSelectedEntity.toggleAsFavoriteAndSync(context, session, selectable)
    }
}

/** The entity types listed as favorites and recents: radios and podcasts. */
private val USER_ENTITY_TYPES = intArrayOf(UserSelectedEntity.TYPE_RADIO, UserSelectedEntity.TYPE_PODCAST)

/** The stored selection as a holder of its catalogue object, or null when that object is gone. */
private fun UserSelectedEntity.toUserContentInfo(session: DaoSession): UserSelectableHolder? =
    getObject(session)?.let { UserSelectableHolder(it, timestamp, order) }
