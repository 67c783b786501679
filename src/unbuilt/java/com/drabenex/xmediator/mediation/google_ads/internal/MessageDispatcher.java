/*
 * Declares a single dispatch operation that takes a string tag and a message of type l.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

public interface MessageDispatcher {

    void dispatch(String tag, kotlin.jvm.functions.l message);

}
