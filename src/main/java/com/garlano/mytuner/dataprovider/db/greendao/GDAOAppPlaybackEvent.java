/*
 * Holds one playback attempt record as plain mutable fields: the radio and stream that were tried,
 * string timestamps for when it started, began playing and ended, whether it succeeded, and error
 * details. Every field is a boxed type, so null stands for a value not yet known, and the
 * no-argument constructor leaves all of them null. Callers fill it either all at once through the
 * full constructor or step by step through the setters. Nothing here checks or links the values.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOAppPlaybackEvent implements Serializable {

    /**
     * Row key. It stays null until it is assigned through the constructor or setId.
     */
    private Long id;
    private Long radio;
    /**
     * The timestamps are kept as strings, so their format is whatever the caller writes; no
     * parsing happens here.
     */
    private String start_date;
    private String play_date;
    private String end_date;
    /**
     * Boxed so that null can mean the outcome is not recorded yet, which is different from false.
     */
    private Boolean success;
    private Long stream;
    private String stream_url;
    private Boolean metadata;
    /**
     * The three error fields are independent strings; setting one does not clear or require the
     * others.
     */
    private String error_domain;
    private String error_code;
    private String error_description;
    private String source;

    public GDAOAppPlaybackEvent() {
    }

    /**
     * Arguments are taken by position in field order, so swapping two of the String dates or two
     * of the Long ids still compiles but stores values in the wrong fields.
     */
    public GDAOAppPlaybackEvent(Long id, Long radio, String start_date, String play_date, String end_date, Boolean success, Long stream, String stream_url, Boolean metadata, String error_domain, String error_code, String error_description, String source) {
        this.id = id;
        this.radio = radio;
        this.start_date = start_date;
        this.play_date = play_date;
        this.end_date = end_date;
        this.success = success;
        this.stream = stream;
        this.stream_url = stream_url;
        this.metadata = metadata;
        this.error_domain = error_domain;
        this.error_code = error_code;
        this.error_description = error_description;
        this.source = source;
    }

    public String getEndDate() {
        return this.end_date;
    }

    public String getErrorCode() {
        return this.error_code;
    }

    public String getErrorDescription() {
        return this.error_description;
    }

    public String getErrorDomain() {
        return this.error_domain;
    }

    public Long getId() {
        return this.id;
    }

    public Boolean getMetadata() {
        return this.metadata;
    }

    public String getPlayDate() {
        return this.play_date;
    }

    public Long getRadio() {
        return this.radio;
    }

    public String getSource() {
        return this.source;
    }

    public String getStartDate() {
        return this.start_date;
    }

    public Long getStream() {
        return this.stream;
    }

    public String getStreamUrl() {
        return this.stream_url;
    }

    public void setStreamUrl(String stream_url) {
        this.stream_url = stream_url;
    }

    public Boolean getSuccess() {
        return this.success;
    }

    public void setEndDate(String end_date) {
        this.end_date = end_date;
    }

    public void setErrorCode(String error_code) {
        this.error_code = error_code;
    }

    public void setErrorDescription(String error_description) {
        this.error_description = error_description;
    }

    public void setErrorDomain(String error_domain) {
        this.error_domain = error_domain;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMetadata(Boolean metadata) {
        this.metadata = metadata;
    }

    public void setPlayDate(String play_date) {
        this.play_date = play_date;
    }

    public void setRadio(Long radio) {
        this.radio = radio;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setStream(Long stream) {
        this.stream = stream;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

}
