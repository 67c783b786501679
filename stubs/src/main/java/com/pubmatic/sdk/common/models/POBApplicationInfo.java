// Stand-in for the PubMatic OpenWrap SDK (not served): called members only; records the privacy settings, shows no ads.
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    private URL storeURL;
    public URL getStoreURL() { return storeURL; }
    public void setStoreURL(URL url) { storeURL = url; }
}
