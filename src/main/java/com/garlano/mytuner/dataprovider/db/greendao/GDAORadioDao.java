/*
 * Maps GDAORadio objects to the eleven-column SQLite "radio" table for greenDAO's AbstractDao base
 * class: an auto-increment ID, an ordering number, name, image URL, three flags, three text fields
 * and a country number. bindValues writes the fields at indexes 1 to 11 and readEntity reads them
 * from offsets 0 to 10 in the same order, which must stay aligned with createTable and the
 * Property ordinals. Flags are stored as INTEGER 0/1 and read back as Boolean. Unlike the other
 * DAOs here, this one keeps the DaoSession it was built with and hands it to each entity in
 * attachEntity.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "radio".
*/
public class GDAORadioDao extends AbstractDao<GDAORadio, Long> {

    public static final String TABLENAME = "radio";

    /**
     * Properties of entity GDAORadio.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Ord = new Property(1, Long.class, "ord", false, "ORD");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Image_url = new Property(3, String.class, "image_url", false, "IMAGE_URL");
        public final static Property Hidden = new Property(4, Boolean.class, "hidden", false, "HIDDEN");
        public final static Property Has_metadata = new Property(5, Boolean.class, "has_metadata", false, "HAS_METADATA");
        public final static Property Ignore_metadata = new Property(6, Boolean.class, "ignore_metadata", false, "IGNORE_METADATA");
        public final static Property Geolocation_codes = new Property(7, String.class, "geolocation_codes", false, "GEOLOCATION_CODES");
        public final static Property Regional_slug = new Property(8, String.class, "regional_slug", false, "REGIONAL_SLUG");
        public final static Property Status = new Property(9, String.class, "status", false, "STATUS");
        /**
         * The country Property is a Long over an INTEGER column; bindValues fills it from
         * getCountryId, not from a getter named after the property.
         */
        public final static Property Country = new Property(10, Long.class, "country", false, "COUNTRY");
    }


    public GDAORadioDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Set only by the two-argument constructor; an instance built with the one-argument
     * constructor keeps it null, and attachEntity then passes null to the entity.
     */
    private DaoSession daoSession;

    public GDAORadioDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here defines the cursor positions readEntity uses: ID is 0, ORD is 1,
        // and so on up to COUNTRY at 10.
        db.execSQL("CREATE TABLE " + constraint + "\"radio\" (" + //
                "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"ORD\" INTEGER," + // 1: ord
                "\"NAME\" TEXT," + // 2: name
                "\"IMAGE_URL\" TEXT," + // 3: image_url
                "\"HIDDEN\" INTEGER," + // 4: hidden
                "\"HAS_METADATA\" INTEGER," + // 5: has_metadata
                "\"IGNORE_METADATA\" INTEGER," + // 6: ignore_metadata
                "\"GEOLOCATION_CODES\" TEXT," + // 7: geolocation_codes
                "\"REGIONAL_SLUG\" TEXT," + // 8: regional_slug
                "\"STATUS\" TEXT," + // 9: status
                "\"COUNTRY\" INTEGER);"); // 10: country
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"radio\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GDAORadio entity) {
        // Clears earlier bindings because each null field below is skipped, and a skipped position
        // must be NULL rather than the value left by the previous radio bound to this statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long ord = entity.getOrd();
        if (ord != null) {
            stmt.bindLong(2, ord);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(4, imageUrl);
        }

        Boolean hidden = entity.getHidden();
        if (hidden != null) {
            // Each of the three flags is written as 1 for true and 0 for false; a null flag is
            // left unbound and stored as NULL.
            stmt.bindLong(5, hidden ? 1L: 0L);
        }

        Boolean hasMetadata = entity.getHasMetadata();
        if (hasMetadata != null) {
            stmt.bindLong(6, hasMetadata ? 1L: 0L);
        }

        Boolean ignoreMetadata = entity.getIgnoreMetadata();
        if (ignoreMetadata != null) {
            stmt.bindLong(7, ignoreMetadata ? 1L: 0L);
        }

        String geolocationCodes = entity.getGeolocationCodes();
        if (geolocationCodes != null) {
            stmt.bindString(8, geolocationCodes);
        }

        String regionalSlug = entity.getRegionalSlug();
        if (regionalSlug != null) {
            stmt.bindString(9, regionalSlug);
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(10, status);
        }

        Long country = entity.getCountryId();
        if (country != null) {
            // Index 11 is the last column, COUNTRY, which shows that bind indexes here run one
            // above the cursor offsets in readEntity.
            stmt.bindLong(11, country);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public GDAORadio readEntity(Cursor cursor, int offset) {
        // Flags are read with getShort and compared to 0, so any nonzero stored value gives true:
        // a stored 1 yields true, 0 yields false and NULL gives null.
        GDAORadio entity = new GDAORadio( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ord
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image_url
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // hidden
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // has_metadata
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // ignore_metadata
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // geolocation_codes
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // regional_slug
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // status
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // country
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GDAORadio entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOrd(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GDAORadio entity, long rowId) {
        // Stores the row id SQLite assigned on insert, so getKey and later updates use the real
        // key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(GDAORadio entity) {
        // A null entity, or one whose id is still null, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Runs the base class attach step first, then gives the entity this DAO's session; the session
     * is null if the one-argument constructor built this DAO.
     */
    @Override
    protected void attachEntity(GDAORadio entity) {
        super.attachEntity(entity);
        entity.setDaoSession(daoSession);
    }

}
