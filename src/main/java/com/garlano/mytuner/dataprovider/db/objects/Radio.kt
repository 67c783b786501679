/*
 * Wraps a stored radio row as a playable item and gathers the queries that find radios by id,
 * country, state, genre, list, name or distance from a location. Each query builds a greenDAO
 * query or raw SQL, skips hidden radios in most cases, and wraps each row in a Radio. Identity is
 * the radio id alone, so sets and maps collapse one station found through several joins. The
 * nearest-radio search picks a query for the single or split longitude box, then loads each radio
 * from the rows of the returned cursor.
 */
package com.garlano.mytuner.dataprovider.db.objects

import android.database.Cursor
import android.net.Uri
import androidx.collection.LongSparseArray
import androidx.core.net.toUri
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao.Properties
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem
import de.greenrobot.dao.query.Join
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class Radio(
    private val dao: GDAORadio,
    private val subtitle: String? = null
) : Playable(), Playable2 {

    override val objectId: Long
        get() = dao.id.toLong()

    override val isOnDemand: Boolean
        get() = false

    /**
     * Points the image at the "/tvos_radios/" folder instead of "/radios/", and gives an empty
     * string when the radio has no logo.
     */
    override val imageURL: String
        get() = logoPath?.replace("/radios/", "/tvos_radios/").orEmpty()

    override val selectedEntityType: UserDataItem.EntityType
        get() = UserDataItem.EntityType.RADIO

    val countryId: Long
        get() = dao.countryId.toLong()

    /**
     * Prefixes the id, so radio 42 gives "Radio:42".
     */
    override val mediaID: String
        get() = "Radio:$id"

    val slug: String?
        get() = dao.regionalSlug

    val id: Long
        get() = dao.id.toLong()

    val logoPath: String?
        get() = dao.imageUrl

    val name: String
        get() = dao.name

    /**
     * A subtitle passed to the constructor wins; getClosest2 passes the matched city and frequency
     * here, and other callers fall back to the subtitle the row derives from the location.
     */
    override fun getSubTitle(location: Coordinates?): String {
        return if (subtitle.isNullOrEmpty()) dao.getSubtitle(location) else subtitle
    }

    val order: Long
        get() = dao.ord.toLong()

    override val streams: List<StreamQueue>
        get() {
            // Clears the row's cached stream relation so the list below is read again from the
            // database.
            dao.resetStreamList()
            return dao.streamList
                ?.takeIf { it.isNotEmpty() }
                ?.map {
                    // Appends each stream parameter to the stream URL as a query parameter. A null
                    // or empty stream list gives an empty list.
                    val builder = it.url.toUri().buildUpon()
                    for (entry in it.params) {
                        builder.appendQueryParameter(entry.key, entry.value)
                    }
                    val completeStringUrl = builder.build().toString()
                    val url = URLWrapper(completeStringUrl)
                    StreamQueue(it.id.toLong(), url)
                }
                ?.toList()
                ?: emptyList()
        }

    override val title: String
        get() = name

    /**
     * Only the exact status "UNAVAILABLE" counts.
     */
    val isUnavailable: Boolean
        get() = dao.status == "UNAVAILABLE"

    /**
     * Equality and hash both use the id alone, which lets getClosest2 drop repeat rows of one
     * radio through its set.
     */
    override fun equals(other: Any?): Boolean = other is Radio && (this.id == other.id)

    override fun hashCode(): Int {
        return id.hashCode()
    }

    companion object {
        fun countByCountry(session: DaoSession, countryId: Long): Long {
            // Distinct, because a radio must be counted once.
            return session.getGDAORadioDao().queryBuilder()
                .distinct()
                .where(Properties.Country.eq(countryId))
                .where(Properties.Hidden.eq(false))
                .count()
        }

        fun countByCountryAndGenre(session: DaoSession, countryId: Long, genreId: Long) : Long {
            val qb = session.getGDAORadioDao().queryBuilder()
                .distinct()
                .where(Properties.Country.notEq(countryId))
                .where(Properties.Hidden.eq(false))
                .orderAsc(Properties.Ord)
            qb
                .join(
                    Properties.Id,
                    GDAORadioGenre::class.java, GDAORadioGenreDao.Properties.Radio
                )
                .where(GDAORadioGenreDao.Properties.Genre.eq(genreId))
            return qb.count()
        }

        fun countByList(session: DaoSession, listId: Long): Long {
            val qb = session.getGDAORadioDao().queryBuilder()
                .where(Properties.Hidden.eq(false))
            qb
                .join(
                    Properties.Id,
                    GDAORadioListDetail::class.java, GDAORadioListDetailDao.Properties.Radio
                )
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(listId))
            return qb.count()
        }

        /**
         * Splits the ids into chunks of 100 so no IN clause gets more bound values than that; 250
         * ids run as 0..99, 100..199 and 200..249. Ids with no row are left out of the map, and
         * hidden radios are not filtered.
         */
        fun mapByIds(session: DaoSession, radioIds: List<Long>): HashMap<Long, Radio> {
            val map = hashMapOf<Long, Radio>()
            val batchSize = 100
            for (i in 0 until radioIds.size step batchSize) {
                val batch = radioIds.subList(i, min(i+batchSize, radioIds.size))
                val qb = session.getGDAORadioDao().queryBuilder()
                    .where(Properties.Id.`in`(batch))
                val list = qb.list()
                for (r in list) {
                    if (r != null) {
                        map[r.id.toLong()] = Radio(r)
                    }
                }
            }
            return map
        }

        /**
         * Ids with no stored radio are dropped, and an id given twice yields the same radio twice.
         */
        fun listByIds(session: DaoSession, radioIds: List<Long>) : List<Radio> {
            // Retrieve all radios and map them by id
            val map = mapByIds(session, radioIds)
            // Order them to respect the received order
            return radioIds
                .mapNotNullTo(ArrayList(map.size)) { id -> map[id] }
        }

        fun getListRadios(session: DaoSession, listId: Long, limit: Int): List<Radio> {
            // Get all list detail to map its order
            val detailMap = LongSparseArray<Long>()
            val listDetailCursor = session.getGDAORadioListDetailDao().queryBuilder()
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(listId))
                .listIterator()
            listDetailCursor.use {
                for (detail in it) {
                    // Maps each radio id to its rank in the list, used below as the sort key.
                    detailMap.put(detail.radio.toLong(), detail.rank)
                }
            }
            // Make the query for the radios
            val qb = session.getGDAORadioDao().queryBuilder()
            qb
                .join(
                    Properties.Id,
                    GDAORadioListDetail::class.java, GDAORadioListDetailDao.Properties.Radio
                )
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(listId))

            // A negative limit means no limit. The limit applies before hidden radios are dropped,
            // so fewer than limit radios can come back.
            if (limit >= 0) {
                qb.limit(limit)
            }
            // For each radio retrieved, get the order from the list detail map
            val radios = arrayListOf<Radio>()
            val cursor = qb.listIterator()
            cursor.use {
                for (r in it) {
                    // Overwrites the row's ord with the list rank so that order, and the sort
                    // below, follow the list rather than the global ranking.
                    r.ord = detailMap[r.id]
                    if (r.hidden == false) {
                        radios.add(Radio(r))
                    }
                }
            }
            // Order the radios
            Collections.sort(radios) { radio1, radio2 -> radio1.order.compareTo(radio2.order) }
            return radios.toList()
        }

        /**
         * Joins radio to radios_cities to city and keeps cities of the given state; distinct stops
         * a radio serving several cities of that state from appearing more than once. A limit of
         * -1 means no limit.
         */
        fun getByCity(session: DaoSession, stateId: Long, limit: Int): List<Radio> {
            val qb = session.getGDAORadioDao().queryBuilder()
                .distinct()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord)
            if (limit != -1) qb.limit(limit)
            qb
                .join(
                    qb.join(GDAORadioCity::class.java, GDAORadioCityDao.Properties.Radio) as Join<*, GDAORadio>,
                    GDAORadioCityDao.Properties.City, GDAOCity::class.java, GDAOCityDao.Properties.Id
                )
                .where(GDAOCityDao.Properties.State.eq(stateId))
            val listRadios = qb.list()
            return listRadios.mapNotNull { item -> item?.let { Radio(it) } }
        }

        fun getByCountryAndGenre(session: DaoSession, countryId: Long, genreId: Long?, otherCountryId: Long?) : List<Radio> {
            val qb = session.getGDAORadioDao().queryBuilder()
                .where(Properties.Country.notEq(countryId))
                .where(Properties.Hidden.eq(false))
                .orderAsc(Properties.Ord)

            if (otherCountryId != null) {
                qb.where(Properties.Country.eq(otherCountryId))
            }

            if (genreId != null) {
                qb
                    .join(
                        Properties.Id,
                        GDAORadioGenre::class.java, GDAORadioGenreDao.Properties.Radio
                    )
                    .where(GDAORadioGenreDao.Properties.Genre.eq(genreId))
            }
            val listRadios = qb.list()
            return listRadios.mapNotNull { item -> item?.let { Radio(it) } }
        }

        /**
         * Loads by primary key and returns null when no row has that id.
         */
        fun getById(session: DaoSession, id: Long): Radio? {
            return (session.getGDAORadioDao().load(id))?.let { Radio(it) }
        }

        fun getByRegionalSlug(session: DaoSession, regionalSlug: String): Radio? {
            val qb = session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Regional_slug.eq(regionalSlug))
                .limit(1)
            return (qb.unique())?.let { Radio(it) }
        }

        /**
         * Chooses the query by whether the 20 degree longitude box crosses the ±180 line:
         * longitude 170 gives a maximum of 190, so the split query runs, while longitude 10 stays
         * in the single box.
         */
        fun getClosest2(session: DaoSession, location: Coordinates, limit: Int): List<Radio>? {
            val longitude = location.longitude
            val longitudeMin = longitude - 20.0
            val longitudeMax = longitude + 20.0

            val cursor = (if (longitudeMin > -180.0 && longitudeMax < 180.0) {
                queryClosestNear(session, location, limit)
            } else {
                queryClosestWrapped(session, location, limit)
            }) ?: throw RuntimeException("getClosest() radio can't return null!")

            try {
                // One query with a single id parameter is compiled once and then run for each
                // cursor row with a new id.
                val qb = session.getGDAORadioDao().queryBuilder()
                    .where(Properties.Id.eq(0))
                val builder = qb.build()
                cursor.moveToFirst()
                // An insertion-ordered set keeps the distance order of the cursor; since equality
                // is by id, a radio found in several nearby cities keeps only its first, closest
                // row and that row's city text.
                val returnValue = mutableSetOf<Radio>()
                while (!cursor.isAfterLast) {
                    val radioId = cursor.getLong(0)
                    // Column 1 is the city name, followed by " - " and the frequency when one is
                    // set; it becomes the radio's subtitle.
                    val cityDescription = cursor.getString(1)
                    builder.setParameter(0, radioId)
                    val radio = builder.unique()
                    if (radio != null) {
                        returnValue += Radio(radio, cityDescription)
                    }
                    cursor.moveToNext()
                }
                return returnValue.toList()
            } finally {
                // The cursor is closed even when loading a radio throws.
                cursor.close()
            }
        }

        fun queryClosestNear(session: DaoSession, location: Coordinates, limit: Int): Cursor? {
            // Search box of about 20 degrees around the location
            val latitude = location.latitude
            val longitude = location.longitude
            // Latitude is clamped to ±90 and longitude to ±180, so the box shrinks near the poles
            // and edges instead of spilling over.
            val latitudeMax = min(latitude+20.0, 90.0)
            val latitudeMin = max(latitude - 20.0, -90.0)
            val longitudeMax = min(longitude+20.0, 180.0)
            val longitudeMin = max(longitude - 20.0, -180.0)
            /** Mercator adjustment that reflects the latitude stretch/condensing effect */
            val latWeight = cos(Math.toRadians(latitude)).pow(2.0)

            // Sorts by squared latitude distance plus squared longitude distance times cos² of the
            // latitude, then by r.ord. At latitude 60 the weight is 0.25, so 2 degrees of
            // longitude (4 × 0.25 = 1) rank the same as 1 degree of latitude. All arguments are
            // bound as strings.
            val cursor = session.database.rawQuery(
                """SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END
FROM radio r
INNER JOIN radios_cities rc ON rc.radio=r.id
INNER JOIN city c ON rc.city=c.id
WHERE NOT r.hidden
    AND c.latitude>?1
    AND c.latitude<?2
    AND c.longitude>?3
    AND c.longitude<?4
ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC
LIMIT ?8""",
                arrayOf("$latitudeMin", "$latitudeMax", "$longitudeMin", "$longitudeMax", "$latitude", "$longitude", "$latWeight", "$limit")
            )
            // The caller owns the cursor and must close it.
            return cursor
        }

        /** Variant for a longitude range that crosses the 180 degree line: the range is
         * split into two ranges, one on each side
         */
        fun queryClosestWrapped(session: DaoSession, location: Coordinates, limit: Int): Cursor? {
            // Search box of about 20 degrees around the location
            val latitude = location.latitude
            val longitude = location.longitude
            val latitudeMax = min(latitude+20.0, 90.0)
            val latitudeMin = max(latitude - 20.0, -90.0)
            var wrappedLongitudeMax1: Double
            var wrappedLongitudeMax2: Double
            var wrappedLongitudeMin1: Double
            var wrappedLongitudeMin2: Double

            val longitudeMin = longitude - 20.0
            val longitudeMax = longitude + 20.0
            // Past +180: longitude 170 gives box 150..190, split into 150..180 and -180..-170.
            if (longitudeMax > 180.0) {
                wrappedLongitudeMax1 = 180.0
                wrappedLongitudeMin1 = longitudeMin
                wrappedLongitudeMax2 = longitudeMax - 360.0
                wrappedLongitudeMin2 = -180.0
            } else if (longitudeMin < -180.0) {
                wrappedLongitudeMax1 = 180.0
                wrappedLongitudeMin1 = longitudeMin + 360.0
                wrappedLongitudeMax2 = longitudeMax
                wrappedLongitudeMin2 = -180.0
            } else {
                wrappedLongitudeMax1 = longitudeMax
                wrappedLongitudeMin1 = longitudeMin
                wrappedLongitudeMax2 = longitudeMax
                wrappedLongitudeMin2 = longitudeMin
            }

            /** Mercator adjustment that reflects the latitude stretch/condensing effect */
            val latWeight = cos(Math.toRadians(latitude)).pow(2.0)

            // Same ranking as queryClosestNear, but the longitude test is an inclusive BETWEEN on
            // either of the two ranges.
            val cursor = session.database.rawQuery(
                """SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END
FROM radio r
INNER JOIN radios_cities rc ON rc.radio=r.id
INNER JOIN city c ON rc.city=c.id
WHERE NOT r.hidden
    AND c.latitude>?1
    AND c.latitude<?2
    AND (c.longitude BETWEEN ?3 AND ?4 OR c.longitude BETWEEN ?5 AND ?6) 
ORDER BY (ABS(?7 - c.latitude) * ABS(?7 - c.latitude)) + (ABS(?8 - c.longitude) * ABS(?8 - c.longitude)) * ?9 ASC, r.ord ASC
LIMIT ?10""",
                arrayOf("$latitudeMin", "$latitudeMax", "$wrappedLongitudeMin2", "$wrappedLongitudeMax2", "$wrappedLongitudeMin1", "$wrappedLongitudeMax1", "$latitude", "$longitude", "$latWeight", "$limit")
            )
            return cursor
        }

        /**
         * First reads the genre ids of the given radio, then returns other visible radios of the
         * country that share any of those genres, best ord first.
         */
        fun getByGenres(session: DaoSession, radioId: Long, countryId: Long, limit: Int): List<Radio> {
            val listGenreIr = session.getGDAORadioGenreDao().queryBuilder()
                .where(GDAORadioGenreDao.Properties.Radio.eq(radioId))
                .list()
                .map { item -> item.genre }
            val qb = session.getGDAORadioDao().queryBuilder()
                .distinct()
                .where(Properties.Hidden.eq(false),
                    Properties.Id.notEq(radioId),
                    Properties.Country.eq(countryId))
                .orderAsc(Properties.Ord).limit(limit)
            qb
                .join(
                    Properties.Id,
                    GDAORadioGenre::class.java, GDAORadioGenreDao.Properties.Radio
                )
                .where(GDAORadioGenreDao.Properties.Genre.`in`(listGenreIr))
            val listRadios = qb.list()
            return listRadios.mapNotNull { item -> item?.let { Radio(it) } }
        }

        /**
         * Visible radios with the lowest ord first, up to limit.
         */
        fun getTop(session: DaoSession, limit: Int): List<Radio> {
            val qb = session.getGDAORadioDao().queryBuilder()
                .where(Properties.Hidden.eq(false))
                .orderAsc(Properties.Ord)
                .limit(limit)
            val listRadios = qb.list()
            return listRadios.mapNotNull { item -> item?.let { Radio(it) } }
        }

        fun getByCountry(session: DaoSession, countryId: Long, limit: Int): List<Radio> {
            val qb = session.getGDAORadioDao().queryBuilder()
                .where(Properties.Country.eq(countryId))
                .where(Properties.Hidden.eq(false))
                .orderAsc(Properties.Ord)
            // A limit of -1 means all matching radios.
            if (limit != -1) {
                qb.limit(limit)
            }
            val listRadios = qb.list()
            return listRadios.mapNotNull { item -> item?.let { Radio(it) } }
        }

        /**
         * When the country is split into states and the nearest known country to the location is
         * this one, radios of the nearest state are returned; in all other cases, including a null
         * location or an unknown country, the country-wide list is used.
         */
        fun getNearby(session: DaoSession, countryId: Long, location: Coordinates?, limit: Int): List<Radio> {
            val countryVO = Country.findById(session, countryId)
            if (countryVO != null && countryVO.isUseStates && location != null) {
                val nearestCountry = NearestCountry.findNearest(session, location)
                if (nearestCountry != null && nearestCountry.countryId == countryId) {
                    return getByCity(session, nearestCountry.stateId, limit)
                }
            }
            return getByCountry(session, countryId, limit)
        }

        fun getByCountryOrdered(session: DaoSession, countryId: Long, limit: Int): List<Radio> {
            val qb = session.getGDAORadioDao().queryBuilder()
                .where(Properties.Country.notEq(countryId))
                .where(Properties.Hidden.eq(false))
                .orderAsc(Properties.Ord)
            if (limit != -1) {
                qb.limit(limit)
            }
            val listRadios = qb.list()
            return listRadios.mapNotNull { item -> item?.let { Radio(it) } }
        }

        fun searchFirst(daoSession: DaoSession?, query: String, country: Country): Radio? {
            // A null session gives null.
            val session = daoSession ?: return null
            val qb = session.getGDAORadioDao().queryBuilder()
                .orderAsc(Properties.Ord)
                .limit(1)
            // Splits on runs of whitespace and drops trailing empty pieces; a leading space still
            // leaves an empty first word, whose pattern "%%" matches every name.
            for (word in query.split(Regex("\\s+")).dropLastWhile(String::isEmpty).toTypedArray()) {
                val safeWord = word.replace("'", "")
                // Each call adds ANDed conditions, so "jazz fm" needs the name to contain both
                // "jazz" and "fm"; apostrophes are removed from each word and the format wraps it
                // in % wildcards.
                qb.where(Properties.Country.eq(country.id2), Properties.Name.like(String.format("%%%s%%", safeWord)))
            }
            // Hidden radios are not excluded here; the match with the lowest ord is returned, or
            // null when none match.
            return qb.list().mapNotNull { item -> item?.let { Radio(it) } }
                .firstOrNull()
        }
    }
}
