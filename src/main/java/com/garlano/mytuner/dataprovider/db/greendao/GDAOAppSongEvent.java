/*
 * Records one song heard on a radio: radio and song ids, a metadata string, string start and end
 * timestamps, and two flags for whether the listener was switching stations and whether the volume
 * was raised. The fields are nullable boxed values set through the positional constructor or the
 * setters, with no checks.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOAppSongEvent implements Serializable {
    private Long id;
    private Long radio;
    private Long song;
    /**
     * Unlike the playback event, metadata here is a String rather than a Boolean flag.
     */
    private String metadata;
    private String start_date;
    private String end_date;
    /**
     * Both flags are Boolean objects, so their getters may return null, and unboxing one straight
     * into a boolean then throws a NullPointerException.
     */
    private Boolean was_zapping;
    private Boolean increased_volume;

    public GDAOAppSongEvent() {
    }

    public GDAOAppSongEvent(Long id, Long radio, Long song, String metadata, String start_date, String end_date, Boolean was_zapping, Boolean increased_volume) {
        this.id = id;
        this.radio = radio;
        this.song = song;
        this.metadata = metadata;
        this.start_date = start_date;
        this.end_date = end_date;
        this.was_zapping = was_zapping;
        this.increased_volume = increased_volume;
    }

    public String getEndDate() {
        return this.end_date;
    }

    public Long getId() {
        return this.id;
    }

    public Boolean getIncreasedVolume() {
        return this.increased_volume;
    }

    public String getMetadata() {
        return this.metadata;
    }

    public Long getRadio() {
        return this.radio;
    }

    public Long getSong() {
        return this.song;
    }

    public String getStartDate() {
        return this.start_date;
    }

    public Boolean getWasZapping() {
        return this.was_zapping;
    }

    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIncreasedVolume(Boolean increased_volume) {
        this.increased_volume = increased_volume;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public void setSong(Long song) {
        this.song = song;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setWasZapping(Boolean was_zapping) {
        this.was_zapping = was_zapping;
    }

}
