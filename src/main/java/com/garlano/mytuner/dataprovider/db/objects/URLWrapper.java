/*
 * Holds one stream URL that can be handed out only once: the first getSingleURL call returns it
 * and marks it used, later calls return null, and a separate flag records whether it played.
 */
package com.garlano.mytuner.dataprovider.db.objects;

public class URLWrapper {

    private static final String TAG = "URLWrapper";

    private String singleURL;

    private boolean getterWasCalled;
    private boolean mDidPlay = false;

    public URLWrapper(String url) {
        this.getterWasCalled = false;
        this.singleURL = url;
    }

    public String getSingleURL() {
        if (wasUsed()) {
            return null;
        }
        getterWasCalled = true;
        return singleURL;
    }

    public void setDidPlay(boolean didPlay) {
        mDidPlay = didPlay;
    }

    public boolean didPlay() { return mDidPlay; }

    public boolean wasUsed() {
        return this.getterWasCalled;
    }
}
