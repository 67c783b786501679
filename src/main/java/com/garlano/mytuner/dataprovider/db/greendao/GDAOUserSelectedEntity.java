/*
 * Records one user selection: a Long id, integer type and subtype codes, a Long timestamp and an
 * ordering number n_ord, all nullable and settable. It is a plain holder; nothing here decides how
 * type and subtype combine.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOUserSelectedEntity implements Serializable {

    private Long id;
    private Integer type;
    private Integer subtype;
    private Long timestamp;
    /**
     * Ordering position, exposed through getNOrd and setNOrd; nothing here keeps it unique or in
     * sequence.
     */
    private Integer n_ord;

    public GDAOUserSelectedEntity() {
    }

    public GDAOUserSelectedEntity(Long id, Integer type, Integer subtype, Long timestamp, Integer n_ord) {
        this.id = id;
        this.type = type;
        this.subtype = subtype;
        this.timestamp = timestamp;
        this.n_ord = n_ord;
    }

    public Long getId() {
        return this.id;
    }

    public Integer getNOrd() {
        return this.n_ord;
    }

    public Integer getSubtype() {
        return this.subtype;
    }

    public Long getTimestamp() {
        return this.timestamp;
    }

    public Integer getType() {
        return this.type;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setNOrd(Integer n_ord) {
        this.n_ord = n_ord;
    }

    public void setSubtype(Integer subtype) {
        this.subtype = subtype;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
