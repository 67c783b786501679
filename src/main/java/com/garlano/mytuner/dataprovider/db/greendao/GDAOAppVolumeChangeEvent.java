/*
 * Records one volume change as a start timestamp string plus the volume before and after, with a
 * nullable row id. It is a plain holder with no checks.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOAppVolumeChangeEvent implements Serializable {

    private Long id;
    private String start_date;
    /**
     * Volumes are Float objects with no range enforced here, and either one may be null when the
     * no-argument constructor is used.
     */
    private Float start_volume;
    private Float end_volume;

    public GDAOAppVolumeChangeEvent() {
    }

    public GDAOAppVolumeChangeEvent(Long id, String start_date, Float start_volume, Float end_volume) {
        this.id = id;
        this.start_date = start_date;
        this.start_volume = start_volume;
        this.end_volume = end_volume;
    }

    public Float getEndVolume() {
        return this.end_volume;
    }

    public Long getId() {
        return this.id;
    }

    public String getStartDate() {
        return this.start_date;
    }

    public Float getStartVolume() {
        return this.start_volume;
    }

    public void setEndVolume(Float end_volume) {
        this.end_volume = end_volume;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setStartVolume(Float start_volume) {
        this.start_volume = start_volume;
    }

}
