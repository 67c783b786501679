/*
 * Builds and holds one greenDAO DAO for each entity table, all working on the one SQLiteDatabase
 * passed in. The constructor proceeds in three passes. First it clones each DaoConfig taken from
 * the caller's map and gives each copy an identity scope of the requested type. Then it creates
 * every DAO with its config and this session. Finally it registers each DAO with the base session
 * under its entity class. Afterwards, clear() empties those identity scopes through the config
 * fields, and the getters hand out the same DAO objects for the whole life of the session.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Each session owns its own config copies, so its identity scopes are set up per session. They are
 * never written back into the map that other sessions may be built from.
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One DAO per entity table. Each is final and assigned once in the constructor, so repeated
     * getter calls always return the same instance.
     */
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPlaybackEventDao gDAOAppPlaybackEventDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOAppPodcastEventDao gDAOAppPodcastEventDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOAppSongEventDao gDAOAppSongEventDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOAppUsageEventDao gDAOAppUsageEventDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOAppVolumeChangeEventDao gDAOAppVolumeChangeEventDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOCityDao gDAOCityDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOCountryDao gDAOCountryDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOGenreDao gDAOGenreDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOOperationDao gDAOOperationDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOPodcastDao gDAOPodcastDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOPlaylistDao gDAOPlaylistDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAORadioCityDao gDAORadioCityDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAORadioDao gDAORadioDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAORadioGenreDao gDAORadioGenreDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDao gDAORadioListDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetailDao gDAORadioListDetailDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOSettingsDao gDAOSettingsDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOStateDao gDAOStateDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOStreamDao gDAOStreamDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOTopDao gDAOTopDao;
    private final com.garlano.mytuner.dataprovider.db.greendao.GDAOUserSelectedEntityDao gDAOUserSelectedEntityDao;

    /**
     * Per-session copies of the map's configs. Each is passed to its DAO, and clear() reaches
     * every identity scope through these fields.
     */
    private final DaoConfig gDAOCountryDaoConfig;
    private final DaoConfig gDAOStateDaoConfig;
    private final DaoConfig gDAOCityDaoConfig;
    private final DaoConfig gDAOGenreDaoConfig;
    private final DaoConfig gDAOStreamDaoConfig;
    private final DaoConfig gDAORadioDaoConfig;
    private final DaoConfig gDAORadioCityDaoConfig;
    private final DaoConfig gDAORadioGenreDaoConfig;
    private final DaoConfig gDAORadioListDaoConfig;
    private final DaoConfig gDAORadioListDetailDaoConfig;
    private final DaoConfig gDAOPodcastDaoConfig;
    private final DaoConfig gDAOPlaylistDaoConfig;
    private final DaoConfig gDAOTopDaoConfig;
    private final DaoConfig gDAOUserSelectedEntityDaoConfig;
    private final DaoConfig gDAOSettingsDaoConfig;
    private final DaoConfig gDAOOperationDaoConfig;
    private final DaoConfig gDAOAppUsageEventDaoConfig;
    private final DaoConfig gDAOAppVolumeChangeEventDaoConfig;
    private final DaoConfig gDAOAppPlaybackEventDaoConfig;
    private final DaoConfig gDAOAppSongEventDaoConfig;
    private final DaoConfig gDAOAppPodcastEventDaoConfig;

    /**
     * db goes to the base session, type chooses the kind of identity scope, and daoConfigMap must
     * hold an entry keyed by each of the 21 DAO classes below. For an absent key, Map.get returns
     * null and the clone call on it throws NullPointerException before any DAO is built.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // clone leaves the map's entry as it is, so one map can feed many sessions.
        // initIdentityScope must run on the copy before the DAO is created with it, because the
        // DAO takes its scope from the config.
        gDAOCountryDaoConfig = daoConfigMap.get(GDAOCountryDao.class).clone();
        gDAOCountryDaoConfig.initIdentityScope(type);

        gDAOStateDaoConfig = daoConfigMap.get(GDAOStateDao.class).clone();
        gDAOStateDaoConfig.initIdentityScope(type);

        gDAOCityDaoConfig = daoConfigMap.get(GDAOCityDao.class).clone();
        gDAOCityDaoConfig.initIdentityScope(type);

        gDAOGenreDaoConfig = daoConfigMap.get(GDAOGenreDao.class).clone();
        gDAOGenreDaoConfig.initIdentityScope(type);

        gDAOStreamDaoConfig = daoConfigMap.get(GDAOStreamDao.class).clone();
        gDAOStreamDaoConfig.initIdentityScope(type);

        gDAORadioDaoConfig = daoConfigMap.get(GDAORadioDao.class).clone();
        gDAORadioDaoConfig.initIdentityScope(type);

        gDAORadioCityDaoConfig = daoConfigMap.get(GDAORadioCityDao.class).clone();
        gDAORadioCityDaoConfig.initIdentityScope(type);

        gDAORadioGenreDaoConfig = daoConfigMap.get(GDAORadioGenreDao.class).clone();
        gDAORadioGenreDaoConfig.initIdentityScope(type);

        gDAORadioListDaoConfig = daoConfigMap.get(GDAORadioListDao.class).clone();
        gDAORadioListDaoConfig.initIdentityScope(type);

        gDAORadioListDetailDaoConfig = daoConfigMap.get(GDAORadioListDetailDao.class).clone();
        gDAORadioListDetailDaoConfig.initIdentityScope(type);

        // Same clone-then-init pair as above. Podcast and playlist configs follow each other with
        // no gap, but they are handled the same way.
        gDAOPodcastDaoConfig = daoConfigMap.get(GDAOPodcastDao.class).clone();
        gDAOPodcastDaoConfig.initIdentityScope(type);
        gDAOPlaylistDaoConfig = daoConfigMap.get(GDAOPlaylistDao.class).clone();
        gDAOPlaylistDaoConfig.initIdentityScope(type);

        gDAOTopDaoConfig = daoConfigMap.get(GDAOTopDao.class).clone();
        gDAOTopDaoConfig.initIdentityScope(type);

        gDAOUserSelectedEntityDaoConfig = daoConfigMap.get(GDAOUserSelectedEntityDao.class).clone();
        gDAOUserSelectedEntityDaoConfig.initIdentityScope(type);

        gDAOSettingsDaoConfig = daoConfigMap.get(GDAOSettingsDao.class).clone();
        gDAOSettingsDaoConfig.initIdentityScope(type);

        gDAOOperationDaoConfig = daoConfigMap.get(GDAOOperationDao.class).clone();
        gDAOOperationDaoConfig.initIdentityScope(type);

        gDAOAppUsageEventDaoConfig = daoConfigMap.get(GDAOAppUsageEventDao.class).clone();
        gDAOAppUsageEventDaoConfig.initIdentityScope(type);

        gDAOAppVolumeChangeEventDaoConfig = daoConfigMap.get(GDAOAppVolumeChangeEventDao.class).clone();
        gDAOAppVolumeChangeEventDaoConfig.initIdentityScope(type);

        gDAOAppPlaybackEventDaoConfig = daoConfigMap.get(GDAOAppPlaybackEventDao.class).clone();
        gDAOAppPlaybackEventDaoConfig.initIdentityScope(type);

        gDAOAppSongEventDaoConfig = daoConfigMap.get(GDAOAppSongEventDao.class).clone();
        gDAOAppSongEventDaoConfig.initIdentityScope(type);

        gDAOAppPodcastEventDaoConfig = daoConfigMap.get(GDAOAppPodcastEventDao.class).clone();
        gDAOAppPodcastEventDaoConfig.initIdentityScope(type);

        // DAOs are created only after every config has its scope. Each receives this session as
        // its owner, so entities and queries from it belong to this session.
        gDAOCountryDao = new GDAOCountryDao(gDAOCountryDaoConfig, this);
        gDAOStateDao = new GDAOStateDao(gDAOStateDaoConfig, this);
        gDAOCityDao = new GDAOCityDao(gDAOCityDaoConfig, this);
        gDAOGenreDao = new GDAOGenreDao(gDAOGenreDaoConfig, this);
        gDAOStreamDao = new GDAOStreamDao(gDAOStreamDaoConfig, this);
        gDAORadioDao = new GDAORadioDao(gDAORadioDaoConfig, this);
        gDAORadioCityDao = new GDAORadioCityDao(gDAORadioCityDaoConfig, this);
        gDAORadioGenreDao = new GDAORadioGenreDao(gDAORadioGenreDaoConfig, this);
        gDAORadioListDao = new GDAORadioListDao(gDAORadioListDaoConfig, this);
        gDAORadioListDetailDao = new GDAORadioListDetailDao(gDAORadioListDetailDaoConfig, this);
        gDAOPodcastDao = new GDAOPodcastDao(gDAOPodcastDaoConfig, this);
        gDAOPlaylistDao = new GDAOPlaylistDao(gDAOPlaylistDaoConfig, this);
        gDAOTopDao = new GDAOTopDao(gDAOTopDaoConfig, this);
        gDAOUserSelectedEntityDao = new GDAOUserSelectedEntityDao(gDAOUserSelectedEntityDaoConfig, this);
        gDAOSettingsDao = new GDAOSettingsDao(gDAOSettingsDaoConfig, this);
        gDAOOperationDao = new GDAOOperationDao(gDAOOperationDaoConfig, this);
        gDAOAppUsageEventDao = new GDAOAppUsageEventDao(gDAOAppUsageEventDaoConfig, this);
        gDAOAppVolumeChangeEventDao = new GDAOAppVolumeChangeEventDao(gDAOAppVolumeChangeEventDaoConfig, this);
        gDAOAppPlaybackEventDao = new GDAOAppPlaybackEventDao(gDAOAppPlaybackEventDaoConfig, this);
        gDAOAppSongEventDao = new GDAOAppSongEventDao(gDAOAppSongEventDaoConfig, this);
        gDAOAppPodcastEventDao = new GDAOAppPodcastEventDao(gDAOAppPodcastEventDaoConfig, this);

        // registerDao maps each entity class to its DAO inside the base session. The base
        // session's entity-level calls, which look up a DAO from an entity's class, depend on
        // this. An entity class left out here could not go through those calls.
        registerDao(GDAOCountry.class, gDAOCountryDao);
        registerDao(GDAOState.class, gDAOStateDao);
        registerDao(GDAOCity.class, gDAOCityDao);
        registerDao(GDAOGenre.class, gDAOGenreDao);
        registerDao(GDAOStream.class, gDAOStreamDao);
        registerDao(GDAORadio.class, gDAORadioDao);
        registerDao(GDAORadioCity.class, gDAORadioCityDao);
        registerDao(GDAORadioGenre.class, gDAORadioGenreDao);
        registerDao(GDAORadioList.class, gDAORadioListDao);
        registerDao(GDAORadioListDetail.class, gDAORadioListDetailDao);
        registerDao(GDAOPodcast.class, gDAOPodcastDao);
        registerDao(GDAOPlaylist.class, gDAOPlaylistDao);
        registerDao(GDAOTop.class, gDAOTopDao);
        registerDao(GDAOUserSelectedEntity.class, gDAOUserSelectedEntityDao);
        registerDao(GDAOSettings.class, gDAOSettingsDao);
        registerDao(GDAOOperation.class, gDAOOperationDao);
        registerDao(GDAOAppUsageEvent.class, gDAOAppUsageEventDao);
        registerDao(GDAOAppVolumeChangeEvent.class, gDAOAppVolumeChangeEventDao);
        registerDao(GDAOAppPlaybackEvent.class, gDAOAppPlaybackEventDao);
        registerDao(GDAOAppSongEvent.class, gDAOAppSongEventDao);
        registerDao(GDAOAppPodcastEvent.class, gDAOAppPodcastEventDao);
    }
    
    /**
     * Empties the identity scope of all 21 entity types. After this, loads build new objects from
     * database rows instead of returning objects already held in memory. Rows in the database and
     * the DAO objects themselves are not touched.
     */
    public void clear() {
        gDAOCountryDaoConfig.getIdentityScope().clear();
        gDAOStateDaoConfig.getIdentityScope().clear();
        gDAOCityDaoConfig.getIdentityScope().clear();
        gDAOGenreDaoConfig.getIdentityScope().clear();
        gDAOStreamDaoConfig.getIdentityScope().clear();
        gDAORadioDaoConfig.getIdentityScope().clear();
        gDAORadioCityDaoConfig.getIdentityScope().clear();
        gDAORadioGenreDaoConfig.getIdentityScope().clear();
        gDAORadioListDaoConfig.getIdentityScope().clear();
        gDAORadioListDetailDaoConfig.getIdentityScope().clear();
        gDAOPodcastDaoConfig.getIdentityScope().clear();
        gDAOPlaylistDaoConfig.getIdentityScope().clear();
        gDAOTopDaoConfig.getIdentityScope().clear();
        gDAOUserSelectedEntityDaoConfig.getIdentityScope().clear();
        gDAOSettingsDaoConfig.getIdentityScope().clear();
        gDAOOperationDaoConfig.getIdentityScope().clear();
        gDAOAppUsageEventDaoConfig.getIdentityScope().clear();
        gDAOAppVolumeChangeEventDaoConfig.getIdentityScope().clear();
        gDAOAppPlaybackEventDaoConfig.getIdentityScope().clear();
        gDAOAppSongEventDaoConfig.getIdentityScope().clear();
        gDAOAppPodcastEventDaoConfig.getIdentityScope().clear();
    }

    /**
     * Getters only return the final fields filled in the constructor; no call creates or
     * re-registers a DAO.
     */
    public GDAOAppPlaybackEventDao getGDAOAppPlaybackEventDao() {
        return gDAOAppPlaybackEventDao;
    }

    public GDAOAppPodcastEventDao getGDAOAppPodcastEventDao() {
        return gDAOAppPodcastEventDao;
    }

    public GDAOAppSongEventDao getGDAOAppSongEventDao() {
        return gDAOAppSongEventDao;
    }

    public GDAOAppUsageEventDao getGDAOAppUsageEventDao() {
        return gDAOAppUsageEventDao;
    }

    /**
     * The name differs from the pattern of the other getters, but it returns the
     * gDAOAppVolumeChangeEventDao built and registered in the constructor.
     */
    public GDAOAppVolumeChangeEventDao getVolumeEventDao() {
        return gDAOAppVolumeChangeEventDao;
    }

    public GDAOCityDao getGDAOCityDao() {
        return gDAOCityDao;
    }

    public GDAOCountryDao getGDAOCountryDao() {
        return gDAOCountryDao;
    }

    public GDAOGenreDao getGDAOGenreDao() {
        return gDAOGenreDao;
    }

    public GDAOOperationDao getGDAOOperationDao() {
        return gDAOOperationDao;
    }

    public GDAOPodcastDao getGDAOPodcastDao() {
        return gDAOPodcastDao;
    }

    public GDAOPlaylistDao getGDAOPlaylistDao() {
        return gDAOPlaylistDao;
    }

    public GDAORadioCityDao getGDAORadioCityDao() {
        return gDAORadioCityDao;
    }

    public GDAORadioDao getGDAORadioDao() {
        return gDAORadioDao;
    }

    public GDAORadioGenreDao getGDAORadioGenreDao() {
        return gDAORadioGenreDao;
    }

    public GDAORadioListDao getGDAORadioListDao() {
        return gDAORadioListDao;
    }

    public GDAORadioListDetailDao getGDAORadioListDetailDao() {
        return gDAORadioListDetailDao;
    }

    public GDAOSettingsDao getGDAOSettingsDao() {
        return gDAOSettingsDao;
    }

    public GDAOStateDao getGDAOStateDao() {
        return gDAOStateDao;
    }

    public GDAOStreamDao getGDAOStreamDao() {
        return gDAOStreamDao;
    }

    public GDAOTopDao getGDAOTopDao() {
        return gDAOTopDao;
    }

    public GDAOUserSelectedEntityDao getGDAOUserSelectedEntityDao() {
        return gDAOUserSelectedEntityDao;
    }

}
