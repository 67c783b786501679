/*
 * Plain serializable holder for one genre row, an id and a name, both nullable; GDAOGenreDao
 * builds it through the two-argument constructor and reads it back through the getters.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of the "genre" table.
 */
public class GDAOGenre implements Serializable {

    private Long id;
    private String name;

    public GDAOGenre() {
    }

    public GDAOGenre(Long id, String name) {
        this.id = id;
        this.name = name;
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
}
