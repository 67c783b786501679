/*
 * Carries one state row: a numeric id assigned by SQLite on insert, a name and a country number,
 * all nullable. GDAOStateDao writes them in that order and copies the new id back after inserting.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of the "state" table.
 */
public class GDAOState implements Serializable {

    private Long id;
    private String name;
    private Long country;

    public GDAOState() {
    }

    public GDAOState(Long id, String name, Long country) {
        this.id = id;
        this.name = name;
        this.country = country;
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

    public Long getCountry() {
        return country;
    }

    public void setCountry(Long country) {
        this.country = country;
    }
}
