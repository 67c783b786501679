/*
 * Fetches a station's server metadata once per subscription and wraps it, with the request time,
 * in a MetadataResult. A missing device token, or any Throwable from the fetch, gives a result
 * with null metadata rather than an error.
 */
package com.garlano.ituner.media.service2.dependencies.metadata;

import android.util.Log;

import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.AppUtils;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.api.MetadataClient;

import io.reactivex.Observable;

import java.util.Date;

public class RxServerMetadataObservable {
    private static final String TAG = "RxServerMetadataObservable";

    private RxServerMetadataObservable() {}

    public static Observable<MetadataResult> getObservable(long radioId) {
        return getMetadataFromApi(radioId);
    }

    private static Observable<MetadataResult> getMetadataFromApi(long radioId) {
        // fromCallable runs the call anew on each subscription, which is what lets the master
        // stream poll by re-subscribing.
        return Observable.fromCallable(() -> executeApiCall(radioId));
    }

    private static MetadataResult executeApiCall(long radioId) {
        // The date is captured before the request, so every result, including a null one, records
        // when the poll happened.
        Date reqDate = AppUtils.getCurrentDate();
        MetadataResult result;

        String deviceToken = Preferences.getDeviceToken();
        if (deviceToken == null) {
            result = new MetadataResult(null, reqDate);
        }
        else {
            try {
                // The request time is sent in whole seconds since the epoch, so 1500 ms becomes 1.
                long time = System.currentTimeMillis() / 1000L;
                APIResponse.RadioMetadata apiMetadata = MetadataClient.INSTANCE.fetchRadioMetadata(radioId, time, deviceToken);
                result = new MetadataResult(apiMetadata, reqDate);
            } catch (Throwable e) {
                Log.e(TAG, "Unable to execute API request", e);
                result = new MetadataResult(null, reqDate);
            }
        }

        return result;
    }
}
