/*
 * Finds a usable device location and turns it into a country code. getBestLocation compares the
 * measurement's last stored location with the newest last-known fix from the location providers,
 * using isBetterLocation, and returns null when the GPS, Wi-Fi and cell location flags are all
 * off. getCountryCode reverse-geocodes that fix and falls back to the network country ISO. The
 * provider helpers map provider names to byte codes and check them against the GPS and Wi-Fi
 * feature flags.
 */
package com.tm.device;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.tm.config.CoreMediator;
import com.tm.db.LogUtil;
import com.tm.flags.FeatureFlags;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.LocationProxy;
import com.tm.platform.services.TelephonyProxy;

import java.util.Date;
import java.util.List;

public class LocationUtil {

    /**
     * Reads the country code of the first geocoded address for the best location. The telephony
     * network country ISO is used when there is no location, the geocoder throws, no address comes
     * back, or the address has no country code. Returns null if both sources fail.
     */
    public static String getCountryCode() {
        String countryCode = null;
        final Location location = getBestLocation();

        if (location != null) {
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();

            try {
                final Geocoder gcd = new Geocoder(CoreMediator.instance.appContext);

                final List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);

                if (addresses != null && addresses.size() > 0) {
                    final Address addressInfo = addresses.get(0);
                    if (addressInfo != null) {
                        countryCode = addressInfo.getCountryCode();
                    }
                }
            } catch (Exception e) {
                // Geocoder failures are not reported
            }
        }

