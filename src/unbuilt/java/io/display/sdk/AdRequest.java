/*
 * Asks the ad service for ads on one placement and hands the result to an optional listener.
 * requestAd checks the placement through the Controller singleton, then sends the app id,
 * placement id and requestData through the controller's service client. On success each "ads"
 * entry becomes an AdUnit through AdUnit.factory, tagged with this request's placement and request
 * ids, and the usable units are wrapped in a new AdProvider. The listener gets onAdReceived in
 * that case, and onNoAds when no unit is usable, the service reports an error, or either call
 * throws one of the caught SDK exceptions.
 */
package io.display.sdk;

import io.display.sdk.ads.Ad;
import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdRequestListener;
import io.display.sdk.listeners.ServiceResponseListener;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdRequest {
    public AdProvider adProvider;
    public String placementId;
    public String requestId;
    public AdRequestListener listener;
    public JSONObject requestData;

    public AdRequest(String placementId) {
        this.placementId = placementId;
        // The identity hash is appended in decimal, e.g. "AdRequest@12345"; AdUnit.close finds
        // this request in its placement by this string.
        requestId = "AdRequest" + "@" + hashCode();
        requestData = new JSONObject();
    }

    public final void requestAd(){
        // Cleared first so an empty or failed response leaves no provider from an earlier call.
        adProvider = null;
        final Controller controller = Controller.getInstance();
        ServiceClient serviceClient = controller.serviceClient;
        try {
            // The returned placement is unused; the lookup is made so that a failure throws before
            // any request goes out.
            controller.getPlacement(placementId);
            serviceClient.requestAds(controller.appId, placementId, requestData, new ServiceResponseListener() {

                @Override
                public final void onSuccessResponse(JSONObject response) {
                    try {

                        // A missing "ads" array throws JSONException, which is printed below with
                        // no listener call.
                        JSONArray adsJSONArray = response.getJSONArray("ads");

                        LinkedList<Ad> adUnitList = new LinkedList<>();
                        for (int i = 0; i < adsJSONArray.length(); i++) {
                            // Each entry has its own try, so a bad entry is printed and skipped
                            // while the rest still load.
                            try {
                                JSONObject adUnit = (JSONObject) adsJSONArray.get(i);
                                JSONObject adJSON = adUnit.getJSONObject("ad");
                                JSONObject offeringJSON = adUnit.optJSONObject("offering");

                                AdUnit unit = AdUnit.factory(requestId, adJSON, offeringJSON);
                                if (unit != null) {
                                    unit.placementId = placementId;
                                    unit.requestId = requestId;
                                    adUnitList.add(unit);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (adUnitList.size() == 0) {
                            if(listener != null) {
                                listener.onNoAds();
                            }
                            return;
                        }

                        adProvider = new AdProvider(adUnitList);
                        if(listener != null){
                            listener.onAdReceived(adProvider);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public final void onErrorResponse(String errorMessage, JSONObject errorJSON) {
                    if(listener != null){
                        listener.onNoAds();
                    }
                }
            });

        } catch (DioSdkException | DioSdkInternalException e) {
            e.printStackTrace();

            if(listener != null) {
                listener.onNoAds();
            }
        }

    }
}
