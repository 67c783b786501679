/*
 * Wraps a stored stream row, looks one up by rowid and forwards every getter and setter to that
 * row. get returns null when no row matches and otherwise a wrapper around the loaded row. The
 * setters change that row object in memory, and nothing in this class writes it back to the
 * database.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOStream;

/**
 * Represents a stream from a radio
 */
public class Stream {

    public static Stream get(DaoSession session, long id) {
        Stream stream = null;

        // loadByRowId queries by SQLite's rowid rather than through a key property.
        GDAOStream dbStream = session.getGDAOStreamDao().loadByRowId(id);

        if (dbStream != null) {
            stream = new Stream(dbStream);
        }

        return stream;
    }

    // ===========================================================
    // Fields
    // ===========================================================
    private final GDAOStream mDbStream;

    // ===========================================================
    // Constructors
    // ===========================================================
    private Stream(GDAOStream dbStream) {

        // Keeps the row itself, not a copy.
        mDbStream = dbStream;
    }

    public String deObfuscate() {

        return mDbStream.deObfuscate();
    }

    public long getId() {

        return mDbStream.getId();
    }

    public long getQuality() {

        return mDbStream.getQuality();
    }

    public long getRadio() {

        return mDbStream.getRadio();
    }
    public long getRank() {

        return mDbStream.getRank();
    }

    public String getUrl() {

        return mDbStream.getUrl();
    }
    public void setId(long id) {

        mDbStream.setId(id);
    }
    public void setQuality(long quality) {

        mDbStream.setQuality(quality);
    }
    public void setRadio(long radio) {

        mDbStream.setRadio(radio);
    }
    public void setRank(long rank) {

        mDbStream.setRank(rank);
    }
    public void setUrl(String url) {

        mDbStream.setUrl(url);
    }
}
