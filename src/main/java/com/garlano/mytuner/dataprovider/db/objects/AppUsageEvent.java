/*
 * Logs the start and the end of app sessions as rows in the usage-event table and reads them back.
 * Each create method builds a new row from the session id, the given date formatted for the server
 * and a startup flag, true for a start and false for an end, and inserts it at once. A session's
 * start and end share a session id but are separate rows. getAll wraps every stored row behind
 * forwarding getters and setters, and deleteAll clears the table.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Represents an app usage event.
 * <br>
 * Actions : <br>
 * Session started <br>
 * Session ended <br>
 */
public class AppUsageEvent {

    // ===========================================================
    // Methods
    // ===========================================================
    private static List<AppUsageEvent> convertList(List<GDAOAppUsageEvent> dbAppUsageEvents) {

        // Null from the DAO gives null here, and null rows are skipped, so the result can be
        // shorter than the input.
        List<AppUsageEvent> appUsageEvents = null;
        if(dbAppUsageEvents != null) {
            appUsageEvents = new ArrayList<>();

            for (GDAOAppUsageEvent dbAppUsageEvent : dbAppUsageEvents) {
                if (dbAppUsageEvent != null){
                    appUsageEvents.add(new AppUsageEvent(dbAppUsageEvent));
                }
            }
        }
        return appUsageEvents;
    }

    public static void createSessionEndEvent(DaoSession daoSession, String sessionId, Date date) {

        GDAOAppUsageEvent event = new GDAOAppUsageEvent();
        // String concatenation turns a null sessionId into the four-letter text "null" instead of
        // leaving the column null.
        event.setSessionId(sessionId + "");
        event.setDate(DateTimeHelpers.formatDateToServer(date));
        event.setStartup(false);
        // insert adds a new row on every call, so two calls for one session store two end events.
        daoSession.getGDAOAppUsageEventDao().insert(event);
    }

    public static void createSessionStartupEvent(DaoSession daoSession, String sessionId, Date date) {

        GDAOAppUsageEvent event = new GDAOAppUsageEvent();
        event.setSessionId(sessionId + "");
        event.setDate(DateTimeHelpers.formatDateToServer(date));
        // Identical to the end event except for the flag, so the stored rows differ only in
        // startup.
        event.setStartup(true);
        daoSession.getGDAOAppUsageEventDao().insert(event);
    }

    public static void deleteAll(DaoSession session) {

        session.getGDAOAppUsageEventDao().deleteAll();
    }

    public static List<AppUsageEvent> getAll(DaoSession session) {

        return convertList(session.getGDAOAppUsageEventDao().loadAll());
    }
    // ===========================================================
    // Fields
    // ===========================================================
    private final GDAOAppUsageEvent mDbAppUsageEvent;

    // ===========================================================
    // Constructors
    // ===========================================================
    public AppUsageEvent() {

        super();

        // Starts from an empty row that the setters fill in.
        mDbAppUsageEvent = new GDAOAppUsageEvent();
    }

    private AppUsageEvent(GDAOAppUsageEvent dbAppUsageEvent) {

        super();

        // Keeps the loaded row itself, not a copy.
        this.mDbAppUsageEvent = dbAppUsageEvent;
    }

    // ===========================================================
    // Getter & Setter ===========================================================
    public String getDate() {
        return mDbAppUsageEvent.getDate();
    }
    public long getId() {
        return mDbAppUsageEvent.getId();
    }
    public String getSessionId() {
        return mDbAppUsageEvent.getSessionId();
    }
    public boolean getStartup() {
        return mDbAppUsageEvent.getStartup();
    }
    public void setDate(String date) {
        mDbAppUsageEvent.setDate(date);
    }
    public void setId(long id) {
        mDbAppUsageEvent.setId(id);
    }
    public void setSessionId(String session_id) {
        mDbAppUsageEvent.setSessionId(session_id);
    }
    public void setStartup(boolean startup) {
        mDbAppUsageEvent.setStartup(startup);
    }
}
