/*
 * Static helpers that turn a Date into server text with a numeric zone offset and read the current
 * time as a Date or as whole epoch seconds.
 */
package com.garlano.mytuner.dataprovider.helpers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeHelpers {

    public static String formatDateToServer(Date date) {

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.UK);

        return date != null ? df.format(date) : "";
    }

    public static Date getCurrentDate() {
        Date date = new Date();

        Calendar cal = new GregorianCalendar(Locale.UK);
        cal.setTime(date);

        return cal.getTime();
    }

    public static long getCurrentTimeInSeconds() {
        // Integer division truncates, so 1999 ms gives 1.
        return System.currentTimeMillis() / 1000;
    }
}
