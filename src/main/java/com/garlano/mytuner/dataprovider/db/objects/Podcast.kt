/*
 * Models a podcast stored in the local greenDAO database and offers it to the app through DbItem
 * and Playable2. The Queries companion is the only link between objects and rows. load wraps a
 * GDAOPodcast through the private constructor, save turns the object back into a row with
 * convertToDb, and delete removes a row by id. The interface properties are computed from the
 * constructor values.
 */
package com.garlano.mytuner.dataprovider.db.objects

import androidx.annotation.Keep
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcast
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import java.io.Serializable
import java.util.Locale

/**
 * Serializable: the directions to the podcast's detail carry it in their arguments.
 */
@Keep
class Podcast(
        val id: Long,
        val name: String,
        val description: String?,
        artistName: String,
        val artworkUrl: String) : DbItem, Playable2, Serializable {

    val artist: String = artistName

    override val objectId: Long
        get() = id

    override val title: String
        get() = name

    // Artwork URLs carry a size token such as "100x100b"; request a 400px image instead
    override val imageURL: String
        get() = Regex("\\d+x\\d+b").replace(artworkUrl, String.format(Locale.US, "%1\$dx%1\$db", 400))

    override val selectedEntityType: UserDataItem.EntityType
        get() = UserDataItem.EntityType.PODCAST

    /**
     * For example, an id of 42 gives "Podcast:42".
     */
    override val mediaID: String
        get() = "Podcast:" + objectId.toString()

    /**
     * A null image_url in the row becomes an empty artworkUrl, so the non-null field always holds
     * a string.
     */
    private constructor(dbPodcast: GDAOPodcast) : this(
            id = dbPodcast.id,
            name = dbPodcast.name,
            description = dbPodcast.description,
            artistName = dbPodcast.artist,
            artworkUrl = dbPodcast.image_url ?: ""
    )

    private fun convertToDb() = GDAOPodcast(id, name, artist, description, artworkUrl)

    companion object Queries {
        fun delete(session: DaoSession, id: Long) {
            session.getGDAOPodcastDao().deleteByKey(id)
        }

        fun load(session: DaoSession, id: Long): Podcast? {
            // Returns null when no row has this id.
            return session.getGDAOPodcastDao().load(id)?.let { Podcast(it) }
        }

        // A null podcast is ignored, and insertOrReplace overwrites any row that has the same id.
        fun save(session: DaoSession, podcast: Podcast?) {
            podcast?.let { session.getGDAOPodcastDao().insertOrReplace(it.convertToDb()) }
        }
    }

    override fun getSubTitle(location: Coordinates?): String {
        return artist
    }

    /**
     * The hash is taken from id alone.
     */
    override fun hashCode() = id.hashCode()
}
