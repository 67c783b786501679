/*
 * Wraps one greenDAO radio row as a playable, user-selectable item and offers static finders that
 * build greenDAO queries or raw SQL on the given DaoSession, then pass the rows through
 * convertList. Every finder except get drops hidden radios. Most of them sort by the ord column.
 * The join queries for city, genre, state and related radios use distinct so that a radio linked
 * more than once comes back once. getClosest is the one path that reads a raw cursor and fills the
 * custom subtitle, which getSubTitle then prefers over the row's own. Accessors and setters read
 * and write straight through to the wrapped row, and getUrls reloads its streams on each call.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;
import android.database.Cursor;

import androidx.collection.LongSparseArray;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadio;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenre;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;
import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;
import com.garlano.mytuner.dataprovider.helpers.StringHelpers;

import de.greenrobot.dao.query.CloseableListIterator;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class Radio extends Playable implements UserSelectable {

    /**
     * Backing row for every accessor and setter; setters change this entity object in place, so
     * any other holder of the same object sees the change.
     */
    private final GDAORadio mDbRadio;
    /**
     * Set only by getClosest, to the city name plus frequency; it is null for every other finder,
     * and getSubTitle then falls back to the row.
     */
    private final String mCustomSubtitle;

    private Radio(GDAORadio radio) {
        this(radio, null);
    }

    private Radio(GDAORadio dbRadio, String customSubtitle) {
        super();
        mDbRadio = dbRadio;
        mCustomSubtitle = customSubtitle;
    }

    /**
     * Returns null for a null input, otherwise a new list in the same order with null rows
     * skipped, so the result may be shorter than the input.
     */
    public static List<Radio> convertList(List<GDAORadio> oldRadios) {
        if (oldRadios == null) {
            return null;
        }

        List<Radio> newRadios = new ArrayList<>();

        for (GDAORadio oldRadio : oldRadios) {
            if (oldRadio != null) {
                newRadios.add(new Radio(oldRadio));
            }
        }

        return newRadios;

    }

    /**
     * Looks up by row id with no hidden filter, so a hidden radio is still returned; null when no
     * row matches.
     */
    public static Radio get(DaoSession session, long radioId) {
        GDAORadio oldRadio = session.getGDAORadioDao().loadByRowId(radioId);
        return oldRadio != null ? new Radio(oldRadio) : null;
    }

    /**
     * All visible radios sorted by ord ascending, with no limit.
     */
    public static List<Radio> getAll(DaoSession session) {
        return convertList(session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord)
                .build().list());
    }

    public static List<Radio> getAllForCity(DaoSession session, long cityId) {
        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder();
        queryBuilder.distinct();
        queryBuilder.where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        // Joins radios_cities on its radio column and keeps rows for this city; distinct collapses
        // the repeated rows the join gives a radio with more than one link to that city.
        queryBuilder.join(GDAORadioCity.class, GDAORadioCityDao.Properties.Radio)
                .where(GDAORadioCityDao.Properties.City.eq(cityId));
        return convertList(queryBuilder.build().list());
    }

    public static List<Radio> getAllForCountry(DaoSession session, long countryId) {
        return convertList(session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.eq(countryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord)
                .build().list());
    }

    public static List<Radio> getAllForGenre(DaoSession session, long genreId) {
        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder();
        queryBuilder.distinct();
        queryBuilder.where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        // Joins the radio-genre link table on radio id, so only radios tagged with genreId remain;
        // distinct collapses duplicate join rows.
        queryBuilder.join(GDAORadioDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.eq(genreId));
        return convertList(queryBuilder.build().list());
    }

    public static List<Radio> getAllForGenreInCountry(DaoSession session, long countryId, long genreId) {
        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder();
        queryBuilder.distinct();
        // Same genre join as getAllForGenre plus a country filter on the radio row; both
        // conditions must hold.
        queryBuilder.where(GDAORadioDao.Properties.Country.eq(countryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        queryBuilder.join(GDAORadioDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.eq(genreId));
        return convertList(queryBuilder.build().list());
    }

    /**
     * Runs two queries over the list's detail rows: the first maps radio id to rank, and the
     * second loads the joined radios, copies each rank into the radio's ord and skips hidden
     * radios in Java. No ORDER BY is set, so rows follow the database's own order, and the list
     * rank is reachable through getRank.
     */
    public static List<Radio> getAllForRadioList(DaoSession session, long radioListId) {

        // First, get list of radios IDs with their ranks
        LongSparseArray<Long> radioRanks = new LongSparseArray<>();
        CloseableListIterator<GDAORadioListDetail> iterator = session.getGDAORadioListDetailDao().queryBuilder()
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId))
                .build()
                .listIterator();

        while (iterator.hasNext()) {
            GDAORadioListDetail radioDetail = iterator.next();
            // If a radio appears twice in the list, it keeps the rank of the last detail row read,
            // because put overwrites the earlier entry.
            radioRanks.put(radioDetail.getRadio(), radioDetail.getRank());
        }

        // Second, get the list of radios items
        Radio currentRadio;
        ArrayList<Radio> geoRadios = new ArrayList<>();
        QueryBuilder<GDAORadio> queryBuilder = session.getGDAORadioDao().queryBuilder();

        queryBuilder.join(GDAORadioDao.Properties.Id, GDAORadioListDetail.class, GDAORadioListDetailDao.Properties.Radio)
                .where(GDAORadioListDetailDao.Properties.Radio_list.eq(radioListId));
        CloseableListIterator<GDAORadio> iteratorRadio = queryBuilder.build().listIterator();


        while (iteratorRadio.hasNext()) {
            GDAORadio radio = iteratorRadio.next();
            // Overwrites ord on the loaded entity itself, so getOrd and getRank then return the
            // rank within this list rather than the global order.
            radio.setOrd(radioRanks.get(radio.getId(), null));
            // Hidden radios are dropped here in Java because this query has no hidden condition.
            if (radio.getHidden().equals(false)) {
                currentRadio = new Radio(radio);
                geoRadios.add(currentRadio);
            }
        }

        return geoRadios;
    }

    public static List<Radio> getAllForState(DaoSession session, long stateId) {
        // A limit of -1 means no LIMIT clause.
        return getAllForState(session, stateId, -1);
    }

    public static List<Radio> getAllForState(DaoSession session, long stateId, int limit) {
        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder();
        queryBuilder.distinct();
        queryBuilder.where(GDAORadioDao.Properties.Hidden.eq(false))
                    .orderAsc(GDAORadioDao.Properties.Ord);
        // -1 is the no-limit sentinel; any other value, including 0, is passed to limit as is.
        if (limit != -1) {
            queryBuilder.limit(limit);
        }
        // Nested join: the inner join links radios to radios_cities, and the outer join goes from
        // that link's city column to the city table, where the state filter applies. distinct
        // keeps a radio with several cities in the state once.
        queryBuilder.join(
                queryBuilder.join(GDAORadioCity.class, GDAORadioCityDao.Properties.Radio),
                GDAORadioCityDao.Properties.City,
                GDAOCity.class,
                GDAOCityDao.Properties.Id
                    )
                    .where(GDAOCityDao.Properties.State.eq(stateId));
        return convertList(queryBuilder.build().list());
    }

    //SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END
    //FROM radio r
    //INNER JOIN radios_cities rc ON rc.radio=r.id
    //INNER JOIN city c ON rc.city=c.id
    //WHERE NOT r.hidden
    //    AND c.latitude>:nearLatMin
    //    AND c.latitude<:nearLatMax
    //    AND c.longitude>:nearLonMin
    //    AND c.longitude<:nearLonMax
    //ORDER BY (ABS(:lat-c.latitude) * ABS(:lat-c.latitude)) + (ABS(:lon-c.longitude) * ABS(:lon-c.longitude)) * :coslatpow2 ASC, r.ord ASC
    public static List<Radio> getClosest(DaoSession session, double latitude, double longitude, int limit) {
        // ?5 and ?6 are each used twice with one bound value. The ORDER BY is a squared flat-plane
        // distance: the latitude gap squared plus the longitude gap squared times cos² of the
        // latitude, so east–west degrees count less away from the equator. Ties fall back to
        // r.ord.
        final String querySQL =
                "SELECT r.id, c.name || CASE WHEN rc.frequency!='' THEN ' - ' || rc.frequency ELSE '' END\n" +
                "FROM radio r\n" +
                "INNER JOIN radios_cities rc ON rc.radio=r.id\n" +
                "INNER JOIN city c ON rc.city=c.id\n" +
                "WHERE NOT r.hidden\n" +
                "    AND c.latitude>?1\n" +
                "    AND c.latitude<?2\n" +
                "    AND c.longitude>?3\n" +
                "    AND c.longitude<?4\n" +
                "ORDER BY (ABS(?5-c.latitude) * ABS(?5-c.latitude)) + (ABS(?6-c.longitude) * ABS(?6-c.longitude)) * ?7 ASC, r.ord ASC\n" +
                "LIMIT ?8";

        // The bounding box extends 20 degrees each way, and latitude is clamped: latitude 80 gives
        // a max of 90 and a min of 60.
        double nearLatMax = (latitude + 20d > 90d) ? 90d : latitude + 20d;
        double nearLatMin = (latitude - 20d < -90d) ? -90d : latitude - 20d;
        // A longitude bound beyond ±180 is shifted by 360 degrees back into range instead of being
        // clamped.
        double nearLonMax = (longitude + 20d > 180d) ? longitude + 20d - 360d : longitude + 20d;
        double nearLonMin = (longitude - 20d < -180d) ? longitude - 20d + 360d : longitude - 20d;
        // Example: at latitude 60 the cosine is 0.5 and coslatpow2 is 0.25, so a one-degree
        // longitude gap adds 0.25 to the score where a one-degree latitude gap adds 1.
        double coslatpow2 = Math.pow(Math.cos(Math.toRadians(latitude)), 2);

        // The order must match ?1 to ?8: the box bounds first, then the point, the cosine factor
        // and the row limit.
        String params[] = {
                String.valueOf(nearLatMin),
                String.valueOf(nearLatMax),
                String.valueOf(nearLonMin),
                String.valueOf(nearLonMax),
                String.valueOf(latitude),
                String.valueOf(longitude),
                String.valueOf(coslatpow2),
                String.valueOf(limit)
        };

        Cursor cursor = session.getDatabase().rawQuery(querySQL, params);
        // Built once with a placeholder id of 0 and re-bound for each cursor row through
        // setParameter, instead of building a new query per radio.
        Query dbRadioQuery = session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Id.eq(0))
                .build();

        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // never runs.
        cursor.moveToFirst();
        // A radio broadcasting in several nearby cities yields several rows. This set matches by
        // radio id through equals and hashCode, so it keeps only the first, nearest row, in
        // distance order. Because LIMIT counts rows, fewer than limit radios can come back.
        Set<Radio> radios = new LinkedHashSet<>();

        while (!cursor.isAfterLast()) {
            Long radioId = cursor.getLong(0);
            // Column 1 holds the city name, with ' - ' and the frequency appended when the
            // frequency is non-empty; it becomes the custom subtitle.
            String frequency = cursor.getString(1);

            dbRadioQuery.setParameter(0, radioId);
            GDAORadio dbRadio = (GDAORadio) dbRadioQuery.unique();
            if (dbRadio != null) {
                radios.add(new Radio(dbRadio, frequency));
            }

            cursor.moveToNext();
        }

        cursor.close();
        return new ArrayList<>(radios);
    }

    /**
     * Collects the genres of radioId, then returns other visible radios in countryId tagged with
     * any of those genres, in ord order and at most limit of them. distinct turns a radio sharing
     * several genres into one row.
     */
    public static List<Radio> getRelated(DaoSession session, long radioId, long countryId, int limit) {
        List<GDAORadioGenre> radioGenres;
        ArrayList<Long> genreIds = new ArrayList<>();

        radioGenres = session.getGDAORadioGenreDao().queryBuilder()
                .where(GDAORadioGenreDao.Properties.Radio.eq(radioId))
                .build()
                .list();

        for (GDAORadioGenre radioGenre : radioGenres) {
            genreIds.add(radioGenre.getGenre());
        }

        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder();
        queryBuilder.distinct();
        queryBuilder.where(GDAORadioDao.Properties.Hidden.eq(false),
                GDAORadioDao.Properties.Id.notEq(radioId),
                GDAORadioDao.Properties.Country.eq(countryId))
                .orderAsc(GDAORadioDao.Properties.Ord)
                .limit(limit);
        queryBuilder.join(GDAORadioDao.Properties.Id, GDAORadioGenre.class, GDAORadioGenreDao.Properties.Radio)
                .where(GDAORadioGenreDao.Properties.Genre.in(genreIds.toArray()));
        return convertList(queryBuilder.build().list());
    }

    public static List<Radio> getTop(DaoSession session, int limit) {
        // The limit is always applied here, with no -1 sentinel as in getTopForCountry.
        return convertList(session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord)
                .limit(limit)
                .build().list());
    }

    public static List<Radio> getTopForCountry(DaoSession session, long countryId, int limit) {
        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder()
                .where(GDAORadioDao.Properties.Country.eq(countryId))
                .where(GDAORadioDao.Properties.Hidden.eq(false))
                .orderAsc(GDAORadioDao.Properties.Ord);
        // -1 skips the LIMIT clause.
        if (limit != -1) {
            queryBuilder.limit(limit);
        }
        return convertList(queryBuilder.build().list());
    }

    public static List<Radio> getTopForNearestState(DaoSession session, long countryId, Double latitude, Double longitude) {
        return getTopForNearestState(session, countryId, latitude, longitude, -1);
    }

    /**
     * Uses the nearest city's state only when the country is flagged to use states, both
     * coordinates are given and that city lies in the same country; otherwise it returns the
     * country's top radios. A limit of -1 means unlimited on either path.
     */
    public static List<Radio> getTopForNearestState(DaoSession session, long countryId, Double latitude, Double longitude, int limit) {
        Country country = Country.getById(session, countryId);
        if (country != null && country.getUseStates()
                && latitude != null && longitude != null) {
            City nearestCity = City.getClosest(session, latitude, longitude);
            if (nearestCity != null && nearestCity.getCountry() == countryId) {
                return getAllForState(session, nearestCity.getState(), limit);
            }
        }
        // Fall back to the country's top radios
        return getTopForCountry(session, countryId, limit);
    }

    public static List<Radio> searchForString(DaoSession session, String query) {
        // Country 0 turns off the country-first ordering.
        return searchForString(session, query, 0);
    }

    /**
     * Returns null for a null or empty query. Each whitespace-separated word adds its own
     * condition and all of them must hold. Each word must occur anywhere in the name, either as
     * typed or after StringHelpers.removeAccents. Example: 'rock fm' gives (name LIKE '%rock%' OR
     * ...) AND (name LIKE '%fm%' OR ...).
     */
    public static List<Radio> searchForString(DaoSession session, String query, long country) {
        if (query == null || query.isEmpty()) {
            return null;
        }
        String[] queries = query.split("\\s+");
        QueryBuilder queryBuilder = session.getGDAORadioDao().queryBuilder();
        queryBuilder.where(GDAORadioDao.Properties.Hidden.eq(false));
        if (country > 0) {
            // When country > 0, radios of that country sort first, then by ord; T is the alias
            // greenDAO gives the main table in its generated SQL.
            queryBuilder.orderRaw(String.format(Locale.US, "CASE WHEN T.country=%d THEN 1 ELSE 0 END DESC", country));
        }
        queryBuilder.orderAsc(GDAORadioDao.Properties.Ord);
        for (String q : queries) {
            // Single quotes are stripped from each word before it is wrapped in % wildcards.
            q = q.replaceAll("'", "");
            String escapedQuery = String.format("%%%s%%", q);
            String strWhere = String.format("%%%s%%", StringHelpers.removeAccents(q));
            WhereCondition cond1 = GDAORadioDao.Properties.Name.like(escapedQuery);
            WhereCondition cond2 = GDAORadioDao.Properties.Name.like(strWhere);
            StringBuilder builder = new StringBuilder("(");
            List<Object> values = new ArrayList<>();
            // whereCollector writes each LIKE as SQL text with a ? placeholder and collects its
            // bound value, so the two can be joined with OR inside one raw StringCondition;
            // separate where calls would AND them.
            queryBuilder.whereCollector.addCondition(builder, values, cond1);
            builder.append(" OR ");
            queryBuilder.whereCollector.addCondition(builder, values, cond2);
            builder.append(')');
            queryBuilder.where(new WhereCondition.StringCondition(builder.toString(), values.toArray()));
        }
        return convertList(queryBuilder.build().list());
    }

    // =============================================================================================
    // Overridden - Object
    // =============================================================================================

    @Override
    public boolean equals(Object o) {
        // Identity is the database id alone, so two wrappers of the same row are equal whatever
        // their subtitle; hashCode matches this, and getClosest's set depends on it.
        return o instanceof Radio
                && getId() == ((Radio) o).getId();
    }

    @Override
    public int hashCode() {
        return Long.valueOf(getId()).hashCode();
    }

    // =============================================================================================
    // Overridden - EntityItem/NavigationEntityItem
    // =============================================================================================

    @Override
    public CharSequence getTitle(Context context) {
        return mDbRadio.getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        // An empty custom subtitle counts as absent and falls through to the row's own subtitle.
        if (mCustomSubtitle != null && !mCustomSubtitle.isEmpty()) {
            return mCustomSubtitle;
        } else if (mDbRadio != null) {
            return mDbRadio.getSubtitle(context);
        } else {
            return "";
        }
    }

    @Override
    public String getSearchString() {
        return mDbRadio.getName();
    }

    @Override
    public String getImageURL(boolean isTvOS) {
        String imageURL = getImageUrl();
        if (imageURL != null) {
            // For tvOS every '/radios/' in the URL becomes '/tvos_radios/'; a null URL stays null.
            return (isTvOS ? imageURL.replace("/radios/", "/tvos_radios/") : imageURL);
        } else {
            return null;
        }
    }

    @Override
    public String getImageURL(boolean isTvOS, int size) {
        // size is ignored, and the same URL is returned for any size.
        return getImageURL(isTvOS);
    }

    @Override
    public long getRank() {
        // After getAllForRadioList this is the rank within that list, because that finder
        // overwrites ord.
        return getOrd();
    }

    // =============================================================================================
    // Overridden - UserSelectable
    // =============================================================================================

    @Override
    public int getSelectedEntityType() {
        return 0;
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    // =============================================================================================
    // Overridden - Playable
    // =============================================================================================

    @Override
    public List<StreamWrapper> getUrls() {
        // Resetting greenDAO's cached to-many list makes the next getter reload the streams from
        // the database, so each call sees the current rows.
        mDbRadio.resetGDAOStreamList();
        List<GDAOStream> oldStreams = mDbRadio.getGDAOStreamList();
        List<StreamWrapper> newStreams = new ArrayList<>();
        if (oldStreams != null) {
            for (GDAOStream oldStream : oldStreams) {
                // Each stream record yields its URL string through its own method, and the wrapper
                // keeps the stream's id alongside that URL.
                String url = oldStream.deObfuscate();
                URLWrapper urlWrapper = new URLWrapper(url);
                StreamWrapper streamWrapper = new StreamWrapper(oldStream.getId(), urlWrapper);
                newStreams.add(streamWrapper);
            }
        }
        return newStreams;
    }

    @Override
    public Music getMusic() {
        return null;
    }

    @Override
    public boolean isPausable() {
        // A radio cannot be paused.
        return false;
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        // There is no local file, so the descriptor is null and getFileDescriptorOffset and
        // getFileDescriptorLength both return -1.
        return null;
    }

    @Override
    public long getFileDescriptorOffset() {
        return -1;
    }

    @Override
    public long getFileDescriptorLength() {
        return -1;
    }

    @Override
    public int getPlayerTypeFlags() {
        return 0;
    }

    // =============================================================================================
    // Accessors
    // =============================================================================================

    public long getId() {
        return mDbRadio.getId();
    }

    public long getCountry() {
        return mDbRadio.getCountry();
    }

    public String getName() {
        return mDbRadio.getName();
    }

    public String getImageUrl() {
        return mDbRadio.getImage_url();
    }

    public String getGeolocationCodes() {
        return mDbRadio.getGeolocation_codes();
    }

    public long getOrd() {
        return mDbRadio.getOrd();
    }

    public boolean getHidden() {
        return mDbRadio.getHidden();
    }

    public boolean getHasMetadata() {
        return mDbRadio.getHas_metadata();
    }

    public boolean getIgnoreMetadata() {
        return mDbRadio.getIgnore_metadata();
    }

    public boolean isStatusUnavailable() {
        // True only for the exact uppercase status string.
        return mDbRadio.getStatus().equals("UNAVAILABLE");
    }

    public void setId(long id) {
        mDbRadio.setId(id);
    }

    public void setCountry(Long country) {
        mDbRadio.setCountry(country);
    }

    public void setName(String name) {
        mDbRadio.setName(name);
    }

    public void setImageUrl(String image_url) {
        mDbRadio.setImage_url(image_url);
    }

    public void setOrd(Long ord) {
        mDbRadio.setOrd(ord);
    }

    public void setHidden(Boolean hidden) {
        mDbRadio.setHidden(hidden);
    }

    public void setHasMetadata(Boolean has_metadata) {
        mDbRadio.setHas_metadata(has_metadata);
    }
}
