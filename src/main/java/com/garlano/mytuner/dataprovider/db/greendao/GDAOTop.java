/*
 * Holds one row of the top table: a numeric id assigned on insert and five text fields for name,
 * artist, image URL, stream URL and country code, all nullable. Getter and setter names keep the
 * underscores of the fields, and GDAOTopDao calls them by those names in column order.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * One row of the "top" table.
 */
public class GDAOTop implements Serializable {

    private Long id;
    private String name;
    private String artist;
    /**
     * The image, stream and country fields are plain strings; nothing here checks their format.
     */
    private String image_url;
    private String stream_url;
    private String country_code;

    public GDAOTop() {
    }

    public GDAOTop(Long id, String name, String artist, String image_url, String stream_url, String country_code) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.image_url = image_url;
        this.stream_url = stream_url;
        this.country_code = country_code;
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

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getStream_url() {
        return stream_url;
    }

    public void setStream_url(String stream_url) {
        this.stream_url = stream_url;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }
}
