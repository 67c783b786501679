/*
 * Records played songs as rows in the song-event table and reads them back. report is the write
 * path: given when a song began, it measures how long the song has played until now and decides
 * whether the play still counts as zapping. It then formats both times for the server and inserts
 * a new row. getAll wraps each stored row so its columns can be read and changed through
 * forwarding getters and setters, and deleteAll clears the table.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEvent;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AppSongEvent {

    public static void report(DaoSession session, long radio, long songId, String metadata, boolean wasZapping, Date startPlaying) {

        // Without metadata or a start time nothing is recorded, and an empty metadata string is
        // treated the same as null.
        if(metadata!=null && !metadata.isEmpty() && startPlaying!=null) {

            Date endPlaying = DateTimeHelpers.getCurrentDate();
            long playDurationMs = endPlaying.getTime() - startPlaying.getTime();
            // The conversion truncates, so 15999 ms becomes 15 s and still counts as a short play
            // below.
            long playDurationSeconds = TimeUnit.MILLISECONDS.toSeconds(playDurationMs);
            // Zapping is kept only for short plays: wasZapping true with a start 12 s ago stays
            // true, with a start 20 s ago becomes false, and wasZapping false always stays false.
            // A start time later than now gives a negative duration, which also passes the check.
            boolean wasZappingInternal =  wasZapping && playDurationSeconds <= 15;

            GDAOAppSongEvent adaoSongEvent = new GDAOAppSongEvent();
            adaoSongEvent.setRadio(radio);
            adaoSongEvent.setSong(songId);
            adaoSongEvent.setMetadata(metadata);
            adaoSongEvent.setWasZapping(wasZappingInternal);
            adaoSongEvent.setStartDate(DateTimeHelpers.formatDateToServer(startPlaying));
            adaoSongEvent.setEndDate(DateTimeHelpers.formatDateToServer(endPlaying));

            // Uses insert rather than insertOrReplace, so each report adds a new row.
            session.getGDAOAppSongEventDao().insert(adaoSongEvent);
        }
    }

    private GDAOAppSongEvent mDbAppSongEvent;

    /**
     * Keeps the loaded row itself, so setters on the wrapper change that object in memory only.
     */
    private AppSongEvent(GDAOAppSongEvent appSongEvent) {

        super();
        mDbAppSongEvent = appSongEvent;
    }

    private static List<AppSongEvent> convertList(List<GDAOAppSongEvent> dbAppSongEvents) {

        // Null from the DAO gives null here, and null rows are skipped.
        List<AppSongEvent> appSongEvents = null;
        if(dbAppSongEvents != null) {
            appSongEvents = new ArrayList<>();

            for (GDAOAppSongEvent dbAppSongEvent : dbAppSongEvents) {
                if (dbAppSongEvent != null){
                    appSongEvents.add(new AppSongEvent(dbAppSongEvent));
                }
            }
        }
        return appSongEvents;
    }

    public static void deleteAll(DaoSession session) {

        session.getGDAOAppSongEventDao().deleteAll();
    }

    public static List<AppSongEvent> getAll(DaoSession session){

        return convertList(session.getGDAOAppSongEventDao().loadAll());
    }

    // ===========================================================
    // Constructors
    // ===========================================================
    private AppSongEvent() {

        super();

        mDbAppSongEvent = new GDAOAppSongEvent();
    }
    public String getEndDate() {

        return mDbAppSongEvent.getEndDate();
    }

    public long getId() {

        return mDbAppSongEvent.getId();
    }

    public String getMetadata() {

        return mDbAppSongEvent.getMetadata();
    }

    public long getRadio() {

        return mDbAppSongEvent.getRadio();
    }

    public long getSong() {

        return mDbAppSongEvent.getSong();
    }

    public String getStartDate() {

        return mDbAppSongEvent.getStartDate();
    }

    public boolean getWasZapping() {

        return mDbAppSongEvent.getWasZapping();
    }

    /** Whether the user raised the volume while the song played (null counts as no). */
    public boolean hasIncreasedVolume() {

        return Boolean.TRUE.equals(mDbAppSongEvent.getIncreasedVolume());
    }

    public void setEndDate(String endDate) {

        mDbAppSongEvent.setEndDate(endDate);
    }

    public void setId(long id) {

        mDbAppSongEvent.setId(id);
    }

    public void setMetadata(String metadata) {

        mDbAppSongEvent.setMetadata(metadata);
    }

    public void setRadio(long radio) {

        mDbAppSongEvent.setRadio(radio);
    }

    public void setSong(long song) {

        mDbAppSongEvent.setSong(song);
    }

    public void setStartDate(String startDate) {

        mDbAppSongEvent.setStartDate(startDate);
    }

    public void setWasZapping(Boolean wasZapping) {

        mDbAppSongEvent.setWasZapping(wasZapping);
    }


}
