/*
 * Shared base for interstitial ad networks. Subclasses supply key loading, loading, showing and
 * teardown. The base holds the activity, the keyword provider, the network type string, the
 * listener that receives load and dismiss callbacks, and an origin tag that records why the ad was
 * requested. The nested factory turns a type string from a priority list into a concrete instance.
 */
package com.garlano.ituner.ad.interstitials;

import android.app.Activity;

import com.garlano.ituner.ad.AdKeywordsProvider;
import com.garlano.itunerlib.R;

public abstract class InterstitialBase {
    protected final Activity mActivity;
    protected final AdKeywordsProvider mAdKeywordsProvider;
    protected final String mType;
    protected InterstitialListener mManagerListener;
    /**
     * The wrapper sets this before showing, so that onDismiss can tell timer-triggered ads from
     * zapping ones.
     */
    protected Origin mOrigin = Origin.None;

    protected InterstitialBase(String type, Activity activity, AdKeywordsProvider adKeywordsProvider) {
        mType = type;
        mActivity = activity;
        mAdKeywordsProvider = adKeywordsProvider;
    }

    public Origin getOrigin() {
        return mOrigin;
    }

    public void setOrigin(Origin origin) {
        mOrigin = origin;
    }

    public String getType() {
        return mType;
    }

    public void setManagerListener(InterstitialListener listener) {
        mManagerListener = listener;
    }

    public abstract void loadKeys();

    public abstract boolean show();

    public abstract void destroy();

    public abstract void load();

    public static class Factory {
        public static InterstitialBase createInstance(String type, Activity activity, AdKeywordsProvider adKeywordsProvider) throws IllegalArgumentException {
            // Both known types build an AdMob interstitial and differ only in which manifest key
            // resource supplies the unit id; any other type throws, and the wrapper's load catches
            // that and treats it as a load error.
            if (type.equals("admob")) {
                return new AdMobInterstitial(activity, type, adKeywordsProvider, R.string.manifest_key_pub_admob_interstitial_premium);
            } else if (type.equals("admob_5")) {
                return new AdMobInterstitial(activity, type, adKeywordsProvider, R.string.manifest_key_pub_admob_interstitial);
            } else {
                throw new IllegalArgumentException(String.format("Unknown network '%s'", type));
            }
        }
    }

    public enum Origin {
        None,
        Zapping,
        Timer
    }
}
