package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public final class LocalBroadcastHub {
    public static int stateIndex = 1;
    public static int stateSeed;
    public static char keyChar;
    public static char[] keyChars;
    public static long keyLong;
    public static LocalBroadcastHub instance;
    public static final Object INSTANCE_LOCK;
    public final Context context;
    public final Handler handler;
    public final ArrayList pendingBatches = new ArrayList<>();
    public final HashMap receiverFilters = new HashMap<>();
    public final HashMap actionReceivers = new HashMap<>();
    public abstract static class PendingBatch {
        public ArrayList items;
    }
    public boolean enabled = true;

    static {
        initKeys();
        INSTANCE_LOCK = new Object();
        stateSeed = (stateIndex + 19) % 128;
    }

    public static void initKeys() {
        keyChar = '\u0006';
        keyChars = new char[]{};
        keyLong = -5500900420965565510L;
    }
    public static LocalBroadcastHub getInstance(Context context) {
        synchronized (INSTANCE_LOCK) {
            if (instance == null) {
                instance = new LocalBroadcastHub(context.getApplicationContext());
            }
        }
        return instance;
    }
    public LocalBroadcastHub(Context appContext) {
        context = appContext;
        handler = new HubHandler(this, appContext.getMainLooper());
    }
    public final void unregisterAll() {
        synchronized (receiverFilters) {
            for (Iterator iterator = new HashMap<>(receiverFilters).keySet().iterator(); iterator.hasNext();) {
                BroadcastReceiver receiver = (BroadcastReceiver) iterator.next();
                unregisterReceiver(receiver);
            }
        }
    }
    public final synchronized void reset() {
        int x = stateSeed + 25;
        stateIndex = x % 128;
        if (x % 2 == 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        unregisterAll();
    }
    public final synchronized void enable() {
        int x = stateIndex = (stateSeed + 103) % 128;
        enabled = true;
        stateSeed = (x + 13) % 128;
    }
    public final void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receiverFilters) {
            ArrayList filters = (ArrayList) receiverFilters.remove(receiver);
            if (filters == null) {
                return;
            }
            for (int i = 0; i < filters.size(); i++) {
                IntentFilter filter = (IntentFilter) filters.get(i);
                for (int j = 0; j < filter.countActions(); j++) {
                    String action = filter.getAction(j);
                    ArrayList pendingItems = (ArrayList) actionReceivers.get(action);
                    if (pendingItems != null) {
                        if (pendingItems.size() > 0) {
                            java.util.Objects.requireNonNull(pendingItems.get(0));
                            throw null;
                        }
                        if (pendingItems.size() <= 0) {
                            actionReceivers.remove(action);
                        }
                    }
                }
            }
        }
    }
    public final boolean dispatchIntent(Intent intent) {
        String str = "";
        decodeString(((ViewConfiguration.getPressedStateDuration() >> 16) + 21), str, (byte) (25 - MotionEvent.axisFromString(str))).intern();
        if (!enabled) {
            return false;
        }
        synchronized (receiverFilters) {
            intent.getAction();
            intent.resolveTypeIfNeeded(context.getContentResolver());
            intent.getData();
            intent.getScheme();
            intent.getCategories();
            boolean debug = (intent.getFlags() & 8) != 0;
            if (debug) {
                decryptString(str, ViewConfiguration.getJumpTapTimeout() >> 16).intern();
                float minVolume = AudioTrack.getMinVolume();
                decodeString((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 8, str, (byte) (View.MeasureSpec.makeMeasureSpec(0, 0) + 81)).intern();
                decodeString((ViewConfiguration.getScrollBarFadeDuration() >> 16) + 11, str, (byte) ((ViewConfiguration.getLongPressTimeout() >> 16) + 23)).intern();
                intent.toString();
            }
            ArrayList arrayList = (ArrayList) actionReceivers.get(intent.getAction());
            if (arrayList != null) {
                if (debug) {
                    decryptString(str, KeyEvent.normalizeMetaState(0)).intern();
                    arrayList.toString();
                }
                if (arrayList.size() > 0) {
                    java.util.Objects.requireNonNull(arrayList.get(0));
                    if (debug) {
                        decodeString(View.resolveSize(0, 0) + 24, str, (byte) (View.getDefaultSize(0, 0) + 9)).intern();
                        throw null;
                    }
                    throw null;
                }
            }
        }
        return false;
    }
    public static void processQueue(LocalBroadcastHub hub) {
        stateSeed = (stateIndex + 1) % 128;
        hub.dispatchPending();
        int x = stateSeed + 85;
        stateIndex = x % 128;
        if (x % 2 == 0) {
            throw null;
        }
    }
    public final void dispatchPending() {
        while (true) {
            int size;
            PendingBatch[] array;
            int i;
            synchronized (receiverFilters) {
                size = pendingBatches.size();
                if (size <= 0) {
                    return;
                }
                array = new PendingBatch[size];
                pendingBatches.toArray(array);
                pendingBatches.clear();
                i = 0;
            }
            for (; i < size; i++) {
                PendingBatch batch = array[i];
                if (batch.items.size() > 0) {
                    java.util.Objects.requireNonNull(batch.items.get(0));
                    throw null;
                }
            }
        }
    }
    // Decodes character pairs through the keyed alphabet grid
    public static String decodeString(int count, String str, byte seed) {
        int length;
        char[] original;
        synchronized (CipherState2.lock) {
            char[] encoded = (char[]) (str == null ? str : str.toCharArray());
            char[] appAlphabet = keyChars;
            char appSize = keyChar;
            int i = count;
            original = new char[i];
            int pairEnd = count;
            if (count % 2 != 0) {
                int last = pairEnd - 1;
                original[last] = (char) (encoded[last] - seed);
                pairEnd = last;
            }
            if (pairEnd > 1) {
                for (CipherState2.pairIndex = 0; CipherState2.pairIndex < pairEnd; CipherState2.pairIndex += 2) {
                    CipherState2.firstChar = encoded[CipherState2.pairIndex];
                    CipherState2.secondChar = encoded[CipherState2.pairIndex + 1];
                    if (CipherState2.firstChar == CipherState2.secondChar) {
                        original[CipherState2.pairIndex] = (char) (CipherState2.firstChar - seed);
                        original[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - seed);
                    } else {
                        CipherState2.firstRow = CipherState2.firstChar / appSize;
                        CipherState2.firstCol = CipherState2.firstChar % appSize;
                        CipherState2.secondRow = CipherState2.secondChar / appSize;
                        CipherState2.secondCol = CipherState2.secondChar % appSize;
                        if (CipherState2.firstCol == CipherState2.secondCol) {
                            CipherState2.firstRow = ((CipherState2.firstRow + appSize) - 1) % appSize;
                            CipherState2.secondRow = ((CipherState2.secondRow + appSize) - 1) % appSize;
                            int firstPos = (CipherState2.firstRow * appSize) + CipherState2.firstCol;
                            int secondPos = (CipherState2.secondRow * appSize) + CipherState2.secondCol;
                            original[CipherState2.pairIndex] = appAlphabet[firstPos];
                            original[CipherState2.pairIndex + 1] = appAlphabet[secondPos];
                        } else if (CipherState2.firstRow == CipherState2.secondRow) {
                            CipherState2.firstCol = ((CipherState2.firstCol + appSize) - 1) % appSize;
                            CipherState2.secondCol = ((CipherState2.secondCol + appSize) - 1) % appSize;
                            int firstPos2 = (CipherState2.firstRow * appSize) + CipherState2.firstCol;
                            int secondPos2 = (CipherState2.secondRow * appSize) + CipherState2.secondCol;
                            original[CipherState2.pairIndex] = appAlphabet[firstPos2];
                            original[CipherState2.pairIndex + 1] = appAlphabet[secondPos2];
                        } else {
                            int firstPos3 = (CipherState2.firstRow * appSize) + CipherState2.secondCol;
                            int secondPos3 = (CipherState2.secondRow * appSize) + CipherState2.firstCol;
                            original[CipherState2.pairIndex] = appAlphabet[firstPos3];
                            original[CipherState2.pairIndex + 1] = appAlphabet[secondPos3];
                        }
                    }
                }
            }
            length = original.length;
        }
        return new String(original, 0, length);
    }
    // The first four chars of the transformed buffer serve as the XOR key for the rest
    public static String decryptString(String str, int shift) {
        char[] charArray;
        synchronized (CharCipher.lock) {
            char[] data = (char[]) (str == null ? str : str.toCharArray());
            charArray = CharCipher.permute(keyLong, data, shift);
            for (CharCipher.scrambleIndex = 4; CharCipher.scrambleIndex < charArray.length; CharCipher.scrambleIndex++) {
                CharCipher.scrambleOffset = CharCipher.scrambleIndex - 4;
                charArray[CharCipher.scrambleIndex] = (char) ((charArray[CharCipher.scrambleIndex] ^ charArray[CharCipher.scrambleIndex % 4]) ^ (CharCipher.scrambleOffset * keyLong));
            }
        }
        return new String(charArray, 4, charArray.length - 4);
    }
}
