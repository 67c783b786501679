/*
 * Writes video playback measurements to the local database, each through a blocking method plus an
 * Async variant that submits it to the shared thread pool. The full video metric gets its
 * serving-info list, with consecutive repeats collapsed, and its events attached before insertion;
 * scores and short-form metrics are inserted as given. Errors are swallowed, no database means no
 * insert, and any callback still runs.
 */
package com.obrazo.sdk.youtube.utils;

import com.obrazo.sdk.database.DatabaseClient;
import com.obrazo.sdk.database.VideoLoadScore;
import com.obrazo.sdk.networking.beans.request.ShortFormVideoMetric;
import com.obrazo.sdk.networking.beans.request.VideoMetric;
import com.obrazo.sdk.networking.beans.request.VideoServingInfo;
import com.obrazo.sdk.utils.ThreadPoolProvider;

import java.util.ArrayList;
import java.util.List;

public class VideoMetricSaver {
    public final String saveVideoMetric(
            List<VideoServingInfo> servingInfoList,
            VideoMetric videoMetric,
            List events,
            Runnable callback) {
        try {
            if (DatabaseClient.getDatabase() == null) {
                return null;
            }

            // Locks the list while it is read, so writers synchronising on the same list cannot
            // change it mid-copy.
            synchronized (servingInfoList) {
                // A null metric skips this step yet still reaches insert; any resulting exception
                // is swallowed.
                if (videoMetric != null) {
                    videoMetric.videoServingInfo = deduplicateServingInfo(servingInfoList);
                    videoMetric.events = events;
                }
            }
            DatabaseClient.getDatabase().videoDao().insert(videoMetric);
        } catch (Exception ignored) {
        } finally {
            if (callback != null) {
                // Runs whether or not the insert happened, on the thread that ran this method.
                callback.run();
            }
        }
        return null;
    }

    /**
     * Collapses only consecutive entries with the same url, keeping the first of each run: urls A,
     * A, B, A give A, B, A. Every url must be non-null, as equals is called on it.
     */
    public List<VideoServingInfo> deduplicateServingInfo(List<VideoServingInfo> inputList) {
        List<VideoServingInfo> outputList = new ArrayList<>();
        String lastUrl = null;

        for (VideoServingInfo currentGroup : inputList) {
            String currentUrl = currentGroup.url();

            // lastUrl starts null, so the first entry is always kept.
            if (currentUrl.equals(lastUrl)) {
                continue;
            }

            outputList.add(currentGroup);
            lastUrl = currentUrl;
        }
        return outputList;
    }

    public void saveVideoMetricAsync(VideoMetric videoMetric, List<VideoServingInfo> videoServingInfoList, List events, Runnable finalRunnable) {
        ThreadPoolProvider.getInstance().submit(() -> saveVideoMetric(videoServingInfoList, videoMetric, events, finalRunnable));
    }

    public static String saveVideoScore(VideoLoadScore score) {
        try {
            if (DatabaseClient.getDatabase() != null) {
                DatabaseClient.getDatabase()
                        .videoScoreDao()
                        .insert(score);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public void saveVideoScoreAsync(VideoLoadScore score) {
        ThreadPoolProvider.getInstance().submit(() -> saveVideoScore(score));
    }

    public static String saveShortFormMetric(ShortFormVideoMetric metric, Runnable callback) {
        try {
            if (DatabaseClient.getDatabase() != null) {
                DatabaseClient.getDatabase()
                        .shortFormVideoDao()
                        .insert(metric);
            }
        } catch (Exception ignored) {
        } finally {
            if (callback != null) callback.run();
        }
        return null;
    }

    public void saveShortFormMetricAsync(ShortFormVideoMetric metric, Runnable finalRunnable) {
        ThreadPoolProvider.getInstance().submit(() -> saveShortFormMetric(metric, finalRunnable));
    }
}
