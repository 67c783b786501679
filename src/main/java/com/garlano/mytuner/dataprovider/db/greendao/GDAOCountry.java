/*
 * Holds a country row: name, flag image URL, code and two display flags. Apart from the id, values
 * can only be set through the constructor, so they are fixed after creation. GDAORadio.getCountry
 * loads instances of this class, and GDAORadio.getSubtitle falls back to its name.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOCountry implements Serializable {
    private Long id;
    private String name;
    private String flag_url;
    private String code;
    private Boolean show_in_list;
    private Boolean use_states;

    public GDAOCountry(Long id, String name, String flag_url, String code, Boolean show_in_list, Boolean use_states) {
        this.id = id;
        this.name = name;
        this.flag_url = flag_url;
        this.code = code;
        this.show_in_list = show_in_list;
        this.use_states = use_states;
    }

    public String getCode() {
        return this.code;
    }

    public String getFlagUrl() {
        return this.flag_url;
    }

    public Long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public Boolean getShowInList() {
        return this.show_in_list;
    }

    public Boolean getUseStates() {
        return this.use_states;
    }

    /**
     * The only setter. It lets the key be assigned after creation while every other field stays as
     * constructed.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
