package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * Links a radio to a city with a frequency string. There are no setters, so the values are fixed
 * at construction.
 */
public class GDAORadioCity implements Serializable {
    private Long radio;
    private Long city;
    private String frequency;

    public GDAORadioCity(Long radio, Long city, String frequency) {
        this.radio = radio;
        this.city = city;
        this.frequency = frequency;
    }

    public Long getCity() {
        return this.city;
    }

    public String getFrequency() {
        return this.frequency;
    }

    public Long getRadio() {
        return this.radio;
    }
}
