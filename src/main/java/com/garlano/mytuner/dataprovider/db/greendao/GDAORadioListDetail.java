package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

/**
 * Places a radio at a rank within a radio list. All three values are fixed at construction and may
 * be null.
 */
public class GDAORadioListDetail implements Serializable {
    private Long rank;
    private Long radio;
    private Long radio_list;

    public GDAORadioListDetail(Long rank, Long radio, Long radio_list) {
        this.rank = rank;
        this.radio = radio;
        this.radio_list = radio_list;
    }

    public Long getRadio() {
        return this.radio;
    }

    public Long getRadioList() {
        return this.radio_list;
    }

    public Long getRank() {
        return this.rank;
    }
}
