/*
 * Turns the player's ICY title callbacks into MetadataResponse values enriched by an Apple song
 * search. observeIcyMetadata installs a listener for each subscription and clears it on dispose.
 * getObservable filters and de-duplicates the raw titles, looks each one up through
 * getAppleMetadataFromApi and maps the hit with parseAppleMetadata.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import com.garlano.ituner.media.player.LocalRemotePlayer;
import com.garlano.ituner.media.player.listeners.MetadataListener;
import com.garlano.ituner.utils.AppUtils;
import com.garlano.mytuner.dataprovider.api.apple.AppleSong;
import com.garlano.mytuner.dataprovider.api.apple.AppleSongsAPI;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxIcyMetadataObservable {
    private static final String TAG = "RxIcyMetadataObservable";

    private RxIcyMetadataObservable() {}

    public static Observable<MetadataResponse> getObservable(LocalRemotePlayer player, String stationId) {
        // The listener is registered on the main thread, while filtering and the blocking search
        // run on the io scheduler. Null and empty titles are dropped, and a title repeated back to
        // back is searched only once.
        return observeIcyMetadata(player)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(Schedulers.io())
                .filter(s -> s != null && !s.isEmpty())
                .distinctUntilChanged()
                .flatMap(metaString -> {
                    // The date is taken before the search, so a response carries the time the
                    // title was seen. A failed search yields an empty response for this title
                    // instead of ending the stream.
                    Date metaDate = AppUtils.getCurrentDate();
                    return getAppleMetadataFromApi(metaString, stationId)
                            .map((info) -> parseAppleMetadata(info, metaString, stationId, metaDate))
                            .onErrorReturnItem(MetadataResponse.Companion.emptyResponse(stationId, metaDate))
                            .toObservable();
                });
    }

    private static Observable<String> observeIcyMetadata(LocalRemotePlayer localRemotePlayer) {
        // Each subscription installs a listener bound to its own emitter, and disposing sets the
        // player's listener to null.
        return Observable.create((ObservableOnSubscribe<String>) e ->
                localRemotePlayer.setMetadataListener(new PlayerMetadataListener(e)))
                .doOnDispose(() -> localRemotePlayer.setMetadataListener(null));
    }

    private static Single<AppleSong> getAppleMetadataFromApi(String artistAndTrack, String country) {
        return Single.fromCallable(() -> {
            AppleSong info = AppleSongsAPI.INSTANCE.searchSong(artistAndTrack, country);

            // RxJava's fromCallable treats a null return as an error, so a missing hit becomes
            // AppleSong.EMPTY and still maps to a response.
            if (info == null) {
                info = AppleSong.EMPTY;
            }

            return info;
        });
    }

    private static MetadataResponse parseAppleMetadata(AppleSong info, String icy, String radioCountry, Date date) {
        return new MetadataResponse(
                info.getArtist(),
                info.getTrackName(),
                info.getArtwork(),
                icy,
                info.getTrackId(),
                info.getPreviewUrl(),
                radioCountry,
                date
        );
    }

    public static class PlayerMetadataListener implements MetadataListener {
        private ObservableEmitter<String> emitter;

        public PlayerMetadataListener(ObservableEmitter<String> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onMetadata(String s) {
            // Drops titles that arrive after disposal but before the listener is cleared.
            if (!emitter.isDisposed()) {
                emitter.onNext(s);
            }
        }
    }
}
