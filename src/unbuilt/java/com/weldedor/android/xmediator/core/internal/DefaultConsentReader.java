/*
 * Keeps an in-memory copy of privacy consent values stored under fixed keys in the app's default
 * shared preferences. After init registers it as a change listener, each change to a known key is
 * read, stored in an atomic field and pushed to every registered ErrorCallback. Clearing the
 * preferences resets all fields and notifies the listeners with nulls and -1. applyTo later copies
 * the known values into a DecryptState and skips any that are still unknown.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.SharedPreferences;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DefaultConsentReader implements ConsentReader, SharedPreferences.OnSharedPreferenceChangeListener {

    @NotNull
    public final Application application;

    /**
     * Supplies the SharedPreferences instance built by getPreferences$lambda$0; init reaches it
     * through getValue.
     */
    @NotNull
    public final kotlin.l preferences$delegate;
    /**
     * Callbacks told of each consent change. Each value kind goes to its own callback method: for
     * example, the TC string goes to onCategory and the gdpr flag to onStatusCode.
     */
    @NotNull
    public final ArrayList<ErrorCallback> listeners;
    /**
     * Null means the TC string has not been seen since registration, or was removed or cleared.
     */
    @NotNull
    public final AtomicReference<String> tcString;
    @NotNull
    public final AtomicReference<String> acString;
    /**
     * Uses -1 for unknown, both at start and after a clear, and applyTo skips that value.
     */
    @NotNull
    public final AtomicInteger gdprApplies;
    @NotNull
    public final AtomicReference<String> uspPrivacy;
    @NotNull
    public final AtomicReference<String> gppString;
    @NotNull
    public final AtomicReference<String> gppSectionId;

    /**
     * Starts with every string null and gdprApplies at -1, the same state a preferences clear
     * restores.
     */
    public DefaultConsentReader(@NotNull Application application, @NotNull kotlinx.coroutines.n0 scope) {
        this.application = application;
        this.listeners = new ArrayList<>();
        this.tcString = new AtomicReference<>(null);
        this.acString = new AtomicReference<>(null);
        this.gdprApplies = new AtomicInteger(-1);
        this.uspPrivacy = new AtomicReference<>(null);
        this.gppString = new AtomicReference<>(null);
        this.gppSectionId = new AtomicReference<>(null);
        this.preferences$delegate = kotlin.m.b(() -> getPreferences$lambda$0(this));
    }

    public static final String informTcStringMessage(String value) {
        return StringConcat.concat("Inform last TCString: ", value);
    }

    public static final String informAcStringMessage(String value) {
        return StringConcat.concat("Inform last ACString: ", value);
    }

    public static final String informUsPrivacyMessage(String value) {
        return StringConcat.concat("Inform last USPrivacy: ", value);
    }

    public static final String informGppStringMessage(String value) {
        return StringConcat.concat("Inform last GPPString: ", value);
    }

    public static final String informGppSectionIdMessage(String value) {
        return StringConcat.concat("Inform last GPPSectionId: ", value);
    }

    /**
     * The file name is the package name plus "_preferences", the name Android uses for default
     * shared preferences, and mode 0 is private mode; package a.b opens a.b_preferences.
     */
    public static final SharedPreferences getPreferences$lambda$0(DefaultConsentReader reader) {
        return reader.application.getApplicationContext().getSharedPreferences(reader.application.getApplicationContext().getPackageName() + "_preferences", 0);
    }

    /**
     * Must run before any change is seen. Registration reads no current values, so keys already
     * stored stay unknown here until they change again.
     */
    @Override
    public final void init() {
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion.getClass();
        String str = ConsentLogTag.TAG;
        xMediatorLogger.debug(ConsentLogTag.TAG, DefaultConsentReader::initMessage);
        ((SharedPreferences) this.preferences$delegate.getValue()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onSharedPreferenceChanged(@NotNull SharedPreferences sharedPreferences, @Nullable String key) {
        // Every non-null key ends in a return inside the switch, so only a null key reaches the
        // reset below.
        if (key != null) {
            // Dispatches on the key's hash code and then confirms with equals, so unknown keys and
            // colliding hashes return with no change.
            switch (key.hashCode()) {
                case 83641339:
                    if (key.equals("IABTCF_gdprApplies")) {
                        // A missing key yields -1, so removing the gdpr key restores the unknown
                        // state. A stored 1 sets gdprApplies to 1 and calls onStatusCode(1) on
                        // each listener.
                        int i = sharedPreferences.getInt(key, -1);
                        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
                        Category.Companion.getClass();
                        String str = ConsentLogTag.TAG;
                        xMediatorLogger.debug(ConsentLogTag.TAG, () -> keyChangedMessage(key, i));
                        this.gdprApplies.set(i);
                        ArrayList<ErrorCallback> callbacks = this.listeners;
                        int size = callbacks.size();
                        // The size is read once, so a listener added during this loop is not
                        // called in this pass.
                        for (int index = 0; index < size; index++) {
                            callbacks.get(index).onStatusCode(i);
                        }
                    }
                    return;
                case 126060329:
                    // GPP keys count only while the GPP toggle is on when the change arrives. With
                    // the toggle off, the change is dropped and the old value stays.
                    if (key.equals("IABGPP_GppSID")
                            && XMediatorToggles.INSTANCE.isConsentGppStringEnabled()) {
                        readString(sharedPreferences, key, value -> updateGppSectionId(this, (String) value));
                    }
                    return;
                case 743443760:
                    // Each string key goes through readString, which passes null when the key was
                    // removed, and the matching update method stores and broadcasts that value.
                    if (key.equals("IABUSPrivacy_String")) {
                        readString(sharedPreferences, key, value -> updateUsPrivacy(this, (String) value));
                    }
                    return;
                case 1218895378:
                    if (key.equals("IABTCF_TCString")) {
                        readString(sharedPreferences, key, value -> updateTcString(this, (String) value));
                    }
                    return;
                case 1342914771:
                    if (key.equals("IABTCF_AddtlConsent")) {
                        readString(sharedPreferences, key, value -> updateAcString(this, (String) value));
                    }
                    return;
                case 2023018157:
                    if (key.equals("IABGPP_HDR_GppString")
                            && XMediatorToggles.INSTANCE.isConsentGppStringEnabled()) {
                        readString(sharedPreferences, key, value -> updateGppString(this, (String) value));
                    }
                    return;
                default:
                    return;
            }
        }
        // A null key means the shared preferences were cleared.
        XMediatorLogger xMediatorLogger7 = XMediatorLogger.INSTANCE;
        Category.Companion.getClass();
        String str9 = ConsentLogTag.TAG;
        xMediatorLogger7.debug(ConsentLogTag.TAG, DefaultConsentReader::clearedMessage);
        // Resets every field to its constructor value.
        this.tcString.set(null);
        this.gdprApplies.set(-1);
        this.uspPrivacy.set(null);
        this.acString.set(null);
        this.gppString.set(null);
        this.gppSectionId.set(null);
        ArrayList<ErrorCallback> callbacks = this.listeners;
        int size = callbacks.size();
        // Each listener receives all six resets: null for each string callback and -1 for
        // onStatusCode.
        for (int index = 0; index < size; index++) {
            ErrorCallback next = callbacks.get(index);
            next.onCategory(null);
            next.onStatusCode(-1);
            next.onName(null);
            next.onDetails(null);
            next.onSource(null);
            next.onMessage(null);
        }
    }

    /**
     * Stores before notifying, so a listener that calls applyTo from its callback already sees the
     * new value; the additional consent string goes to onDetails.
     */
    public static final kotlin.h0 updateAcString(DefaultConsentReader reader, String value) {
        reader.acString.set(value);
        ArrayList<ErrorCallback> callbacks = reader.listeners;
        int size = callbacks.size();
        for (int index = 0; index < size; index++) {
            callbacks.get(index).onDetails(value);
        }
        return kotlin.h0.a;
    }

    /**
     * Same store-then-notify order; US privacy goes to onName.
     */
    public static final kotlin.h0 updateUsPrivacy(DefaultConsentReader reader, String value) {
        reader.uspPrivacy.set(value);
        ArrayList<ErrorCallback> callbacks = reader.listeners;
        int size = callbacks.size();
        for (int index = 0; index < size; index++) {
            callbacks.get(index).onName(value);
        }
        return kotlin.h0.a;
    }

    /**
     * Same order; the GPP string goes to onSource.
     */
    public static final kotlin.h0 updateGppString(DefaultConsentReader reader, String value) {
        reader.gppString.set(value);
        ArrayList<ErrorCallback> callbacks = reader.listeners;
        int size = callbacks.size();
        for (int index = 0; index < size; index++) {
            callbacks.get(index).onSource(value);
        }
        return kotlin.h0.a;
    }

    /**
     * Same order; the GPP section id goes to onMessage.
     */
    public static final kotlin.h0 updateGppSectionId(DefaultConsentReader reader, String value) {
        reader.gppSectionId.set(value);
        ArrayList<ErrorCallback> callbacks = reader.listeners;
        int size = callbacks.size();
        for (int index = 0; index < size; index++) {
            callbacks.get(index).onMessage(value);
        }
        return kotlin.h0.a;
    }

    public static final String initMessage() {
        return "DefaultConsentReader init";
    }

    /**
     * Copies only known values. A null string or a gdpr value of -1 leaves the matching
     * DecryptState field as it was, so a value cleared here is not cleared there.
     */
    public final void applyTo(DecryptState decryptState) {
        // Each field is read once into a local, so the logged value and the copied value are the
        // same even if a change lands meanwhile.
        String str = this.tcString.get();
        if (str != null) {
            XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            String str2 = ConsentLogTag.TAG;
            xMediatorLogger.debug(ConsentLogTag.TAG, () -> informTcStringMessage(str));
            decryptState.setTcString(str);
        }
        String str3 = this.acString.get();
        if (str3 != null) {
            XMediatorLogger xMediatorLogger2 = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            String str4 = ConsentLogTag.TAG;
            xMediatorLogger2.debug(ConsentLogTag.TAG, () -> informAcStringMessage(str3));
            decryptState.setAcString(str3);
        }
        String str5 = this.uspPrivacy.get();
        if (str5 != null) {
            XMediatorLogger xMediatorLogger3 = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            String str6 = ConsentLogTag.TAG;
            xMediatorLogger3.debug(ConsentLogTag.TAG, () -> informUsPrivacyMessage(str5));
            // US privacy, GPP string and section id are set on decryptState.state directly,
            // whereas the TC and AC strings go through setters.
            decryptState.state.usPrivacy.set(str5);
        }
        String str7 = this.gppString.get();
        if (str7 != null) {
            XMediatorLogger xMediatorLogger4 = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            String str8 = ConsentLogTag.TAG;
            xMediatorLogger4.debug(ConsentLogTag.TAG, () -> informGppStringMessage(str7));
            decryptState.state.gppString.set(str7);
        }
        String str9 = this.gppSectionId.get();
        if (str9 != null) {
            XMediatorLogger xMediatorLogger5 = XMediatorLogger.INSTANCE;
            Category.Companion.getClass();
            String str10 = ConsentLogTag.TAG;
            xMediatorLogger5.debug(ConsentLogTag.TAG, () -> informGppSectionIdMessage(str9));
            decryptState.state.gppSectionId.set(str9);
        }
        // Example: after the gdpr key was set to 0, gdpr is 0 and is copied; after a clear it is
        // -1 and skipped.
        int gdpr = this.gdprApplies.get();
        if (gdpr != -1) {
            decryptState.state.gdprApplies.set(gdpr);
        }
    }

    public static final String clearedMessage() {
        return "Shared Preferences cleared";
    }

    /**
     * Same store-then-notify order; the TC string goes to onCategory.
     */
    public static final kotlin.h0 updateTcString(DefaultConsentReader reader, String value) {
        reader.tcString.set(value);
        ArrayList<ErrorCallback> callbacks = reader.listeners;
        int size = callbacks.size();
        for (int index = 0; index < size; index++) {
            callbacks.get(index).onCategory(value);
        }
        return kotlin.h0.a;
    }

    /**
     * Int overload that builds the change message for the gdpr key.
     */
    public static final String keyChangedMessage(String key, int value) {
        return "Key Changed: " + key + " with value: " + value;
    }

    /**
     * Reads the key with a null default and logs it. It then hands the value to the given update
     * function, passing null if the key was removed.
     */
    public static void readString(SharedPreferences preferences, String key, kotlin.jvm.functions.l onValue) {
        String string = preferences.getString(key, null);
        XMediatorLogger xMediatorLogger = XMediatorLogger.INSTANCE;
        Category.Companion.getClass();
        String str = ConsentLogTag.TAG;
        xMediatorLogger.debug(ConsentLogTag.TAG, () -> keyChangedMessage(key, string));
        onValue.invoke(string);
    }

    /**
     * String overload of the change message, used by readString.
     */
    public static final String keyChangedMessage(String key, String value) {
        return "Key Changed: " + key + " with value: " + value;
    }
}
