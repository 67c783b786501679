/*
 * Argument guards that throw NetPerformException with a formatted message, or return the checked
 * value unchanged so calls can be nested inside expressions.
 */
package com.tm.db;

import com.ixvoza.netperform.NetPerformException;

import java.util.Locale;

public final class Checks {
    /**
     * Both bounds are inclusive; for example checkRange(12, 0, 10, "port") throws with "port:12 is
     * out of range of [0..10] (too high)".
     */
    public static int checkRange(int value, int min, int max, String what) {
        if(value < min){
            throw new NetPerformException(String.format(Locale.US, "%s:%s is out of range of [%d..%d] (too low)", what, value, min, max));
        }

        if(value > max){
            throw new NetPerformException(String.format(Locale.US, "%s:%s is out of range of [%d..%d] (too high)", what, value, min, max));
        }

        return value;
    }

    public static <T> T requireNonNull(T object, String what){
        if(object == null){
            throw new NetPerformException(String.format(Locale.US, "%s must not be null!", what));
        }

        return object;
    }
}
