/*
 * Reads every stored playback, song, podcast, usage and volume-change event through the given
 * DaoSession and turns each into a HashMap keyed by the snake_case names used for reporting, with
 * one list per event kind. Each method is independent and keeps no state: it loads all rows,
 * copies getter values into a fresh map per row and returns the list. Most methods return null
 * rather than an empty list when nothing is stored, so callers must check for null. Usage events
 * are also merged, so each map describes a whole session rather than a single event.
 */
package com.garlano.mytuner.dataprovider.api;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.AppPlaybackEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppPodcastEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppSongEvent;
import com.garlano.mytuner.dataprovider.db.objects.AppUsageEvent;
import com.garlano.mytuner.dataprovider.db.objects.VolumeEventQueries;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class APIUtils {

    /**
     * Returns null when the query yields null or no rows, otherwise one map per playback event in
     * query order; connecting_date comes from getPlayDate and has_metadata from getMetadata.
     */
    public static List<HashMap<String, Object>> getAllPlaybackEvents(DaoSession daoSession) {
        List<AppPlaybackEvent> playbackEvents = AppPlaybackEvent.getAll(daoSession);
        List<HashMap<String, Object>> playbackEventsMap = null;

        if (playbackEvents != null && !playbackEvents.isEmpty()) {
            playbackEventsMap = new ArrayList<>();

            for (AppPlaybackEvent p : playbackEvents) {

                HashMap<String, Object> eventObject = new HashMap<>();

                eventObject.put("radio_id", p.getRadio());
                eventObject.put("stream_id", p.getStream());
                eventObject.put("success", p.getSuccess());
                eventObject.put("start_date", p.getStartDate());
                eventObject.put("end_date", p.getEndDate());
                eventObject.put("connecting_date", p.getPlayDate());
                eventObject.put("error_description", p.getErrorDescription());
                eventObject.put("has_metadata", p.getMetadata());
                eventObject.put("source", p.getSource());

                playbackEventsMap.add(eventObject);
            }
        }

        return playbackEventsMap;
    }

    /**
     * Follows the same null-on-empty rule as playback events; increased_volume is read from
     * hasIncreasedVolume.
     */
    public static List<HashMap<String, Object>> getAllSongEvents(DaoSession daoSession) {
        List<AppSongEvent> songEvents = AppSongEvent.getAll(daoSession);
        List<HashMap<String, Object>> songEventsMap = null;

        if (songEvents != null && !songEvents.isEmpty()) {
            songEventsMap = new ArrayList<>();

            for (AppSongEvent s : songEvents) {

                HashMap<String, Object> songEventsObject = new HashMap<>();

                songEventsObject.put("radio_id", s.getRadio());
                songEventsObject.put("song_id", s.getSong());
                songEventsObject.put("start_date", s.getStartDate());
                songEventsObject.put("end_date", s.getEndDate());
                songEventsObject.put("was_zapping", s.getWasZapping());
                songEventsObject.put("metadata", s.getMetadata());
                songEventsObject.put("increased_volume", s.hasIncreasedVolume());

                songEventsMap.add(songEventsObject);
            }
        }

        return songEventsMap;
    }

    public static List<HashMap<String, Object>> getAllPodcastEvents(DaoSession daoSession) {
        List<AppPodcastEvent> podcastEvents = AppPodcastEvent.getAll(daoSession);
        List<HashMap<String, Object>> podcastEventsMap = null;

        // Only a null query result gives null here; an empty result passes this check and yields
        // an empty list, unlike the other event kinds.
        if (podcastEvents != null) {
            podcastEventsMap = new ArrayList<>();

            for (AppPodcastEvent p : podcastEvents) {

                HashMap<String, Object> podcastEventsObject = new HashMap<>();

                podcastEventsObject.put("podcast_id", p.getPodcastId());
                podcastEventsObject.put("episode_id", p.getEpisodeId());
                podcastEventsObject.put("start_date", p.getStartDate());
                podcastEventsObject.put("connecting_date", p.getPlayDate());
                podcastEventsObject.put("time_played", p.getTimePlayed());
                podcastEventsObject.put("success", p.getSuccess());

                podcastEventsMap.add(podcastEventsObject);
            }
        }

        return podcastEventsMap;
    }

    /**
     * Merges events into one map per session id: a startup event sets start_date and any other
     * event sets end_date, and a later event for the same session overwrites the earlier value of
     * that key. For example, (s1, startup, "100") followed by (s1, non-startup, "0") gives
     * {start_date: "100", end_date: null}. The returned list follows HashMap iteration order, not
     * event order.
     */
    public static List<HashMap<String, Object>> getAllUsageEvents(DaoSession daoSession) {
        List<AppUsageEvent> usageEvents = AppUsageEvent.getAll(daoSession);
        HashMap<String, HashMap<String, Object>> stringHashMapHashMap = new HashMap<>();
        List<HashMap<String, Object>> usageSessionsList = new ArrayList<>();

        if (usageEvents != null && !usageEvents.isEmpty()) {
            for(AppUsageEvent appUsageEvent : usageEvents) {
                String sessionId = appUsageEvent.getSessionId();
                HashMap<String, Object> sessionDicionary;
                // Reuses the map already built for this session, so a start and an end from
                // separate rows land in one object.
                if (stringHashMapHashMap.containsKey(sessionId)) {
                    sessionDicionary = stringHashMapHashMap.get(sessionId);
                } else {
                    sessionDicionary = new HashMap<>();
                }
                if (appUsageEvent.getStartup()) {
                    sessionDicionary.put("start_date", appUsageEvent.getDate());
                } else {
                    // A date of "0" becomes an explicit null end_date, so the key is present even
                    // when no end time was recorded.
                    if (appUsageEvent.getDate().equals("0")) {
                        sessionDicionary.put("end_date", null);
                    } else {
                        sessionDicionary.put("end_date", appUsageEvent.getDate());
                    }
                }
                // Only matters for the first event of a session; for later ones it stores the same
                // map back under its id.
                stringHashMapHashMap.put(sessionId, sessionDicionary);
            }

            // Only sessions with a recorded start are reported
            Collection<HashMap<String, Object>> sessions = stringHashMapHashMap.values();
            for(HashMap<String, Object> session : sessions) {
                if (session.containsKey("start_date")) {
                    // Sessions seen only through end events are dropped, so a non-empty event list
                    // can still produce an empty result list.
                    usageSessionsList.add(session);
                }
            }
        } else {
            // With no events at all the method returns null, which matches the other getters.
            usageSessionsList = null;
        }

        return usageSessionsList;
    }

    public static List<HashMap<String, Object>> getAllVolumeChangeEvents(DaoSession daoSession) {
        List<VolumeEventQueries.Event> volumeChangeEvents = VolumeEventQueries.loadAll(daoSession);
        List<HashMap<String, Object>> volumeChangeEventsMap = null;

        // An empty list from loadAll gives a null result; otherwise each event contributes its
        // start date and its start and end volume.
        if (!volumeChangeEvents.isEmpty()) {
            volumeChangeEventsMap = new ArrayList<>();

            for (VolumeEventQueries.Event volumeEvent : volumeChangeEvents) {
                HashMap<String, Object> volumeChangeEventObject = new HashMap<>();

                volumeChangeEventObject.put("start_date", volumeEvent.getStartDate());
                volumeChangeEventObject.put("start_volume", volumeEvent.getStartVolume());
                volumeChangeEventObject.put("end_volume", volumeEvent.getEndVolume());

                volumeChangeEventsMap.add(volumeChangeEventObject);
            }
        }

        return volumeChangeEventsMap;
    }
}
