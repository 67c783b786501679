package com.garlano.mytuner.dataprovider.db.objects.userdata

import android.content.Context
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.objects.Playable2
import com.garlano.mytuner.dataprovider.db.objects.UserSelectedEntity

/**
 * The user's favourites ("selected") and recents, kept in the greenDAO user-selected-entity table
 * through [UserSelectedEntity].
 */
object UserDataDao {

    private val ALL_TYPES = intArrayOf(UserSelectedEntity.TYPE_RADIO, UserSelectedEntity.TYPE_PODCAST)

    fun getRecentItems(database: DaoSession): List<UserDataItem> =
        items(database, UserSelectedEntity.SUBTYPE_RECENT, ALL_TYPES)

    fun getFavoriteItems(database: DaoSession): List<UserDataItem> =
        items(database, UserSelectedEntity.SUBTYPE_FAVORITE, ALL_TYPES)

    /** The most recently played item of the given types, or null when there is none. */
    fun getLatest(database: DaoSession, types: List<UserDataItem.EntityType>): UserDataItem? =
        items(database, UserSelectedEntity.SUBTYPE_RECENT, types.map { it.ordinal }.toIntArray())
            .maxByOrNull { it.timestamp }

    fun isSelected(database: DaoSession, selectable: Playable2?): Boolean =
        UserSelectedEntity.isFavorite(database, selectable)

    fun select(context: Context, database: DaoSession, selectable: Playable2) =
        UserSelectedEntity.createFavoriteAndSync(context, database, selectable)

    fun unselect(context: Context, database: DaoSession, selectable: Playable2) =
        UserSelectedEntity.deleteFavoriteAndSync(context, database, selectable)

    /** Toggles the favourite and returns whether it is stored now. */
    fun isStored(context: Context, database: DaoSession, selectable: Playable2): Boolean =
        UserSelectedEntity.toggleAsFavoriteAndSync(context, database, selectable)

    /** Stores the item as a recent. */
    fun saveSelectable(context: Context, database: DaoSession, selectable: Playable2) =
        UserSelectedEntity.createRecent(context, database, selectable)

    /** Removes deleted favourites and stores the rest with their timestamp and position. */
    fun deleteItems(context: Context, database: DaoSession, deleteIds: List<UserDataItem>, favorites: List<UserDataItem>) {
        // changeFavorites writes each kept favourite again (insertOrReplace) with its new order; the
        // table has no key to replace on, so their old favourite rows go first.
        database.getGDAOUserSelectedEntityDao().queryBuilder()
            .where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(UserSelectedEntity.SUBTYPE_FAVORITE),
                GDAOUserSelectedEntityDao.Properties.Id.`in`(favorites.map { it.playable.objectId }))
            .buildDelete().executeDeleteWithoutDetachingEntities()
        UserSelectedEntity.changeFavorites(context, database, deleteIds.map { it.playable.objectId },
            favorites.map {
                UserSelectedEntity.FavoriteInfo(it.playable, it.playable.objectId, it.playable.selectedEntityType.ordinal, it.timestamp, it.position)
            })
    }

    private fun items(database: DaoSession, subType: Int, types: IntArray): List<UserDataItem> =
        UserSelectedEntity.getAll(database, subType, types)
            ?.mapNotNull { entity ->
                (entity.getObject(database) as? Playable2)?.let { UserDataItem(it, entity.timestamp, entity.order) }
            }
            ?: emptyList()
}
