/*
 * Holds one podcast listening record: podcast and episode ids, time played, string start and play
 * timestamps, and a success flag, all as nullable boxed values. It is filled through the
 * positional constructor or the setters and does no validation or conversion.
 */
package com.garlano.mytuner.dataprovider.db.greendao;

import java.io.Serializable;

public class GDAOAppPodcastEvent implements Serializable {
    private Long id;
    private Long podcast;
    private Long episode;
    /**
     * Stored as a Long with no unit conversion here; the unit is whatever the caller supplies.
     */
    private Long time_played;
    private String start_date;
    private String play_date;
    private Boolean success;

    public GDAOAppPodcastEvent() {
    }

    /**
     * Parameter order matches field order. Podcast, episode and time_played are all Long, so the
     * compiler does not catch a mix-up among them.
     */
    public GDAOAppPodcastEvent(Long id, Long podcast, Long episode, Long time_played, String start_date, String play_date, Boolean success) {
        this.id = id;
        this.podcast = podcast;
        this.episode = episode;
        this.time_played = time_played;
        this.start_date = start_date;
        this.play_date = play_date;
        this.success = success;
    }

    public Long getEpisode() {
        return this.episode;
    }

    public Long getId() {
        return this.id;
    }

    public String getPlayDate() {
        return this.play_date;
    }

    public Long getPodcast() {
        return this.podcast;
    }

    public String getStartDate() {
        return this.start_date;
    }

    public Boolean getSuccess() {
        return this.success;
    }

    public Long getTimePlayed() {
        return this.time_played;
    }

    public void setEpisode(Long episode) {
        this.episode = episode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPlayDate(String play_date) {
        this.play_date = play_date;
    }

    public void setPodcast(Long podcast) {
        this.podcast = podcast;
    }

    public void setStartDate(String start_date) {
        this.start_date = start_date;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setTimePlayed(Long time_played) {
        this.time_played = time_played;
    }
}
