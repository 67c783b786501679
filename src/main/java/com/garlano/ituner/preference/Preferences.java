/*
 * Static accessors over the app preferences for the default country code and two tokens, each
 * reaching the application context through the MyApplication singleton. The country code is read
 * from preferences and, when missing or when recalculation is forced, derived from the device
 * location, else the configured locale's country, else the US code. The derived code is written
 * back, so later reads return it directly. getDefaultCountry resolves that code to a Country
 * through the DAO session.
 */
package com.garlano.ituner.preference;

import android.content.Context;

import com.garlano.ituner.MyApplication;
import com.garlano.ituner.location.LocationHelper;
import com.garlano.ituner.location.LocationInfo;
import com.garlano.itunerlib.R;
import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.objects.Coordinates;
import com.garlano.mytuner.dataprovider.db.objects.Country;
import com.garlano.mytuner.dataprovider.helpers.PreferencesHelpers;

import java.util.Locale;

public class Preferences {

    /**
     * Get the default country code for the current context
     */
    public static String getDefaultCountryCode() {
        return getDefaultCountryCode(false);
    }

    /**
     * Recalculate the default country code for the current context
     */
    public static void recalcDefaultCountryCode() {
        // The returned code is discarded; the call exists for its side effect of storing a freshly
        // derived code.
        getDefaultCountryCode(true);
    }

    /**
     * Get the default country code for the current context
     *
     * @param forceRecalc where to forcingly recalc the default country
     */
    public static String getDefaultCountryCode(boolean forceRecalc) {
        final Context context = MyApplication.getInstance().getApplicationContext();
        String code = null;
        // The default is null, so a null result means no code has been stored yet.
        code = PreferencesHelpers.getStringSetting(context, R.string.pref_key_default_country, code);

        DaoSession session = MyApplication.getInstance().getDaoSession();
        if (code == null || forceRecalc) {
            String calcCode = null;
            // A known location takes precedence; if it matches no country, the locale is not tried
            // and the code falls straight to the US value.
            LocationInfo location = LocationHelper.getLocation();
            if (location != null) {
                Country country = Country.CountryFactory.findByLocation(session, new Coordinates(location.getLatitude(), location.getLongitude()));
                if (country != null)
                    calcCode = country.getCode2();
            } else {
                // The locale country, such as "DE", is lowercased to "de" with Locale.US so the
                // result does not depend on the default locale's casing rules.
                Country country = Country.CountryFactory.findByCode(session, context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US));
                if (country != null)
                    calcCode = country.getCode2();
            }
            if (calcCode == null)
                calcCode = Locale.US.getCountry().toLowerCase(Locale.US);

            code = calcCode;
            // Stored even on a forced recalculation, overwriting any code the user had saved.
            setDefaultCountryCode(code);
        }

        return code;
    }

    public static Country getDefaultCountry() {
        // Returns null when the stored code matches no Country in the database.
        return Country.CountryFactory.findByCode(MyApplication.getInstance().getDaoSession(), getDefaultCountryCode(false));
    }

    /**
     * Set the default country code for the current context
     */
    public static void setDefaultCountryCode(String code) {
        final Context context = MyApplication.getInstance().getApplicationContext();
        PreferencesHelpers.setStringSetting(context, R.string.pref_key_default_country, code);
    }


    public static String getDeviceToken() {
        final Context context = MyApplication.getInstance().getApplicationContext();
        return PreferencesHelpers.getStringSetting(context, R.string.pref_key_other_device_token);
    }

    public static void setDeviceToken(String token) {
        // Null or empty tokens are ignored, so the previously stored device token is kept.
        if (token != null && !token.isEmpty()) {
            final Context context = MyApplication.getInstance().getApplicationContext();
            PreferencesHelpers.setStringSetting(context, R.string.pref_key_other_device_token, token);
        }
    }

    public static String getPushToken() {
        final Context context = MyApplication.getInstance().getApplicationContext();
        return PreferencesHelpers.getStringSetting(context, R.string.pref_key_push_token);
    }

    public static void setPushToken(String token) {
        final Context context = MyApplication.getInstance().getApplicationContext();
        // Unlike setDeviceToken, any value is stored, including null or empty.
        PreferencesHelpers.setStringSetting(context, R.string.pref_key_push_token, token);
    }
}
