/*
 * Keeps a live JSON copy of the IAB consent values read through CMPStorage, alongside the SDK's
 * own stored consent state. The constructor fills consentData once. It then registers a listener
 * on the default preferences, so a later write to any of the five tracked keys re-reads that one
 * value, and other keys are ignored. It also loads state, wording, change time and the changed
 * flag from the private io.display.sdk preferences. getAndFlush reports that state and consumes
 * the changed flag, so each change is reported once.
 */
package io.display.sdk.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import io.display.sdk.consent.iab.CMPStorage;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConsentIManager {
    /**
     * The preference listener mutates this object, so readers see a new value as soon as a tracked
     * key is written.
     */
    public JSONObject consentData = new JSONObject();

    private ConsentState state;
    private String consentWording;
    private long lastChangeTime;
    private boolean consentChanged;
    private SharedPreferences prefs;
    private SharedPreferences defaultPrefs;

    public ConsentIManager(final Context context) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            this.consentData.put("IABConsent_CMPPresent", CMPStorage.getCmpPresentValue(context));
            this.consentData.put("IABConsent_SubjectToGDPR", CMPStorage.getSubjectToGdpr(context));
            this.consentData.put("IABConsent_ConsentString", CMPStorage.getConsentString(context));
            this.consentData.put("IABConsent_ParsedPurposeConsents", CMPStorage.getPurposesString(context));
            this.consentData.put("IABConsent_ParsedVendorConsents", CMPStorage.getVendorsString(context));
        } catch (JSONException e) {
            Log.e("io.display.sdk.consent", e.getLocalizedMessage());
        }
        final SharedPreferences sharedPrefs = defaultPrefs;
        final SharedPreferences.OnSharedPreferenceChangeListener listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                // Only changes to the default preferences captured at construction are applied.
                if (prefs.equals(sharedPrefs)) {
                    try {
                        switch (key) {
                            case "IABConsent_CMPPresent":
                                ConsentIManager.this.consentData.put("IABConsent_CMPPresent", CMPStorage.getCmpPresentValue(context));
                                break;
                            case "IABConsent_SubjectToGDPR":
                                ConsentIManager.this.consentData.put("IABConsent_SubjectToGDPR", CMPStorage.getSubjectToGdpr(context));
                                break;
                            case "IABConsent_ConsentString":
                                ConsentIManager.this.consentData.put("IABConsent_ConsentString", CMPStorage.getConsentString(context));
                                break;
                            case "IABConsent_ParsedPurposeConsents":
                                ConsentIManager.this.consentData.put("IABConsent_ParsedPurposeConsents", CMPStorage.getPurposesString(context));
                                break;
                            case "IABConsent_ParsedVendorConsents":
                                ConsentIManager.this.consentData.put("IABConsent_ParsedVendorConsents", CMPStorage.getVendorsString(context));
                                break;
                        }
                    } catch (JSONException e) {
                        Log.e("io.display.sdk.consent", e.getLocalizedMessage());
                    }
                }
            }
        };
        sharedPrefs.registerOnSharedPreferenceChangeListener(listener);
        prefs = context.getSharedPreferences("io.display.sdk", Context.MODE_PRIVATE);
        // A missing key defaults to the name of UNKNOWN, and parseState also maps any unrecognised
        // stored name to UNKNOWN.
        String str = prefs.getString("consentState", ConsentState.UNKNOWN.name());
        state = parseState(str);
        consentWording = prefs.getString("consentWordingChanged", "");
        lastChangeTime = prefs.getLong("consentLastChangeTs", 0);
        consentChanged = prefs.getBoolean("consentChanged", false);
    }

    /**
     * Converts a stored enum name with valueOf. If the name matches no constant, it returns
     * UNKNOWN instead of letting IllegalArgumentException escape.
     */
    private static ConsentState parseState(String s) {
        try {
            return ConsentState.valueOf(s);
        } catch (IllegalArgumentException e) {
            return ConsentState.UNKNOWN;
        }
    }

    public final JSONObject getAndFlush() {
        JSONObject data = new JSONObject();
        try {
            data.put("state", state);
            data.put("changed", consentChanged);
            // Wording and the change timestamp are sent only while a change is pending. The flag
            // is then cleared both in memory and in preferences, so the next call reports changed
            // as false and omits both fields.
            if (consentChanged) {
                data.put("wording", consentWording);
                data.put("lastChangedTs", lastChangeTime);
                prefs.edit().putBoolean("consentChanged", false).apply();
                consentChanged = false;
            }
            return data;
        } catch (JSONException e) {
            // Callers get null rather than a partly filled object if any put fails.
            return null;
        }
    }
}
