/*
 * Represents a radio row and lazily resolves its related data through an attached DaoSession. It
 * loads its country through the country key, its streams through the stream DAO, and a
 * location-based subtitle through a raw SQL query over radios_cities and city. setDaoSession must
 * be called before getCountry or getStreamList, or assertAttached throws; getSubtitle instead
 * skips its query when there is no session. Country and stream results are cached in fields, with
 * each write done under a lock on the entity, and a found subtitle is cached in mSubtitle.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;

import com.garlano.mytuner.dataprovider.db.objects.Coordinates;

import java.io.Serializable;
import java.util.List;

import de.greenrobot.dao.DaoException;

public class GDAORadio implements Serializable {

    /**
     * Used to resolve relations
     */
    public transient DaoSession daoSession;
    
    /**
     * Non-null exactly when a session is set. assertAttached uses it as the attached check, while
     * the lookups themselves go through daoSession.
     */
    public transient GDAORadioDao dao;
    
    private Long id;
    private Long ord;
    private String name;
    private String image_url;
    private Boolean hidden;
    private Boolean has_metadata;
    private Boolean ignore_metadata;
    private String geolocation_codes;
    private String regional_slug;
    private String status;
    private Long country;

    /** Not-persistent field used as cache for storing the subtitle */
    private String mSubtitle;

    /** to-one relationship, resolved on first access */
    private GDAOCountry countryObject;
    /**
     * The key that the cached countryObject was loaded for. getCountry reloads whenever this
     * differs from the current country field, which includes the first call, when this is still
     * null.
     */
    public transient Long resolvedCountryKey;

    /** to-many relationship, resolved on first access (and after reset) */
    private List<GDAOStream> gDAOStreamList;


    public GDAORadio(Long id, Long ord, String name, String image_url, Boolean hidden, Boolean has_metadata, Boolean ignore_metadata, String geolocation_codes, String regional_slug, String status, Long country) {
        this.id = id;
        this.ord = ord;
        this.name = name;
        this.image_url = image_url;
        this.hidden = hidden;
        this.has_metadata = has_metadata;
        this.ignore_metadata = ignore_metadata;
        this.geolocation_codes = geolocation_codes;
        this.regional_slug = regional_slug;
        this.status = status;
        this.country = country;
    }

    /**
     * Passing null detaches the entity: dao becomes null and any later relation lookup throws.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        dao = daoSession != null ? daoSession.getGDAORadioDao() : null;
    }
    
    public final void assertAttached(){
        if (this.dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

    public Long getCountryId(){
        return this.country;
    }

    /** To-one relationship, resolved on first access. */
    public GDAOCountry getCountry() {
        // The key is read once, so the comparison, the load and the key recorded afterwards all
        // use the same value.
        Long __key = this.country;
        // If country is null, this check passes on every call, because the stored key stays null,
        // so the load is repeated each time.
        if (resolvedCountryKey == null || !resolvedCountryKey.equals(__key)) {
            assertAttached();
            GDAOCountryDao targetDao = daoSession.getGDAOCountryDao();
            GDAOCountry countryObjectNew = targetDao.load(__key);
            // The load runs outside the lock. Only the paired write of object and key is
            // synchronized, so those two writes happen together.
            synchronized (this) {
                countryObject = countryObjectNew;
            	resolvedCountryKey = __key;
            }
        }
        return countryObject;
    }

    /* Returns subtitle related to current position */
    public String getSubtitle(Coordinates pCoord) {
        // The query runs only when nothing is cached yet, a session exists and a position is
        // given; otherwise control goes straight to the country fallback.
        if(this.mSubtitle == null && this.daoSession != null && pCoord != null) {
            double lat = pCoord.getLatitude();
            double lon = pCoord.getLongitude();
            // The squared cosine of the latitude scales the longitude difference, because a degree
            // of longitude shrinks toward the poles. For example, at latitude 60 the factor is
            // 0.25, so a 2-degree longitude gap weighs the same as a 1-degree latitude gap.
            double cosLat2 = Math.pow(Math.cos(Math.toRadians(lat)), 2);
            // Values for placeholders ?1 to ?4. In the ORDER BY, ?2 and ?3 are each used twice.
            String[] params = {Long.toString(this.id), String.valueOf(lat), String.valueOf(lon), String.valueOf(cosLat2)};
            // Builds "city - frequency" for the nearest linked city, measured by squared,
            // longitude-weighted distance. It drops the city name when the city id is 0 and drops
            // the dash part when the frequency is empty. LIMIT 1 keeps only the closest row.
            String sql = "SELECT CASE WHEN c.id != 0 THEN c.name ELSE '' END || CASE WHEN rc.frequency != '' THEN ' - ' || rc.frequency ELSE '' END\n" +
                    "FROM radios_cities rc INNER JOIN city c ON c.id = rc.city\n" +
                    "WHERE rc.radio = ?1 \n" +
                    "ORDER BY (ABS(?2-c.latitude) * ABS(?2-c.latitude)) + (ABS(?3-c.longitude) * ABS(?3-c.longitude)) * ?4 ASC\n" +
                    "LIMIT 1";
            Cursor lCursor = this.daoSession.getDatabase().rawQuery(sql, params);
            if (lCursor != null) {
                if (lCursor.moveToFirst()) {
                    // Only the first column is read; if no row matches, mSubtitle stays null.
                    mSubtitle = lCursor.getString(0);
                }
                lCursor.close();
            }
        }

        // An empty string also counts as not found, so a row whose city id is 0 and whose
        // frequency is empty falls back to the country.
        if(this.mSubtitle == null || this.mSubtitle.isEmpty()) {
            // Can't find closest city, fall back to country
            GDAOCountry lCountry = getCountry();
            // Whatever is stored here is what later calls return. If it is non-empty, those calls
            // skip both the query and this fallback, even for a different position. getCountry
            // needs an attached session and throws without one.
            mSubtitle = lCountry != null ? lCountry.getName() : "";
        }

        return this.mSubtitle;
    }
    
    /** to-many relationship, resolved on first access (and after reset) */
    public List<GDAOStream> getStreamList() {
        // A null list means the streams are not loaded yet or were reset; resetStreamList sets it
        // back to null to force a new query.
        if (gDAOStreamList == null) {
            assertAttached();
            GDAOStreamDao targetDao = daoSession.getGDAOStreamDao();
            List<GDAOStream> gDAOStreamListNew = targetDao.queryRadioStreams(id);
            synchronized (this) {
                // Checked again under the lock so that when two threads both ran the query, the
                // first list stored is kept and returned to both of them.
                if(gDAOStreamList == null) {
                    gDAOStreamList = gDAOStreamListNew;
                }
            }
        }
        return gDAOStreamList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStreamList() {
        gDAOStreamList = null;
    }

    public String getGeolocationCodes() {
        return this.geolocation_codes;
    }

    public Boolean getHasMetadata() {
        return this.has_metadata;
    }

    public Boolean getHidden() {
        return this.hidden;
    }

    public Long getId() {
        return this.id;
    }

    public Boolean getIgnoreMetadata() {
        return this.ignore_metadata;
    }

    public String getImageUrl() {
        return this.image_url;
    }

    public String getName() {
        return this.name;
    }

    public Long getOrd() {
        return this.ord;
    }

    public String getRegionalSlug() {
        return this.regional_slug;
    }

    public String getStatus() {
        return this.status;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setOrd(Long ord) {
        this.ord = ord;
    }

}
