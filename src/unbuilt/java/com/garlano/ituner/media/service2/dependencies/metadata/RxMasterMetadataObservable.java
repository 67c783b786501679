/*
 * Builds a station's metadata stream. Server lookups are polled first, and once they stop, the
 * player's ICY titles take over. observeMetadata chains RxServerMetadataObservable, a bounded
 * repeat schedule built by retryAttemptsWithDelay and getAttemptsObservable, the mapping in
 * parseApiMetadata and finally RxIcyMetadataObservable.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.utils.AppUtils;
import com.garlano.mytuner.dataprovider.api.APIResponse;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

public class RxMasterMetadataObservable {
    private static final String TAG = "RxMasterMetadataObservable";

    private static final long SERVER_METADATA_REPEAT_SECONDS = 15;
    private static final int SERVER_FAILED_RETRIES = 2;

    public static Observable<MetadataResponse> observeMetadata(LocalRemotePlayer player, long radioId, String country) {
        // Each re-subscription makes a new server call. With 2 repeats spaced 15 seconds apart,
        // that is at most three calls before the server phase completes and concatWith switches to
        // ICY metadata. An error re-subscribes the server chain after 15 seconds with no limit,
        // which restarts the repeat count. The fallback response's date is fixed when
        // observeMetadata is called, not when an error happens.
        return RxServerMetadataObservable.getObservable(radioId)
                .repeatWhen(attempts -> retryAttemptsWithDelay(
                        attempts,
                        SERVER_METADATA_REPEAT_SECONDS,
                        SERVER_FAILED_RETRIES
                )).takeWhile((result) -> {
                    APIResponse.RadioMetadata apiMeta = result.getMetadata();
                    // A result with null metadata, such as one from a missing token or a failed
                    // call, keeps polling. The first result flagged as having no metadata ends the
                    // server phase early and hands over to ICY.
                    return apiMeta == null || !apiMeta.getNoMetadataAvailable();
                })
                .map((result -> parseApiMetadata(result, country)))
                .distinctUntilChanged()
                .retryWhen((attempts) ->
                        attempts.delay(SERVER_METADATA_REPEAT_SECONDS, TimeUnit.SECONDS)
                )
                .concatWith(RxIcyMetadataObservable.getObservable(player, country))
                .onErrorReturnItem(
                        MetadataResponse.Companion.emptyResponse(country, AppUtils.getCurrentDate())
                );
    }

    private static MetadataResponse parseApiMetadata(MetadataResult result, String radioCountry) {
        APIResponse.RadioMetadata metaInfo = result.getMetadata();
        // Null metadata maps to an empty response stamped with the request date rather than the
        // current time.
        return metaInfo == null ? MetadataResponse.Companion.emptyResponse(radioCountry, result.getRequestDate()) :
                new MetadataResponse(
                        metaInfo.getArtistName(),
                        metaInfo.getTrackName(),
                        metaInfo.getArtworkUrlLarge(),
                        metaInfo.getMetadata(),
                        metaInfo.getItunesSongId(),
                        metaInfo.getPreviewUrl(),
                        radioCountry,
                        result.getRequestDate()
                );
    }

    private static Observable<?> retryAttemptsWithDelay(Observable<?> attempts, long delay, int retries) {
        // Each repeat notification is paired with the next attempt index, and each pair waits
        // delay seconds before re-subscribing. Once the index source is used up, the zip
        // completes, and that completes the repeat.
        return attempts.zipWith(
                getAttemptsObservable(retries),
                (ignored, attempt) -> attempt
        ).flatMap(attempt -> Observable.timer(delay, TimeUnit.SECONDS));
    }

    private static Observable<Integer> getAttemptsObservable(int attemptsCount) {
        // A count of 0 yields no indices, so no repeat happens. A count n above 1 yields 0 to n-1;
        // for example, 2 gives 0 and 1.
        if (attemptsCount < 0) {
            throw new IllegalArgumentException("count >= 0 required but it was " + attemptsCount);
        }
        else if (attemptsCount == 0) {
            return Observable.empty();
        }
        else if (attemptsCount == 1) {
            return Observable.just(0);
        }
        else {
            if (0 + (long)(attemptsCount - 1) > 2147483647L) {
                throw new IllegalArgumentException("Integer overflow");
            }
            else {
                return Observable.range(0, attemptsCount);
            }
        }
    }
}
