/*
 * Holds a podcast-episode playback event in its own fields and copies them to or from a greenDAO
 * row only when loading or saving. getAll reads every stored row through the podcast-event DAO and
 * copies each one into a new instance. save builds a fresh row from an instance's fields and
 * writes it with insertOrReplace. Setter changes therefore reach the database only when the
 * instance is passed to save, while delete and deleteAll act on stored rows directly.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPodcastEvent;

import java.util.ArrayList;
import java.util.List;

public class AppPodcastEvent {

    //constructors
    public AppPodcastEvent() {
    }
    // Getters & Setters
    public Long getEpisodeId() {
        return mEpisodeId;
    }
    public Long getId() {
        return mId;
    }
    public String getPlayDate() {
        return mPlayDate;
    }
    public Long getPodcastId() {
        return mPodcastId;
    }
    public String getStartDate() {
        return mStartDate;
    }
    public Boolean getSuccess() {
        return mSuccess;
    }

    public Long getTimePlayed() {
        return mTimePlayed;
    }

    public void setEpisodeId(Long mEpisodeId) {
        this.mEpisodeId = mEpisodeId;
    }

    public void setId(Long mId) {
        this.mId = mId;
    }

    public void setPlayDate(String mPlayDate) {
        this.mPlayDate = mPlayDate;
    }

    public void setPodcastId(Long mPodcastId) {
        this.mPodcastId = mPodcastId;
    }

    public void setStartDate(String mStartDate) {
        this.mStartDate = mStartDate;
    }
    public void setSuccess(Boolean mSuccess) {
        this.mSuccess = mSuccess;
    }

    public void setTimePlayed(Long mTimePlayed) {
        this.mTimePlayed = mTimePlayed;
    }

    //FUNCTIONS
    public static List<AppPodcastEvent> getAll(DaoSession session) {
        // Starts as an empty list, so callers get an empty list, never null, when the DAO returns
        // nothing or null.
        List<AppPodcastEvent> appList = new ArrayList<>();
        List<GDAOAppPodcastEvent> appPodcastEvents = session.getGDAOAppPodcastEventDao().loadAll();
        if(appPodcastEvents!=null) {
            for(GDAOAppPodcastEvent appPodcastEvent : appPodcastEvents) {
                // Skips null rows, so the result can hold fewer events than the DAO returned.
                if(appPodcastEvent!=null) {
                    appList.add(new AppPodcastEvent(appPodcastEvent));
                }
            }
        }
        return appList;
    }
    public static void save(DaoSession session, AppPodcastEvent appPodcastEvent) {
        // Copies every field except mId into a brand-new row, so the instance's id is not carried
        // over to what is written.
        GDAOAppPodcastEvent gdaoAppPodcastEvent = new GDAOAppPodcastEvent();
        gdaoAppPodcastEvent.setPodcast(appPodcastEvent.mPodcastId);
        gdaoAppPodcastEvent.setEpisode(appPodcastEvent.mEpisodeId);
        gdaoAppPodcastEvent.setTimePlayed(appPodcastEvent.mTimePlayed);
        gdaoAppPodcastEvent.setStartDate(appPodcastEvent.mStartDate);
        gdaoAppPodcastEvent.setPlayDate(appPodcastEvent.mPlayDate);
        gdaoAppPodcastEvent.setSuccess(appPodcastEvent.mSuccess);
        session.getGDAOAppPodcastEventDao().insertOrReplace(gdaoAppPodcastEvent);
    }
    private AppPodcastEvent(GDAOAppPodcastEvent appPodcastEvent) {
        // A null row leaves every field at its Java default: null for the object fields and false
        // for mSuccess.
        if(appPodcastEvent!=null) {
            this.mId = appPodcastEvent.getId();
            this.mPodcastId = appPodcastEvent.getPodcast();
            this.mEpisodeId = appPodcastEvent.getEpisode();
            this.mTimePlayed = appPodcastEvent.getTimePlayed();
            this.mStartDate = appPodcastEvent.getStartDate();
            this.mPlayDate = appPodcastEvent.getPlayDate();
            this.mSuccess = appPodcastEvent.getSuccess();
        }
    }
    public static void delete(DaoSession session, GDAOAppPodcastEvent appPodcastEvent) {
        session.getGDAOAppPodcastEventDao().delete(appPodcastEvent);
    }
    public static void deleteAll(DaoSession session) {
        session.getGDAOAppPodcastEventDao().deleteAll();
    }

    //vars
    private Long mEpisodeId;
    private Long mId;
    private String mPlayDate;
    private Long mPodcastId;
    private String mStartDate;
    /**
     * Primitive, so getSuccess reports false rather than null for a new event, even though the
     * getter's type is Boolean.
     */
    private boolean mSuccess;
    private Long mTimePlayed;
}
