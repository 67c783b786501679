/*
 * Models a podcast that arrives as JSON through Gson's field mappings and can be stored locally as
 * a greenDAO GDAOPodcast entity. The private constructor and convertToDb copy the id, name,
 * artist, description and artwork URL between the two forms. The list position is not among them,
 * so a podcast read back from the database has position 0. The static get, insertOrReplace and
 * delete methods go through the session's GDAOPodcastDao, and get falls back to API.sPodcastCache.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.api.API;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcast;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Podcast implements NavigationEntityItem, UserSelectable {

    /**
     * Matches a size segment such as 100x100b inside an artwork URL; replaceAll rewrites every
     * match, not only the first.
     */
    private static final String SIZE_REGEX = "\\d+x\\d+b";
    /**
     * Both placeholders reuse argument 1, so a size of 400 yields 400x400b.
     */
    private static final String SIZE_TARGET_FORMAT = "%1$dx%1$db";

    @SerializedName("podcast_id")
    public long mId;
    @SerializedName("artist_name")
    public String mArtistName;
    @SerializedName("name")
    public String mName;
    @SerializedName("description")
    public String mDescription;
    @SerializedName("artwork_url")
    public String mArtworkUrl;

    /**
     * Read by getRank for ordering; convertToDb does not write it to the database.
     */
    @SerializedName("position")
    public int mPosition;

    public Podcast () {}

    private Podcast (GDAOPodcast dbPodcast) {
        mId = dbPodcast.getId();
        mName = dbPodcast.getName();
        mArtistName = dbPodcast.getArtist();
        mDescription = dbPodcast.getDescription();
        mArtworkUrl = dbPodcast.getImage_url();
    }

    /**
     * Arguments follow the entity constructor's order of id, name, artist, description and image
     * URL.
     */
    private GDAOPodcast convertToDb() {
        return new GDAOPodcast(mId, mName, mArtistName, mDescription, mArtworkUrl);
    }

    public static void delete(DaoSession daoSession, long id) {
        daoSession.getGDAOPodcastDao().deleteByKey(id);
    }

    public static Podcast get(DaoSession daoSession, long id) {
        GDAOPodcast dbPodcast = daoSession.getGDAOPodcastDao().loadByRowId(id);

        if (dbPodcast != null) {
            return new Podcast(dbPodcast);
        }

        // Fall back to the API cache when the podcast is not stored locally
        try {
            return API.sPodcastCache.get(id);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void insertOrReplace(DaoSession daoSession, Podcast podcast) {
        // A null podcast is ignored; a stored row with the same key is overwritten.
        if (podcast != null)
            daoSession.getGDAOPodcastDao().insertOrReplace(podcast.convertToDb());
    }

    public String getArtist() {
        return mArtistName;
    }

    public String getArtworkUrl() {
        return mArtworkUrl;
    }

    public String getDescription() {
        return mDescription;
    }

    public Long getId() {
        return mId;
    }

    @Override
    public String getImageURL(boolean retina) {
        return getImageURL(retina, 400);
    }

    @Override
    public String getImageURL(boolean retina, int size) {
        if (mArtworkUrl != null) {
            String targetSize = String.format(Locale.US, SIZE_TARGET_FORMAT, size);
            // Example: .../100x100bb.jpg with size 600 becomes .../600x600bb.jpg, because only
            // 100x100b is matched. A URL without the pattern comes back unchanged, and a null URL
            // gives an empty string.
            return mArtworkUrl.replaceAll(SIZE_REGEX, targetSize);
        }
        return "";
    }

    public String getName() {
        return mName;
    }

    @Override
    public long getObjectId() {
        return getId();
    }

    public int getPosition() {
        return mPosition;
    }

    @Override
    public long getRank() {
        return mPosition;
    }

    @Override
    public String getSearchString() {
        // Joins the name and artist with a space; a null field appears as the text null.
        return String.format("%s %s", getName(), getArtist());
    }

    @Override
    public int getSelectedEntityType() {
        return 1;
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return getArtist();
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public int hashCode() {
        // Hashes the numeric id, so podcasts with the same id share a hash code.
        return Long.valueOf(mId).hashCode();
    }

    @Override
    public boolean isEnabled(DaoSession daoSession) {
        return false;
    }

    public void setArtist(String artist) {
        mArtistName = artist;
    }

    public void setArtworkUrl(String artworkUrl) {
        mArtworkUrl = artworkUrl;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @Override
    public void setEnabled(Context context, DaoSession daoSession, boolean isEnabled) {
    }

    public void setId(Long id) {
        mId = id;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPosition(int position) {
        mPosition = position;
    }
}
