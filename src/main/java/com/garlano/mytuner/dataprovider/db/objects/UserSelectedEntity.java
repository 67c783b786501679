/*
 * Static helpers that keep the user's favorites and recents as database rows, each holding an item
 * id, a type, a subtype, a timestamp and an order, through a greenDAO session. Creates and deletes
 * go through a shared create/delete core, which sends an update event afterwards. Podcasts are
 * also saved to their own table when they are added. They are removed from it only when no row of
 * any subtype still refers to them. Instances wrap one stored row returned by getAll and can
 * resolve it back to a Radio or Podcast through getObject.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntity;
import com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao;
import com.garlano.mytuner.dataprovider.helpers.EventsHelper;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserSelectedEntity {

    /**
     * Carries the values for one favorite row into changeFavorites, which reads the fields
     * directly; item is used only by describe.
     */
    public static class FavoriteInfo {
        private long itemId;
        private int itemType;
        private int order;
        private long timestamp;
        private UserSelectable item;

        public FavoriteInfo(UserSelectable item, long itemId, int itemType, long timestamp, int order) {
            this.itemId = itemId;
            this.itemType = itemType;
            this.item = item;
            this.timestamp = timestamp;
            this.order = order;
        }

        /**
         * Calls item.getTitle(), so item must be non-null here.
         */
        public String describe() {
            return String.format(Locale.ROOT, "UserSelectedEntity(id=%s, type=%d, name=%s, order=%d, timestamp=%d)", itemId, itemType, item.getTitle(), order, timestamp);
        }
    }

    public static final int TYPE_NONE = -1;

    /**
     * Stored types are the ordinal of getSelectedEntityType(), so these values must match the
     * radio and podcast ordinals for isRadio, isPodcast, deleteFromBaseTable and getObject to
     * recognise rows.
     */
    public static final int TYPE_RADIO      = 0;
    public static final int TYPE_PODCAST    = 1;

    /**
     * Subtypes keep separate lists, so the same id and type can have both a favorite row and a
     * recent row.
     */
    public static final int SUBTYPE_FAVORITE = 0;
    public static final int SUBTYPE_RECENT   = 1;
    public static final int SUBTYPE_DISABLED = 2;


    /**
     * Setters on an instance change only this in-memory row; nothing in this class writes it back.
     */
    private final GDAOUserSelectedEntity mDbUserSelectedEntity;

    private UserSelectedEntity(GDAOUserSelectedEntity data) {
        mDbUserSelectedEntity = data;
    }

    public static void deleteAllFavorites(final Context context, final DaoSession daoSession) {
        deleteAll(context, daoSession, SUBTYPE_FAVORITE);
    }

    public static void deleteFavoriteAndSync(final Context context, DaoSession daoSession, UserSelectable e) {
        delete(context, daoSession, e, SUBTYPE_FAVORITE);
    }

    /**
     * Appends after the current highest order: with a maximum of 4 the new favorite gets 5, and
     * with no favorites it gets 1. getAll sorts favorites by order descending, so the new one
     * comes first.
     */
    public static void createFavoriteAndSync(final Context context, DaoSession daoSession, UserSelectable e) {
        long timestamp = getCurrentTimeInSeconds();
        int lastOrder = getFavoritesMaxOrder(daoSession);
        create(context, daoSession, e, SUBTYPE_FAVORITE, timestamp, lastOrder + 1);
    }

    /**
     * The trim runs after the insert and only among recents of the same type. With 10 such rows
     * (more than 9), getAll's timestamp-descending order puts the oldest last, and that row is
     * deleted.
     */
    public static void createRecent(final Context context, DaoSession daoSession, UserSelectable e) {
        long timestamp = getCurrentTimeInSeconds();
        create(context, daoSession, e, SUBTYPE_RECENT, timestamp, 0);
        deleteOlder(context, daoSession, e.getSelectedEntityType().ordinal(), SUBTYPE_RECENT, 9);
    }

    public static void removeRecent(Context context, DaoSession daoSession, UserSelectable object) {
        delete(context, daoSession, object, SUBTYPE_RECENT);
    }


    /**
     * Integer division, so times are whole seconds since the epoch.
     */
    private static long getCurrentTimeInSeconds(){
        return System.currentTimeMillis() / 1000;
    }

    /**
     * insertOrReplace overwrites a row with the same key instead of failing, so re-adding an item
     * refreshes its timestamp and order. A timestamp of 0 is replaced with the current time.
     */
    private static void create(final Context context, DaoSession daoSession, final long id, final int type, final int subType, long timestamp, int order) {
        GDAOUserSelectedEntity e = new GDAOUserSelectedEntity();
        e.setId(id);
        e.setType(type);
        e.setSubtype(subType);
        e.setTimestamp((timestamp == 0)? getCurrentTimeInSeconds() : timestamp);
        e.setNOrd(order);

        daoSession.insertOrReplace(e);

        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    /**
     * A null item returns before any write or event. The podcast copy is saved after the row so
     * that getObject can later load it from its own table.
     */
    private static void create(final Context context, DaoSession daoSession, UserSelectable e, int subType, long timestamp, int order) {
        if (e == null) return;
        create(context, daoSession, e.getObjectId(), e.getSelectedEntityType().ordinal(), subType, timestamp, order);
        addToBaseTable(daoSession, e);
    }

    /**
     * Removes at most one row per call, namely the last in getAll order. Its delete also cleans
     * the base table and sends an event.
     */
    private static void deleteOlder(final Context context, DaoSession daoSession, int type, int subtype, int maxCount) {
        List<UserSelectedEntity> olderEntities = UserSelectedEntity.getAll(daoSession, subtype, new int[]{type});
        if (olderEntities != null && olderEntities.size() > maxCount) {
            final UserSelectedEntity older_entity = olderEntities.get(olderEntities.size() - 1);
            UserSelectedEntity.delete(context, daoSession, older_entity.getId(), older_entity.getType(), subtype);
        }
    }

    public static void delete(final Context context, DaoSession daoSession, UserSelectable data, int subType) {
        if (data  == null) return;
        delete(context, daoSession, data.getObjectId(), data.getSelectedEntityType().ordinal(), subType);
    }
        
    /**
     * Deletes by the full id/type/subtype match without loading the rows, and cached entities stay
     * attached to the session. Base-table cleanup must run after the delete so that the
     * remaining-reference check no longer counts this row.
     */
    public static void delete(final Context context, DaoSession daoSession, final long id, final int type, final int subType) {
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                GDAOUserSelectedEntityDao.Properties.Type.eq(type),
                GDAOUserSelectedEntityDao.Properties.Subtype.eq(subType));

        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        deleteFromBaseTable(daoSession, id, type);

        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    /**
     * Only podcasts are removed from their own table, and only when no row of any subtype matches.
     * A podcast that is both favorite and recent keeps its stored copy when just the favorite is
     * removed.
     */
    private static void deleteFromBaseTable(DaoSession daoSession, Long id, int type) {
        if (!isUserSelectedEntity(daoSession, id, type)) {
            switch (type) {
                case UserSelectedEntity.TYPE_PODCAST:
                    Podcast.Queries.delete(daoSession, id);
                    break;
            }
        }
    }

    /**
     * The matching rows are listed before the delete because their ids and types are needed
     * afterwards for base-table cleanup.
     */
    public static void deleteAll(final Context context, DaoSession daoSession, final int subType) {
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subType));

        final List<GDAOUserSelectedEntity> toBeDeleted = qb.list();

        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        for (GDAOUserSelectedEntity entity : toBeDeleted) {
            deleteFromBaseTable(daoSession, entity.getId(), entity.getType());
        }
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    /**
     * Only Podcast items are copied into their own table; other types are ignored.
     */
    private static void addToBaseTable(DaoSession daoSession, UserSelectable e) {
        if (e == null)
            return;

        if (e instanceof Podcast) {
            Podcast.Queries.save(daoSession, (Podcast) e);
        }
    }

    public static boolean isRecent(DaoSession daoSession, UserSelectable e) {
        return isUserSelectedEntity(daoSession, e, SUBTYPE_RECENT);
    }

    public static boolean isFavorite(DaoSession daoSession, UserSelectable e) {
        return isUserSelectedEntity(daoSession, e, SUBTYPE_FAVORITE);
    }

    public static boolean isUserSelectedEntity(DaoSession daoSession, UserSelectable e, int subType) {
        return e != null && isUserSelectedEntity(daoSession, e.getObjectId(), e.getSelectedEntityType().ordinal(), subType);
    }

    /**
     * Matches one exact subtype, unlike the overload below, which counts rows of any subtype.
     */
    public static boolean isUserSelectedEntity(DaoSession daoSession, long id, int type, int subtype) {
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                GDAOUserSelectedEntityDao.Properties.Type.eq(type),
                GDAOUserSelectedEntityDao.Properties.Subtype.eq(subtype));

        return qb.count() > 0;
    }

    /**
     * True if the item is still referenced as favorite, recent or any other subtype.
     * deleteFromBaseTable relies on this.
     */
    public static boolean isUserSelectedEntity(DaoSession daoSession, long id, int type){
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Id.eq(id),
                GDAOUserSelectedEntityDao.Properties.Type.eq(type));

        return qb.count() > 0;
    }


    /**
     * The deletions and inserts run in one transaction and share its outcome. The update event is
     * sent once, after the transaction.
     */
    public static void changeFavorites(final Context context, final DaoSession daoSession, final List<Long> favoritesToRemove, final List<FavoriteInfo> favorites) {
        daoSession.runInTx(() -> {
            UserSelectedEntity.deleteFavorites(daoSession, favoritesToRemove);
            AbstractDao dao = daoSession.getGDAOUserSelectedEntityDao();

            for (FavoriteInfo favorite : favorites) {
                GDAOUserSelectedEntity e = new GDAOUserSelectedEntity();
                e.setId(favorite.itemId);
                e.setType(favorite.itemType);
                e.setSubtype(UserSelectedEntity.SUBTYPE_FAVORITE);
                e.setTimestamp(favorite.timestamp);
                e.setNOrd(favorite.order);
                dao.insertOrReplace(e);
            }

        });
        EventsHelper.sendEvent(context, "com.garlano.mytuner.events.USER_SELECTED_UPDATE");
    }

    // Delete favorites by a given list of favorites
    private static void deleteFavorites(DaoSession daoSession, List<Long> favoritesToRemove) {
        // Matches the given ids regardless of type, and reads the rows first so that their types
        // are known for base-table cleanup.
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(UserSelectedEntity.SUBTYPE_FAVORITE),
                GDAOUserSelectedEntityDao.Properties.Id.in(favoritesToRemove.toArray()));

        final List<GDAOUserSelectedEntity> toBeDeleted = qb.list();

        qb.buildDelete().executeDeleteWithoutDetachingEntities();

        for (GDAOUserSelectedEntity entity : toBeDeleted) {
            deleteFromBaseTable(daoSession, entity.getId(), entity.getType());
        }
    }


    /**
     * The int[] is boxed into Object[] for the in() condition. Favorites sort by order descending
     * and then newest timestamp; other subtypes sort by timestamp alone.
     */
    public static List<UserSelectedEntity> getAll(DaoSession daoSession, int subType, int[] type) {
        Object[] types = new Object[type.length];
        for (int i = 0; i < type.length; i++){
            types[i] = type[i];
        }
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(subType));
        qb.where(GDAOUserSelectedEntityDao.Properties.Type.in(types));
        if (subType == SUBTYPE_FAVORITE){
            qb.orderDesc(GDAOUserSelectedEntityDao.Properties.N_ord);
        }
        qb.orderDesc(GDAOUserSelectedEntityDao.Properties.Timestamp);

        return convertList(qb.list());
    }


    /**
     * Returns the new state: true when the item has just become a favorite, false when it was
     * removed.
     */
    public static boolean toggleAsFavoriteAndSync(final Context context, DaoSession daoSession, UserSelectable item) {
        if (isFavorite(daoSession, item)) {
            UserSelectedEntity.deleteFavoriteAndSync(context, daoSession, item);
            return false;
        }
        UserSelectedEntity.createFavoriteAndSync(context, daoSession, item);
        return true;
    }

    /**
     * Reads only the top row by N_ord; both an empty list and a null order count as 0.
     */
    private static int getFavoritesMaxOrder(DaoSession daoSession) {
        final QueryBuilder<GDAOUserSelectedEntity> qb = daoSession.getGDAOUserSelectedEntityDao().queryBuilder();
        qb.where(GDAOUserSelectedEntityDao.Properties.Subtype.eq(UserSelectedEntity.SUBTYPE_FAVORITE));

        qb.orderDesc(GDAOUserSelectedEntityDao.Properties.N_ord);
        qb.limit(1);
        List<GDAOUserSelectedEntity> result = qb.list();
        if (result.isEmpty()) return 0;
        Integer order = result.get(0).getNOrd();
        return order == null ? 0 : order;
    }
    /*
    * getters
    * */
    public long      getId() { return mDbUserSelectedEntity.getId();}

    public int      getSubtype() {
        return mDbUserSelectedEntity.getSubtype();
    }

    public long      getTimestamp() {return mDbUserSelectedEntity.getTimestamp(); }

    public int       getType() {return mDbUserSelectedEntity.getType();}

    public boolean isRadio() {
        return getType() == TYPE_RADIO;
    }

    public boolean isPodcast() {
        return getType() == TYPE_PODCAST;
    }

    public boolean isRecent() {
        return getSubtype() == SUBTYPE_RECENT;
    }

    public boolean isFavorite() {
        return getSubtype() == SUBTYPE_FAVORITE;
    }

    /**
     * A stored null order reads as 0, matching getFavoritesMaxOrder.
     */
    public int getOrder() {
        Integer nOrder = mDbUserSelectedEntity.getNOrd();
        return nOrder == null ? 0 : nOrder;
    }

    /*
    * setters
    * */
    public void setId(long object_id) {
        mDbUserSelectedEntity.setId(object_id);
    }

    public void setType(int object_type) {
        mDbUserSelectedEntity.setType(object_type);
    }

    public void setOrder(int order) { mDbUserSelectedEntity.setNOrd(order); }

    /**
     * Chooses the loader from the stored type. Any type other than radio or podcast, such as -1,
     * throws an Error instead of returning null.
     */
    public UserSelectable getObject(DaoSession daoSession) {
        UserSelectable result = null;

        switch (getType()){
            case TYPE_RADIO:
                result = Radio.Companion.getById(daoSession, getId());
                break;

            case TYPE_PODCAST:
                result = Podcast.Queries.load(daoSession, getId());
                break;

            default: throw new Error("Unsupported type!");
        }
        return result;
    }

    /**
     * A null list gives null, and null elements are skipped, so the result can be shorter than the
     * input.
     */
    private static List<UserSelectedEntity> convertList(final List<GDAOUserSelectedEntity> list) {
        if (list == null) return null;
        final List<UserSelectedEntity> result = new ArrayList<>();
        for (GDAOUserSelectedEntity e : list) {
            if (e != null) {
                result.add(new UserSelectedEntity(e));
            }
        }
        return result;
    }
}
