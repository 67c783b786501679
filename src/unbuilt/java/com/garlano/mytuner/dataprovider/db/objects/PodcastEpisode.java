/*
 * Represents one playable podcast episode, filled from JSON by Gson and handed to playback through
 * the Playable overrides. Playback is by URL: getUrls wraps mMediaUrl in a single stream, and the
 * file descriptor methods report none. setPodcastData attaches the owning podcast's id and artwork
 * URL afterwards. getImageURL, reportError and reportSuccess all depend on that data, and the two
 * report methods record AppPodcastEvent rows through the DAO session. The publish date is held as
 * seconds since the epoch.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.helpers.DateTimeHelpers;
import com.google.gson.annotations.SerializedName;

import java.io.FileDescriptor;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PodcastEpisode extends Playable {

    /**
     * Medium date style in the default locale, shared by every instance and used only by
     * getSubTitle.
     */
    private static final DateFormat DATE_FORMAT = DateFormat.getDateInstance(DateFormat.MEDIUM);
    private static final long serialVersionUID = 7221644555389964947L;

    private static final String SIZE_REGEX = "\\d+x\\d+b";
    private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";

    @SerializedName("id")
    public Long mId;

    @SerializedName("title")
    public String mTitle;

    @SerializedName("media_url")
    public String mMediaUrl;

    /**
     * Seconds since the epoch; every Date built from it multiplies by 1000 first.
     */
    @SerializedName("parsed_date")
    public Long mParsedDateSeconds;

    @SerializedName("rank")
    public long mRanking;

    /**
     * Filled lazily by getSubTitle and reused afterwards.
     */
    private String mFormattedPublishDate;
    private String mPodcastArtworkUrl;
    /**
     * Stays null until setPodcastData runs; both report methods save nothing while it is null.
     */
    private Long mPodcastId;

    @Override
    public boolean equals(Object o) {
        // Equality depends only on the media URL, so episodes with different ids but the same URL
        // compare equal.
        return o instanceof PodcastEpisode && mMediaUrl.equals(((PodcastEpisode) o).mMediaUrl);
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        return null;
    }

    @Override
    public long getFileDescriptorLength() {
        // No descriptor exists, so its length and offset are given as -1.
        return -1;
    }

    @Override
    public long getFileDescriptorOffset() {
        return -1;
    }

    @Override
    public String getImageURL(boolean retina) {
        return getImageURL(retina, 400);
    }

    @Override
    public String getImageURL(boolean retina, int size) {
        // Uses the podcast's artwork rather than any episode image; 100x100b becomes 400x400b at
        // the default size.
        if (mPodcastArtworkUrl != null) {
            String targetSize = String.format(Locale.US, SIZE_TARGET_FORMAT, size);
            return mPodcastArtworkUrl.replaceAll(SIZE_REGEX, targetSize);
        }
        return "";
    }

    @Override
    public Music getMusic() {
        return null;
    }

    @Override
    public long getObjectId() {
        return mId;
    }

    @Override
    public int getPlayerTypeFlags() {
        return 1;
    }

    public Long getPodcastId () {
        return  mPodcastId;
    }

    @Override
    public long getRank() {
        return mRanking;
    }

    @Override
    public String getSearchString() {
        // Example: 1,600,000,000 seconds becomes 1,600,000,000,000 ms, and the Date's toString
        // text follows the title.
        return mTitle + " " + new Date(mParsedDateSeconds * 1000);
    }

    @Override
    public int getSelectedEntityType() {
        return 1;
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        // Formats only once; later calls return the cached text even if mParsedDateSeconds
        // changes.
        if (mFormattedPublishDate == null) {
            Date date = new Date(mParsedDateSeconds * 1000);
            mFormattedPublishDate = DATE_FORMAT.format(date);
        }

        return mFormattedPublishDate;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return mTitle;
    }

    @Override
    public List<StreamWrapper> getUrls() {
        // Builds a fresh one-element list on each call.
        List<StreamWrapper> list = new ArrayList<>();
        URLWrapper url = new URLWrapper(mMediaUrl);
        list.add(new StreamWrapper(url));
        return list;
    }

    @Override
    public int hashCode() {
        return mId.hashCode();
    }

    @Override
    public boolean isPausable() {
        return true;
    }

    public void reportError(DaoSession daoSession) {
        if (mPodcastId != null)  {
            AppPodcastEvent event = new AppPodcastEvent();
            event.setPodcastId(mPodcastId);
            event.setEpisodeId(mId);
            event.setSuccess(false);
            AppPodcastEvent.save(daoSession, event);
        }
    }

    public void reportSuccess(DaoSession daoSession, long milliseconds) {
        // The start and play dates come from Playable and are formatted for the server. If either
        // is missing, its string is null and no event is saved.
        String start = getStartDate() != null ? DateTimeHelpers.formatDateToServer(getStartDate()) : null;
        String end = getPlayDate() != null ? DateTimeHelpers.formatDateToServer(getPlayDate()) : null;

        if (mPodcastId != null && start != null && end != null)  {
            AppPodcastEvent event = new AppPodcastEvent();
            event.setPodcastId(mPodcastId);
            event.setEpisodeId(mId);
            event.setStartDate(start);
            // Integer division drops the remainder, so 90,500 ms is stored as 90 seconds.
            event.setTimePlayed(milliseconds / 1000);
            event.setPlayDate(end);
            event.setSuccess(true);
            AppPodcastEvent.save(daoSession, event);
        }
    }

    /**
     * Call this before requesting artwork or reporting events.
     */
    public void setPodcastData(Long podcastId, String podcastArtworkUrl) {
        mPodcastId = podcastId;
        mPodcastArtworkUrl = podcastArtworkUrl;
    }
}
