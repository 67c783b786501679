/*
 * Callback contract with one method, onAdEvent, that receives each ad event.
 */
package com.garlano.ituner.ad.listener;

public interface AdListener2 {
    void onAdEvent(AdEventListener2 event);
}
