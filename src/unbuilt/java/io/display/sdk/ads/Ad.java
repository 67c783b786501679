/*
 * Base type for ads that holds their identifiers, data and state flags, and shows interstitial
 * ads. showAd passes a chain of checks in order: the request must still be found through the
 * Controller's placement, and the ad must not be impressed, must be loaded and must implement
 * InterstitialAdInterface. It then claims the Controller's shared adLock, builds the view through
 * the subclass's createAdView, and starts an activity picked by getActivityType with the ids it
 * needs passed as extras. Each failed check logs and returns with the lock untouched.
 */
package io.display.sdk.ads;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import io.display.sdk.Controller;
import io.display.sdk.DioActivity;
import io.display.sdk.DioTranslucentActivity;
import io.display.sdk.ads.supers.InterstitialAdInterface;
import io.display.sdk.exceptions.AdViewException;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.listeners.AdEventListener;

import org.json.JSONObject;

public abstract class Ad {
    protected String id;
    protected JSONObject data;

    // OFFERING DATA
    protected JSONObject offering;

    // FIELDS THAT DETERMINE STATE OF AD
    protected boolean loaded = false;
    protected boolean impressed = false;
    protected boolean beenRendered;

    protected String format;
    protected String requestId;
    public String placementId;

    protected boolean isBanner;
    protected boolean isInterstitial;


    protected abstract void createAdView(Context ctx) throws AdViewException;

    protected AdEventListener eventListener;

    /**
     * Subclasses may override this. "translucent" selects DioTranslucentActivity, and any other
     * value falls through to DioActivity.
     */
    public String getActivityType(){
        return "normal";
    }

    public final void setEventListener(AdEventListener listener){
        this.eventListener = listener;
    }

    public final boolean hasBeenRendered() {
        return this.beenRendered;
    }

    public final boolean isBanner(){
        return this.isBanner;
    }

    public final boolean isInterstitial(){
        return this.isInterstitial;
    }

    public final void showAd(Context ctx){
        try {
            // The result is discarded, because the lookup serves only as a check. If it throws,
            // the message is logged and nothing is shown.
            Controller.getInstance().getPlacement(this.placementId).getAdRequestById(this.requestId);
        } catch (DioSdkException e1) {
            Controller.getInstance().logMessage(e1.getLocalizedMessage(), 2, "io.display.sdk.ads");
            return;
        }

        if (this.impressed) {
            Controller.getInstance().logMessage("trying to call showAd() on an Ad that was already shown.", 2, "io.display.sdk.ads");
            return;
        }

        if (!(this.loaded)){
            Controller.getInstance().logMessage("trying to call showAd() before preloading an ad. Call loadAd() method first.", 2, "io.display.sdk.ads");
            return;
        }

        if (!(this instanceof InterstitialAdInterface)) {
            Controller.getInstance().logMessage("trying to call show() on a non-interstitial ad placement", 2, "io.display.sdk.ads");
            return;
        }

        Controller controller = Controller.getInstance();
        boolean adlockBypass = false;

        // adLock is one flag on the Controller singleton. If another show already holds it, this
        // call only logs and returns.
        if(true != controller.adLock) {
            controller.adLock = true;
            adlockBypass = true;
        }


        if (false == adlockBypass) {
            Controller.getInstance().logMessage("Adlock occupied ignoring showAd()", 0, "io.display.sdk.ads");
            return;
        }

        try {
            // The view is built with the application context, while the activity is started from
            // ctx.
            this.createAdView(ctx.getApplicationContext());
            Intent intent;
            switch (this.getActivityType()){
                case "translucent":
                    intent = new Intent(ctx, DioTranslucentActivity.class);
                    break;

                case "normal":
                default:
                    intent = new Intent(ctx, DioActivity.class);
            }

            intent.putExtra("placementId", this.placementId);
            intent.putExtra("requestId", this.requestId);
            intent.putExtra("ad", this.id);
            intent.putExtra("cmd", "renderAdComponents");
            // Android requires FLAG_ACTIVITY_NEW_TASK when the starting context is not an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);

        }catch(AdViewException e){
            e.printStackTrace();
            // Within showAd, only this failure path clears the lock. On success it stays set after
            // the activity is started.
            Controller.getInstance().adLock = false;
            Controller.getInstance().logError("failed to show ad: " + e.toString(), Log.getStackTraceString(e));
        }
    }

}
