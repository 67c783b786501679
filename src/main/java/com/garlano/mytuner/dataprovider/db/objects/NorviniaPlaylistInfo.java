/*
 * Wraps one playlist row of type 0 from the greenDAO playlist table as an immutable value holding
 * an id, a name and an image URL. Static helpers take a DaoSession to look rows up, list them,
 * insert or replace them and delete them. Single-row lookups go through getByPlaylistId, which
 * filters on the id and type 0, and convertToDb always writes type 0 back. The row constructor
 * throws for any other type, so every instance built from the database comes from a type-0 row.
 */
package com.garlano.mytuner.dataprovider.db.objects;


import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPlaylist;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOPlaylistDao;
import com.garlano.mytuner.dataprovider.db.objects.userdata.UserDataItem;

import java.util.ArrayList;
import java.util.List;

public class NorviniaPlaylistInfo implements UserSelectable, DbItem, java.io.Serializable {

    private final int id;
    private final String name, imageUrl;

    public NorviniaPlaylistInfo(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    /**
     * Returns null, not an empty list, when given null; otherwise it builds one object per row in
     * list order, and any row whose type is not 0 makes the row constructor throw.
     */
    private static List<NorviniaPlaylistInfo> convertList(
            List<GDAOPlaylist> list) {
        if (list == null) {
            return null;
        }

        List<NorviniaPlaylistInfo> playlists = new ArrayList<>();
        for (GDAOPlaylist playlist : list) {
            playlists.add(new NorviniaPlaylistInfo(playlist));
        }
        return playlists;
    }

    private GDAOPlaylist convertToDb() {
        // type 0 marks an Norvinia playlist
        return new GDAOPlaylist(id, 0, name,
                imageUrl);
    }

    /**
     * Looks the row up first and does nothing when no type-0 row has this id; the id is narrowed
     * to int for the delete call.
     */
    public static void delete(DaoSession session, long id) {
        GDAOPlaylist playlistEntry = getByPlaylistId(session, id);
        if (playlistEntry != null) {
            GDAOPlaylist.deleteByIdAndType(session, (int) id, playlistEntry.getType());
        }
    }

    /**
     * Returns null when no type-0 row has this id.
     */
    public static NorviniaPlaylistInfo get(DaoSession session, long id) {
        GDAOPlaylist playlistEntry = getByPlaylistId(session, id);
        return playlistEntry != null ? new NorviniaPlaylistInfo(playlistEntry) : null;
    }

    /**
     * Loads every row with no type filter before converting, so a row of another type makes this
     * throw IllegalArgumentException.
     */
    public static List<NorviniaPlaylistInfo> getAll(DaoSession session) {
        return convertList(session.getGDAOPlaylistDao().loadAll());
    }

    /**
     * Matches both the id and type 0; unique() gives null when nothing matches.
     */
    private static GDAOPlaylist getByPlaylistId(DaoSession session, long id) {
        return session.getGDAOPlaylistDao().queryBuilder().where(
                GDAOPlaylistDao.Properties.Id.eq(id),
                GDAOPlaylistDao.Properties.Type
                        .eq(0))
                .unique();
    }

    /**
     * Always stores the entry as a type-0 row, replacing any row with the same key.
     */
    public static void insertOrReplace(DaoSession session,
                                       NorviniaPlaylistInfo entry) {
        session.getGDAOPlaylistDao().insertOrReplace(entry.convertToDb());
    }

    @Override
    public String getImageURL() {
        return imageUrl;
    }

    @Override
    public String getMediaID() {
        // For example, id 42 gives "Norvinia:42".
        return "Norvinia:" + getObjectId();
    }

    @Override
    public long getObjectId() {
        return id;
    }

    /**
     * Every instance reports rank 0.
     */
    public long getRank() {
        return 0;
    }

    /**
     * Every instance reports the PODCAST entity type.
     */
    @Override
    public UserDataItem.EntityType getSelectedEntityType() {
        return UserDataItem.EntityType.PODCAST;
    }

    /**
     * The location is ignored and the subtitle is always empty.
     */
    @Override
    public String getSubTitle(Coordinates location) {
        return "";
    }

    @Override
    public String getTitle() {
        return this.name;
    }

    /**
     * True for ids of zero or below, for example 0 or -3; id 42 gives false.
     */
    public boolean isPersonalizedForYou() {
        return this.id <= 0;
    }

    /**
     * Accepts only rows of type 0 and copies their id, name and image URL; any other type throws
     * IllegalArgumentException.
     */
    public NorviniaPlaylistInfo(GDAOPlaylist playlistEntry) {
        if (playlistEntry.getType() != 0) {
            throw new IllegalArgumentException(
                    "Cannot build NorviniaPlaylist instance from the wrong DB playlist");
        }
        id = playlistEntry.getId();
        name = playlistEntry.getName();
        imageUrl = playlistEntry.getImageUrl();
    }

    /**
     * Both arguments are ignored, so this returns the same URL as getImageURL().
     */
    public String getImageURL(boolean largeImage, int maxSize) {
        return imageUrl;
    }
}
