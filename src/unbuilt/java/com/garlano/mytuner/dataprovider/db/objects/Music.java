/*
 * Wraps a greenDAO top-chart row as a playable track with a name, artist, country code, image and
 * one stream address. Static methods load, save and delete rows through the session's top DAO.
 * Playback is described by one seekable stream built from the stored stream URL, with no file
 * descriptor. The image address is resized by rewriting a size token inside the stored URL.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOTop;

import java.io.FileDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Music extends Playable {

    /**
     * %1$ reuses the first argument twice, so a size of 400 gives "400x400b".
     */
    private final static String SIZE_TARGET_FORMAT = "%1$dx%1$db";
    /**
     * Matches any size token made of digits, "x", digits and "b", such as "100x100b".
     */
    private final static String SIZE_REGEX = "\\d+x\\d+b";

    private final GDAOTop mDbTop;

    /**
     * Starts from an empty row so setters can fill in a new track before insertOrReplace stores
     * it.
     */
    public Music() {
        mDbTop = new GDAOTop();
    }

    private Music(GDAOTop topDB) {
        mDbTop = topDB;
    }

    // ------
    // Utils
    // ------

    private static List<Music> convertList(List<GDAOTop> listDB) {
        if (listDB == null)
            return null;
        List<Music> list = new ArrayList<>();
        for (GDAOTop topDB : listDB)
            if (topDB != null)
                list.add(new Music(topDB));
        return list;
    }

    // -------------------------
    // Database Object Methods
    // -------------------------

    public static void delete(DaoSession daoSession, long id) {
        // Removes the row by primary key. Whether the row exists is not checked here.
        daoSession.getGDAOTopDao().deleteByKey(id);
    }

    public static Music get(DaoSession daoSession, long id) {
        GDAOTop topDB = daoSession.getGDAOTopDao().loadByRowId(id);
        if (topDB != null)
            return new Music(topDB);
        return null;
    }

    public static void insertOrReplace(DaoSession daoSession, Music track) {
        // insertOrReplace overwrites an existing row with the same key, so saving a track that was
        // loaded earlier updates it.
        if (track.mDbTop != null)
            daoSession.getGDAOTopDao().insertOrReplace(track.mDbTop);
    }

    public String getArtist() {
        return mDbTop.getArtist();
    }

    public String getCountryCode() {
        return mDbTop.getCountry_code();
    }

    public Long getId() {
        return mDbTop.getId();
    }

    //---------------------------
    // Navigation Item Properties
    //---------------------------

    public String getImage() {
        // Unlike the other getters, which assume the row is present, this one handles a null row.
        return mDbTop != null ? mDbTop.getImage_url() : null;
    }

    @Override
    public String getImageURL(boolean fromWeb) {
        // Defaults to a size of 400.
        return getImageURL(fromWeb, 400);
    }

    @Override
    public String getImageURL(boolean fromWeb, int size) {
        final String imageUrl = getImage();
        final String sizeString = String.format(Locale.US, SIZE_TARGET_FORMAT, size);

        // Every size token in the URL is replaced: an image URL ending in "100x100b.jpg" requested
        // at size 200 ends in "200x200b.jpg". A missing image gives an empty string, not null, and
        // fromWeb is ignored.
        return imageUrl != null ? imageUrl.replaceAll(SIZE_REGEX, sizeString) : "";
    }

    public String getName() {
        return mDbTop.getName();
    }

    // ---------------------------
    // NavigationEntityItem methods
    // ---------------------------

    @Override
    public long getObjectId() {
        // getId returns a Long, which is unboxed here.
        return getId();
    }

    @Override
    public String getSearchString() {
        // Joins name and artist with one space. A null part appears as the text "null".
        return String.format("%s %s", getName(), getArtist());
    }

    @Override
    public long getRank() {
        return 0;
    }

    @Override
    public CharSequence getTitle(Context context) {
        return getName();
    }

    @Override
    public CharSequence getSubTitle(Context context) {
        return getArtist();
    }

    // ----------------------------
    // UserSelectable Methods
    // ----------------------------

    @Override
    public int getSelectedEntityType() {
        // The same value Playable passes to UserSelectedEntity when it records this entity.
        return 2;
    }

    // ----------------------------
    // Playable methods
    // ----------------------------

    @Override
    public boolean isPausable() {
        return true;
    }

    @Override
    public Music getMusic() {
        return this;
    }

    @Override
    public int getPlayerTypeFlags() {
        // Seekable only. isSeekable in Playable tests this bit.
        return PLAYER_SEEKABLE;
    }

    @Override
    public List<StreamWrapper> getUrls() {
        List<StreamWrapper> urlList = new ArrayList<>();
        // Always a single entry, built from the stored stream URL.
        URLWrapper urlWrapper = new URLWrapper(mDbTop.getStream_url());
        urlList.add(new StreamWrapper(urlWrapper));
        return urlList;
    }

    // ------------------------------
    // Music setters
    // ------------------------------

    public void setArtist(String artist) {
        mDbTop.setArtist(artist);
    }

    public void setCountryCode(String country_code) {
        mDbTop.setCountry_code(country_code);
    }

    public void setId(Long id) {
        mDbTop.setId(id);
    }

    public void setImageUrl(String image_url) {
        mDbTop.setImage_url(image_url);
    }

    public void setName(String name) {
        mDbTop.setName(name);
    }

    public String getStreamUrl() {
        return mDbTop.getStream_url();
    }

    public void setStreamUrl(String stream_url) {
        mDbTop.setStream_url(stream_url);
    }

    @Override
    public FileDescriptor getFileDescriptor() {
        return null;
    }

    @Override
    public long getFileDescriptorOffset() {
        // An offset and length of -1 pair with the null descriptor: the stream comes from the URL,
        // not from a local file.
        return -1;
    }

    @Override
    public long getFileDescriptorLength() {
        return -1;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " - " + getObjectId() + " (" + getTitle(null).toString() + " - " + getSubTitle(null).toString() + ")";
    }

    public boolean isTheSameMusic(Music music) {
        if (music == null)
            return false;

        String thisArtist = getArtist();
        String thisName = getName();
        String otherArtist = music.getArtist();
        String otherName = music.getName();

        // Both the name and the artist of this track must be non-null. The comparison is exact and
        // case-sensitive, and null values on the other track never match.
        return thisArtist != null && thisName != null && thisArtist.equals(otherArtist) && thisName.equals(otherName);
    }
}
