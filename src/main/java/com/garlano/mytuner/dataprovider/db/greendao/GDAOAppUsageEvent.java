/*
 * Records one app usage moment: a session id string, a date string and a startup flag, along with
 * a nullable row id. It is a plain holder filled by the constructor or the setters.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOAppUsageEvent implements Serializable {

    private Long id;
    private String session_id;
    private String date;
    /**
     * Boolean object. A caller that unboxes getStartup() must handle the null left by the
     * no-argument constructor.
     */
    private Boolean startup;

    public GDAOAppUsageEvent() {
    }

    public GDAOAppUsageEvent(Long id, String session_id, String date, Boolean startup) {
        this.id = id;
        this.session_id = session_id;
        this.date = date;
        this.startup = startup;
    }

    public String getDate() {
        return this.date;
    }

    public Long getId() {
        return this.id;
    }

    public String getSessionId() {
        return this.session_id;
    }

    public Boolean getStartup() {
        return this.startup;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setSessionId(String session_id) {
        this.session_id = session_id;
    }

    public void setStartup(Boolean startup) {
        this.startup = startup;
    }

}
