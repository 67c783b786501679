/*
 * Wraps a greenDAO playback-event row so callers can read and write its columns through plain
 * getters and setters, each of which forwards straight to that row. A caller creates an event with
 * the public constructor, which starts from an empty row, then fills it through the setters and
 * calls save to write it through the session's playback-event DAO. The static methods act on the
 * whole table: getAll loads and wraps every row, deleteAll clears the table, and delete removes
 * one raw row. Events built by getAll hold the very row objects the DAO returned, so a setter
 * changes that loaded row in memory until save is called.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEvent;

import java.util.ArrayList;
import java.util.List;

public class AppPlaybackEvent {

    // ===========================================================
    // Methods
    // ===========================================================
    private static List<AppPlaybackEvent> convertList(List<GDAOAppPlaybackEvent> dbAppPlaybackEvents) {

        // Stays null when the DAO hands back null, so callers get null in that case rather than an
        // empty list; an empty result still gives an empty list.
        List<AppPlaybackEvent> appPlaybackEvents = null;
        if(dbAppPlaybackEvents != null) {
            appPlaybackEvents = new ArrayList<>();

            for (GDAOAppPlaybackEvent dbAppPlaybackEvent : dbAppPlaybackEvents) {
                // Null entries are dropped, so the output can be shorter than the input: three
                // rows with one null give two events.
                if (dbAppPlaybackEvent != null) {
                    appPlaybackEvents.add(new AppPlaybackEvent(dbAppPlaybackEvent));
                }
            }
        }
        return appPlaybackEvents;
    }

    public static void delete(DaoSession session, GDAOAppPlaybackEvent appPlaybackEvent) {

        // Takes the raw greenDAO row rather than a wrapper and removes it through the session's
        // generic delete instead of the playback-event DAO.
        session.delete(appPlaybackEvent);
    }

    public static void deleteAll(DaoSession session) {

        session.getGDAOAppPlaybackEventDao().deleteAll();
    }

    public static List<AppPlaybackEvent> getAll(DaoSession session) {

        return convertList(session.getGDAOAppPlaybackEventDao().loadAll());
    }

    public void save(DaoSession session) {

        // Uses insertOrReplace, so an existing row with the same key is overwritten instead of
        // raising a conflict, and save can be called again after more setter calls.
        session.getGDAOAppPlaybackEventDao().insertOrReplace(mDbAppPlaybackEvent);
    }

    // ===========================================================
    // Fields
    // ===========================================================
    private final GDAOAppPlaybackEvent mDbAppPlaybackEvent;

    // ===========================================================
    // Constructors
    // ===========================================================
    public AppPlaybackEvent() {

        super();

        // Starts from an empty row, which the setters then fill in and save writes out.
        mDbAppPlaybackEvent = new GDAOAppPlaybackEvent();
    }

    private AppPlaybackEvent(GDAOAppPlaybackEvent appPlaybackEvent) {

        super();

        // Keeps the loaded row itself, not a copy, so setters on this wrapper alter the object the
        // DAO returned.
        mDbAppPlaybackEvent = appPlaybackEvent;
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public String getEndDate() {

        return mDbAppPlaybackEvent.getEndDate();
    }

    public String getErrorCode() {

        return mDbAppPlaybackEvent.getErrorCode();
    }

    public String getErrorDescription() {

        return mDbAppPlaybackEvent.getErrorDescription();
    }

    public String getErrorDomain() {

        return mDbAppPlaybackEvent.getErrorDomain();
    }

    public long getId() {

        return mDbAppPlaybackEvent.getId();
    }

    public boolean getMetadata() {

        return mDbAppPlaybackEvent.getMetadata();
    }

    public String getPlayDate() {

        return mDbAppPlaybackEvent.getPlayDate();
    }

    public long getRadio() {

        return mDbAppPlaybackEvent.getRadio();
    }

    public String getSource() {

        return mDbAppPlaybackEvent.getSource();
    }

    public String getStartDate() {

        return mDbAppPlaybackEvent.getStartDate();
    }

    public long getStream() {

        return mDbAppPlaybackEvent.getStream();
    }

    public String getStreamUrl() {

        return mDbAppPlaybackEvent.getStreamUrl();
    }

    public boolean getSuccess() {

        return mDbAppPlaybackEvent.getSuccess();
    }

    public void setEndDate(String endDate) {

        mDbAppPlaybackEvent.setEndDate(endDate);
    }

    public void setErrorCode(String errorCode) {

        mDbAppPlaybackEvent.setErrorCode(errorCode);
    }

    public void setErrorDescription(String errorDescription) {

        mDbAppPlaybackEvent.setErrorDescription(errorDescription);
    }

    public void setErrorDomain(String errorDomain) {

        mDbAppPlaybackEvent.setErrorDomain(errorDomain);
    }

    public void setId(long id) {

        mDbAppPlaybackEvent.setId(id);
    }

    public void setMetadata(boolean metadata) {

        mDbAppPlaybackEvent.setMetadata(metadata);
    }

    public void setPlayDate(String playDate) {

        mDbAppPlaybackEvent.setPlayDate(playDate);
    }

    public void setRadio(long radio) {

        mDbAppPlaybackEvent.setRadio(radio);
    }

    public void setSource(String source) {

        mDbAppPlaybackEvent.setSource(source);
    }

    public void setStartDate(String startDate) {

        mDbAppPlaybackEvent.setStartDate(startDate);
    }

    public void setStream(long stream) {

        mDbAppPlaybackEvent.setStream(stream);
    }

    public void setStreamUrl(String streamUrl) {

        mDbAppPlaybackEvent.setStreamUrl(streamUrl);
    }

    public void setSuccess(boolean success) {

        mDbAppPlaybackEvent.setSuccess(success);
    }
}
