/*
 * Holds one row of the city table: a name, coordinates, and the ids of its country and state.
 * GDAOCityDao creates these objects from cursor rows and hands each one its DaoSession.
 * getCountryEntity then uses that session to look up the related country on demand.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of the "city" table.
 */
public class GDAOCity implements Serializable {

    private Long id;
    private String name;
    private Double latitude;
    private Double longitude;
    /**
     * Raw country id, not an object. getCountryEntity turns it into a GDAOCountry.
     */
    private Long country;
    private Long state;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public GDAOCity() {
    }

    public GDAOCity(Long id, String name, Double latitude, Double longitude, Long country, Long state) {
        this.id = id;
        this.name = name;
        this.latitude = latitude;
        this.longitude = longitude;
        this.country = country;
        this.state = state;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }

    public Long getState() {
        return state;
    }

    public void setState(Long state) {
        this.state = state;
    }

    /**
     * Called by GDAOCityDao.attachEntity. The field is transient, so an instance restored by Java
     * deserialization has no session until this is called again.
     */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /** To-one relationship, resolved on each access from the session that loaded this row. */
    public GDAOCountry getCountryEntity() {
        // Returns null when the city was never attached to a session or has no country id.
        if (daoSession == null || country == null) {
            return null;
        }
        // Each call queries through the country DAO. With a Session identity scope, repeat calls
        // can return the cached instance. An id with no matching row gives null.
        return daoSession.getGDAOCountryDao().load(country);
    }
}