        // Reached whenever the geocoder produced no code, not only when there was no location.
        if (countryCode == null) {
            try {
                final TelephonyProxy roaming = PlatformRegistry.roaming();

                if (roaming != null) {
                    countryCode = roaming.getNetworkCountryIso();
                }
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        return countryCode;
    }

    /**
     * Returns true when location should replace currentBestLocation. A null candidate never wins,
     * and any non-null candidate beats a null current fix.
     */
    public static boolean isBetterLocation(Location location, Location currentBestLocation) {
        if (location == null && currentBestLocation == null) {
            return false;
        }

        if (location != null && currentBestLocation == null) {
            return true;
        }

        if (location == null && currentBestLocation != null) {
            return false;
        }

        try {
            // Fix times are in milliseconds, so the threshold is 120000 ms. A fix 150000 ms newer
            // wins at once whatever its accuracy, and one 150000 ms older always loses.
            final int timeDelta = (int) (location.getTime() - currentBestLocation.getTime());
            final boolean isSignificantlyNewer = timeDelta > 1000 * 60 * 2;
            final boolean isSignificantlyOlder = timeDelta < -1000 * 60 * 2;
            final boolean isNewer = timeDelta > 0;

            final float accuracy = location.getAccuracy();
            final float currentAccuracy = currentBestLocation.getAccuracy();

            // An accuracy counts only if it is present and positive, so a reported 0 is treated as
            // unknown.
            final boolean accuracyIsValid = location.hasAccuracy() && accuracy > 0;
            final boolean currentAccuracyIsValid = currentBestLocation.hasAccuracy() && currentAccuracy > 0;

            if (isSignificantlyNewer) {
                return true;
            } else if (isSignificantlyOlder) {
                return false;
            }

            if (!accuracyIsValid && !currentAccuracyIsValid) {
                return isNewer;
            }

            if (accuracyIsValid && !currentAccuracyIsValid) {
                return true;
            }

            // Reached when only the current fix has a valid accuracy, so the candidate loses.
            if (!accuracyIsValid) {
                return false;
            }

            // Division binds first and the result is truncated to int. With accuracy 20 and
            // current 100 this gives 20 - 25 = -5, so the candidate wins. With 30 and 100 it gives
            // 5, so it loses. With 25.5 and 100 it truncates 0.5 to 0, so the candidate wins only
            // if it is newer.
            final int accuracyDelta = (int) (accuracy - currentAccuracy / 4.0f);

            if (accuracyDelta < 0) {
                return true;
            } else if (accuracyDelta == 0 && isNewer) {
                return true;
            }
            return false;
        } catch (Exception e) {
            // Any failure in the comparison is reported and keeps the current fix.
            CoreMediator.reportException(e);
            return false;
        }
    }

    /**
     * A null or "passive" provider is usable if either flag is on. "gps" needs the GPS flag and
     * "network" needs the Wi-Fi flag. Any other name, such as "fused", is always usable.
     */
    public static boolean isProviderUsable(String provider) {
        final Boolean gpsFeature = FeatureFlags.isLocationGps();
        final Boolean wifiFeature = FeatureFlags.isLocationWifi();

        if (provider == null || provider.equals("passive")) {
            return gpsFeature || wifiFeature;
        }
        if (provider.equals("gps") && !gpsFeature) {
            return false;
        }
        return !provider.equals("network") || wifiFeature;
    }

    /**
     * The location must be non-null. A null provider gives 1, network 2, gps 3, passive 4, fused
     * 5, and anything else 0.
     */
    public static byte getProviderCode(Location location) {
        if (location.getProvider() == null) {
            return 1;
        }
        if (location.getProvider().equals("network")) {
            return 2;
        }
        if (location.getProvider().equals("gps")) {
            return 3;
        }
        if (location.getProvider().equals("passive")) {
            return 4;
        }
        if (location.getProvider().equals("fused")) {
            return 5;
        }

        return 0;
    }

    // age of the location in seconds
    public static long getLocationAge(Location location) {
        if (location == null) {
            return 0;
        }

        // The absolute value keeps the result non-negative even when the fix time lies ahead of
        // the other reading.
        return Math.abs(SystemInfo.getMemoryUsage() - location.getTime()) / 1000;
    }

    public static Location getBestLocation() {
        if (!FeatureFlags.isLocationGps() && !FeatureFlags.isLocationWifi()
                && !FeatureFlags.isLocationCell()) {
            return null;
        }

        // The stored measurement fix is kept only if it beats the last-known fix. If both are
        // null, or the stored one is null, the last-known result is returned and may be null.
        Location best = CoreMediator.instance.getMeasurement().lastLocation;
        final Location last = findLastKnownLocation();

        if (!isBetterLocation(best, last)) {
            best = last;
        }
        return best;
    }

    // newest last known location among the usable providers
    private static Location findLastKnownLocation() {
        // Without a location proxy there are no last-known fixes to compare.
        final LocationProxy locationProxy = PlatformRegistry.display();
        if (locationProxy == null) {
            return null;
        }
        final List<String> providers = locationProxy.getAllProviders();
        Location bestLocation = null;

        for (final String provider : providers) {
            try {
                final Location location = locationProxy.getLastKnownLocation(provider);
                // Usability is judged by the provider recorded in the returned location, not by
                // the name used in the loop.
                final boolean usable = location != null && isProviderUsable(location.getProvider());

                if (usable) {
                    new StringBuilder(64).append("getLastKnownLocation[prv=").append(provider).append("]: ").append(new Date(location.getTime()));
                    LogUtil.getTag(LocationUtil.class);

                    // The fix with the greatest getTime wins, and on a tie the earlier provider's
                    // fix is kept.
                    if (bestLocation == null || location.getTime() > bestLocation.getTime()) {
                        bestLocation = location;
                    }
                } else {
                    new StringBuilder(64).append("getLastKnownLocation[prv=").append(provider).append("]: ").append("null");
                    LogUtil.getTag(LocationUtil.class);
                }
            } catch (Exception e) {
                // A failing provider is reported and skipped, so the remaining providers are still
                // checked.
                CoreMediator.reportException(e);
                new StringBuilder(64).append("getLastKnownLocation[prv=").append(provider).append("]: ").append(e.toString());
                LogUtil.getTag(LocationUtil.class);
            }
        }
        return bestLocation;
    }

}
