/*
 * Static helpers that fan analytics data out to a list of listeners. The two dispatch methods walk
 * the list in order and call one listener method on each element. logEvent and setUserProperty
 * each just forward their arguments to one of those dispatchers. No state is kept here, so the
 * caller owns the list.
 */
package com.garlano.ituner.managers.analytics;

import java.util.Iterator;
import java.util.List;

public abstract class AnalyticsKt {

    public static final void logEvent(List<AnalyticsListener> listenerList,String name,String value) {
        AnalyticsKt.dispatchUserProperty(listenerList,name,value);
    }

    public static final void setUserProperty(List<AnalyticsListener> listenerList, String name, String value) {
        AnalyticsKt.dispatchEvent(listenerList,name,value);
    }

    /**
     * Dispatch user property to listener list
     */
    public static final void dispatchUserProperty(List<AnalyticsListener> listenerList,String key,String value) {
        // An empty list dispatches nothing, and a null element throws NullPointerException when
        // its method is called.
        Iterator iterator = listenerList.iterator();
        while (iterator.hasNext()) {
            ((AnalyticsListener)iterator.next()).onUserProperty(key,value);
        }

    }

    public static final void dispatchEvent(List<AnalyticsListener> listenerList,String key,String value) {
        Iterator iterator = listenerList.iterator();
        while (iterator.hasNext()) {
            ((AnalyticsListener)iterator.next()).onEvent(key,value);
        }

    }
}
