/*
 * Tries a queue of ad units one at a time until one loads. loadAd starts the chain once.
 * loadNextAd takes the head of the queue, registers a preload listener on it and then calls
 * PinkiePie.DianePie(). On no fill or error the listener calls loadNextAd again while units
 * remain; when none remain it reports onFailedToLoad, and on success it reports onLoaded with
 * currentUnit. The queue and currentUnit are shared between loadNextAd and the anonymous listener.
 */
package io.display.sdk;

import com.PinkiePie;

import io.display.sdk.ads.AdUnit;
import io.display.sdk.exceptions.DioSdkException;
import io.display.sdk.exceptions.DioSdkInternalException;
import io.display.sdk.listeners.AdLoadListener;

import java.util.LinkedList;
import java.util.Queue;

public final class AdProvider {
    /**
     * Drained by poll(), so isEmpty() in the callbacks means no untried unit is left.
     */
    Queue<AdUnit> queue;
    public AdUnit currentUnit;
    public AdLoadListener listener;
    private boolean loadRequested = false;

    public AdProvider(LinkedList<AdUnit> queue){
        this.queue = queue;
    }

    final void loadNextAd(){
        // poll() gives null on an empty queue, so an empty list from the constructor ends in
        // onFailedToLoad at once.
        this.currentUnit = this.queue.poll();
        if (this.currentUnit == null) {
            if (this.listener != null) {
                this.listener.onFailedToLoad();
            }
            return;
        }

        this.currentUnit.addPreloadListener(new AdUnit.OnPreloadListener() {

            @Override
            public final void onLoaded() {
                if (AdProvider.this.listener != null) {
                    AdProvider.this.listener.onLoaded(AdProvider.this.currentUnit);
                }
            }

            @Override
            public final void onNoFill() {
                // With three units, a no-fill from the first loads the second. When the third also
                // fails, the queue is empty and the listener gets a single onFailedToLoad.
                if (AdProvider.this.queue.isEmpty()) {
                    if (AdProvider.this.listener != null) {
                        AdProvider.this.listener.onFailedToLoad();
                    }
                    return;
                }

                AdProvider.this.loadNextAd();
            }

            @Override
            public final void onError() {
                if (AdProvider.this.queue.isEmpty()) {
                    if (AdProvider.this.listener != null) {
                        AdProvider.this.listener.onFailedToLoad();
                    }
                    return;
                }

                AdProvider.this.loadNextAd();
            }
        });

        try{
            if (false) {
                throw (DioSdkInternalException) null;
            }
            PinkiePie.DianePie();
        }catch(DioSdkInternalException e){
            this.listener.onFailedToLoad();
        }
    }

    public final void loadAd() throws DioSdkException {
        // loadRequested is never cleared, so a second call throws even after the first chain has
        // finished.
        if(this.loadRequested){
            throw new DioSdkException("Loading an AdProvider more than once is not allowed");
        }

        this.loadRequested = true;
        this.loadNextAd();
    }
}
