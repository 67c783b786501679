/*
 * Wraps one greenDAO detail row linking a radio id to a radio-list id with a rank, reading and
 * writing each value straight through to that row. Radio.getAllForRadioList reads the same table
 * to rank the radios within a list.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.GDAORadioListDetail;

public class RadioListDetail {

    /**
     * Backing row; the setters change it in place and no save is issued here.
     */
    private final GDAORadioListDetail mDbRadioListDetail;

    private RadioListDetail(GDAORadioListDetail oldRadioDetail) {
        this.mDbRadioListDetail = oldRadioDetail;
    }

    // =============================================================================================
    // Accessors
    // =============================================================================================

    public long getRadio() {
        return mDbRadioListDetail.getRadio();
    }

    public long getRadioList() {
        return mDbRadioListDetail.getRadio_list();
    }

    public long getRank() {
        return mDbRadioListDetail.getRank();
    }

    public void setRadio(long radio) {
        mDbRadioListDetail.setRadio(radio);
    }

    public void setRadioList(long radio_list) {
        mDbRadioListDetail.setRadio_list(radio_list);
    }

    public void setRank(long rank) {
        mDbRadioListDetail.setRank(rank);
    }
}
