package com.garlano.ituner.media.service2.dependencies.metadata;

import android.util.Log;

import com.garlano.ituner.application.AppSettingsManager;
import com.garlano.ituner.preference.Preferences;
import com.garlano.ituner.utils.Utils;
import com.garlano.mytuner.dataprovider.api.APIResponse;
import com.garlano.mytuner.dataprovider.api.MetadataAPI;

import io.reactivex.Observable;

import java.util.Date;

public class RxServerMetadataObservable {
    private static final String TAG = "RxServerMetadataObservable";

    private RxServerMetadataObservable() {}

    public static Observable<RxServerMetadataResult> getObservable(long radioId) {
        return getMetadataFromApi(radioId);
    }

    private static Observable<RxServerMetadataResult> getMetadataFromApi(long radioId) {
        // fromCallable runs the request anew on every subscription, so each repeat makes a fresh
        // call.
        return Observable.fromCallable(() -> executeApiCall(radioId));
    }

    private static RxServerMetadataResult executeApiCall(long radioId) {
        Date reqDate = Utils.getCurrentDate();
        RxServerMetadataResult result;

        String deviceToken = Preferences.getDeviceToken();
        // Without a device token no request is sent; the null metadata makes the caller keep
        // polling.
        if (deviceToken == null) {
            result = new RxServerMetadataResult(null, reqDate);
        }
        else {
            String appCodename = AppSettingsManager.getInstance().getAppCodename();
            try {
                // Unix time in seconds, e.g. 1700000000123 ms becomes 1700000000.
                long time = System.currentTimeMillis() / 1000L;
                APIResponse.RadioMetadata apiMetadata = MetadataAPI.getMetadataForRadio(appCodename, radioId, time, deviceToken);
                result = new RxServerMetadataResult(apiMetadata, reqDate);
            } catch (Throwable e) {
                Log.e(TAG, "Unable to execute API request", e);
                result = new RxServerMetadataResult(null, reqDate);
            }
        }

        return result;
    }
}
