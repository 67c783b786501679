/*
 * Adapts an imported ad SDK to the BaseAdapter2 contract. It reports the SDK version, registers
 * one handler that installs the listener passed as its first argument, and resolves decoded class
 * names to the SDK's classes. findClass first switches on the name's hash code and then confirms
 * with equals against a decoded string, which yields an index that a second switch maps to a
 * class, or null for any unknown name. The decrypt routine is a keyed stream decoder whose
 * position lives in the shared CipherState fields, so it runs only under that lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.maio.sdk.android.AdFullscreenActivity;
import jp.maio.sdk.android.HtmlBasedAdActivity;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsInstance;
import jp.maio.sdk.android.MaioAdsListener;
import jp.maio.sdk.android.MaioAdsListenerInterface;

public final class MaioAdapter extends BaseAdapter2 {

    public static int stateCounter = 0;
    public static int stateIndex = 1;
    public static int seedInt = 0;
    public static long seedLong = 0;
    /**
     * These three seed fields are xored into every output char of decrypt, after the per-position
     * keystream value.
     */
    public static char seedChar = '\uf4c8';

    public MaioAdapter(String providerClass) {
        super(providerClass);
    }

    @Override
    public final String getSdkVersion() {
        stateCounter = (stateIndex + 45) % 128;
        // Returns the version string reported by the imported SDK itself.
        String version = MaioAds.getSdkVersion();
        int next = stateCounter + 59;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            int unused = 6 / 0;
        }
        return version;
    }

    @Override
    public final Map createHandlers() {
        Map handlers = new HashMap();
        // The map key is a decoded name. The handler casts args.get(0) to the listener interface,
        // so an empty list or a value of another type throws; on success it returns null.
        handlers.put(decrypt((char) (27201 - View.MeasureSpec.getMode(0)), "", "", "", android.os.Process.myTid() >> 22).intern(), new BaseAdapter2.Callback2() {
            @Override
            public final Object invoke(List args, ListEventCallback callback) {
                MaioAdapter.setListenerSafely((MaioAdsListenerInterface) args.get(0));
                return null;
            }
        });
        int next = stateCounter + 73;
        stateIndex = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return handlers;
    }

    /**
     * Clones seedA and seedB into two work arrays, so the seed arrays are not modified; both need
     * at least four chars because the slots used run from 0 to 3. Slot 0 of the first array is
     * xored with mask, and slot 2 of the second has adjust added. encoded is then decoded one char
     * per position.
     */
    public static String decrypt(char mask, String seedB, String seedA, String encoded, int adjust) {
        char[] chars2 = (encoded != null) ? encoded.toCharArray() : null;
        char[] chars1 = (seedA != null) ? seedA.toCharArray() : null;
        char[] chars0 = (seedB != null) ? seedB.toCharArray() : null;
        synchronized (CipherState.lock) {
            char[] workArray0 = (char[]) chars1.clone();
            char[] workArray1 = (char[]) chars0.clone();
            workArray0[0] = (char) (workArray0[0] ^ mask);
            workArray1[2] = (char) (workArray1[2] + adjust);
            int length = chars2.length;
            char[] result = new char[length];
            CipherState.position = 0;
            while (CipherState.position < length) {
                int i1 = (CipherState.position + 2) % 4;
                int i2 = (CipherState.position + 3) % 4;
                // For position p, slot p % 4 of the first array and slot (p + 2) % 4 of the second
                // give state0 = a * 32718 + b. For example, a = 1 and b = 2 give 32720, and 32720
                // % 65535 stays 32720.
                int state0 = workArray0[(CipherState.position % 4)] * 32718 + workArray1[i1];
                char state1 = (char) (state0 % 65535);
                CipherState.scratch = state1;
                // The second array's slot (p + 3) % 4 gets the quotient of the same formula
                // applied to the first array's slot (p + 3) % 4. That first-array slot is then
                // replaced by the remainder, so the key words evolve as decoding proceeds.
                workArray1[i2] = (char) ((workArray0[i2] * 32718 + workArray1[i1]) / 65535);
                workArray0[i2] = (char) CipherState.scratch;
                // The output char is the input char xored with the remainder, then with seedLong,
                // seedInt and seedChar.
                result[CipherState.position] = (char) ((char) ((char) (result[CipherState.position] = (char) (chars2[CipherState.position] ^ ((char) CipherState.scratch ^ (char) (int) seedLong))) ^ (char) seedInt) ^ seedChar);
                CipherState.position++;
            }
            return new String(result);
        }
    }

    @Override
    public final Class findClass(String className) {
        int next = stateIndex + 91;
        stateCounter = next % 128;
        // index starts at 2, and the branch for hash -1455130644 keeps that value on a match, so
        // its name resolves through the shared case for 1 and 2.
        int index = 2;
        if (next % 2 != 0) {
            className.hashCode();
            throw null;
        }
        // The hash switch narrows the candidates quickly; the equals check against the decoded
        // name rules out hash collisions and sets index to -1 on a mismatch.
        switch (className.hashCode()) {
            case -1799290762: {
                char mask = (char) TextUtils.getCapsMode("", 0, 0);
                long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                if (className.equals(decrypt(mask, "", "", "",
                        -281075922 - (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1)).intern())) {
                    stateIndex = (stateCounter + 83) % 128;
                    index = 0;
                    break;
                }
                index = -1;
                break;
            }
            case -1455130644: {
                char mask = (char) (11563 - TextUtils.getOffsetAfter("", 0));
                long threadTime = SystemClock.currentThreadTimeMillis();
                if (className.equals(decrypt(mask, "", "", "",
                        1 - (threadTime < -1L ? -1 : threadTime == -1L ? 0 : 1)).intern())) {
                    break;
                }
                index = -1;
                break;
            }
            case -1303622385: {
                char mask = (char) (-1 - TextUtils.indexOf("", '0'));
                long uptime = SystemClock.uptimeMillis();
                if (className.equals(decrypt(mask, "", "", "",
                        1 - (uptime < 0L ? -1 : uptime == 0L ? 0 : 1)).intern())) {
                    index = 7;
                    break;
                }
                index = -1;
                break;
            }
            case -1069735125:
                if (className.equals(decrypt((char) (9068 - TextUtils.lastIndexOf("", '0', 0)), "", "", "",
                        KeyEvent.keyCodeFromString("") + 1695214491).intern())) {
                    index = 5;
                    break;
                }
                index = -1;
                break;
            case -278703286:
                if (className.equals(decrypt((char) (51471 - AndroidCharacter.getMirror('0')), "", "", "",
                        -1351952928 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24)).intern())) {
                    index = 6;
                    break;
                }
                index = -1;
                break;
            case 357386522:
                if (className.equals(decrypt((char) ((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 29993), "", "", "",
                        -888696696 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern())) {
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case 1819361677:
                if (className.equals(decrypt((char) Color.alpha(0), "", "", "",
                        View.MeasureSpec.makeMeasureSpec(0, 0)).intern())) {
                    index = 1;
                    break;
                }
                index = -1;
                break;
            case 1914325723:
                if (className.equals(decrypt((char) (2413 - TextUtils.lastIndexOf("", '0', 0, 0)), "", "", "",
                        1977477243 - (KeyEvent.getMaxKeyCode() >> 16)).intern())) {
                    index = 4;
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        // Indices 1 and 2 share one class, as do 3 and 4, so two accepted names map to each of
        // those two classes.
        switch (index) {
            case 0:
                return MaioAds.class;
            case 1:
            case 2: {
                Class<AdFullscreenActivity> localClass = AdFullscreenActivity.class;
                stateIndex = (stateCounter + 67) % 128;
                return localClass;
            }
            case 3:
            case 4:
                return HtmlBasedAdActivity.class;
            case 5:
                return MaioAdsInstance.class;
            case 6:
                return MaioAdsListener.class;
            case 7:
                return MaioAdsListenerInterface.class;
            default:
                return null;
        }
    }

    /**
     * Static entry point used by the registered handler; it forwards the listener to setListener.
     */
    public static void setListenerSafely(MaioAdsListenerInterface listener) {
        stateCounter = (stateIndex + 73) % 128;
        setListener(listener);
        stateCounter = (stateIndex + 43) % 128;
    }

    public static void setListener(MaioAdsListenerInterface listener) {
        int next = stateIndex + 49;
        stateCounter = next % 128;
        int parity = next % 2;
        // Installs the listener through the SDK's static setter, so it applies SDK-wide rather
        // than to one instance.
        MaioAds.setMaioAdsListener(listener);
        if (parity != 0) {
            int unused = 80 / 0;
        }
    }
}
