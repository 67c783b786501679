/*
 * Checks custom mediation revenue records and, for each one that passes, posts a task that sends
 * it as a one-element JSON event list through the held AdQualityListener and then sets the enabled
 * flag. Construction registers an ActivityLifecycleWatcher, so a later activity destruction runs
 * ReportTask, which sends its own event and clears the flag only when it is set. The flag
 * therefore links a revenue report to the next destroy-time event. Network names and log text are
 * built at run time by two char-decoding routines that read shared static key fields and serialize
 * on their own lock objects. The static accessors isEnabled, getReporter and setEnabled are how
 * the watcher and the tasks reach this state.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.ISAdQualityMediationNetwork;

import java.util.Collections;

import org.json.JSONObject;

public final class MediationRevenueReporter {

    /**
     * Most methods rewrite sequenceA and sequenceB as the other's value plus a constant mod 128,
     * so both stay within 0..127; some methods branch on their parity.
     */
    public static int sequenceA = 0;
    public static int sequenceB = 1;
    /**
     * decodeChars reads this table from arrayStart through arrayStart+keyInt-1, so its length must
     * cover every slice requested.
     */
    public static char[] cipherKeyChars = {};
    /**
     * decodeChars multiplies this by the char position; decodeSegments subtracts cipherKeyInt from
     * every char.
     */
    public static long cipherKeyLong = -3108519436261128456L;
    public static int cipherKeyInt = 87;
    /**
     * Receives sendEvents from the posted revenue task and sendEvent from ReportTask.
     */
    public final AdQualityListener reporter;
    /**
     * Starts false, becomes true after a revenue event is sent and false again after ReportTask
     * sends.
     */
    public boolean enabled;

    public MediationRevenueReporter(AdQualityListener reporter) {
        this.reporter = reporter;
        // The watcher keeps a reference to this instance, so each constructed reporter registers
        // its own watcher with the ActivityRegistry singleton.
        ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher(this);
        ActivityRegistry.getInstance().register(watcher);
    }

    public static boolean isEnabled(MediationRevenueReporter reporter) {
        sequenceA = (sequenceB + 29) % 128;
        boolean enabled = reporter.enabled;
        sequenceB = (sequenceA + 117) % 128;
        return enabled;
    }

    public static AdQualityListener getReporter(MediationRevenueReporter reporter) {
        sequenceB = (sequenceA + 77) % 128;
        AdQualityListener result = reporter.reporter;
        sequenceA = (sequenceB + 125) % 128;
        return result;
    }

    /**
     * Accepts interstitial, video, rewarded video and rewarded types; any other value, including
     * null, fails every comparison and yields false.
     */
    public static boolean isSupportedAdType(ISAdQualityAdType adType) {
        sequenceB = (sequenceA + 85) % 128;
        if (sequenceB % 2 == 0) {
            ISAdQualityAdType interstitial = ISAdQualityAdType.INTERSTITIAL;
            int unused = 83 / 0;
            if (adType == interstitial) {
                return true;
            }
        } else if (adType == ISAdQualityAdType.INTERSTITIAL) {
            return true;
        }
        sequenceA = (sequenceB + 123) % 128;
        return adType == ISAdQualityAdType.VIDEO || adType == ISAdQualityAdType.REWARDED_VIDEO || adType == ISAdQualityAdType.REWARDED;
    }

    /**
     * getNetworkName returns an empty string for unlisted networks, so those fail here just as
     * null does.
     */
    public static boolean hasNetworkName(ISAdQualityMediationNetwork mediationNetwork) {
        sequenceB = (sequenceA + 81) % 128;
        if (mediationNetwork != null && !TextUtils.isEmpty(getNetworkName(mediationNetwork))) {
            sequenceA = (sequenceB + 71) % 128;
            return true;
        }
        return false;
    }

    /**
     * Returns the value it was given, not the previous flag.
     */
    public static boolean setEnabled(MediationRevenueReporter reporter, boolean enabled) {
        sequenceA = (sequenceB + 71) % 128;
        reporter.enabled = enabled;
        sequenceA = (sequenceB + 37) % 128;
        return enabled;
    }

    // Decodes an obfuscated string by shifting, rotating and optionally reversing its chars.
    public static String decodeSegments(int blockCount, boolean reverse, int key, String in, int offset) {
        char[] source = in != null ? in.toCharArray() : null;

        // The cursor and length live in static SharedState3 fields, so the lock keeps concurrent
        // calls from interleaving their loop state.
        synchronized (SharedState3.lock) {
            char[] output = new char[blockCount];
            SharedState3.cursorIndex = 0;
            while (SharedState3.cursorIndex < blockCount) {
                SharedState3.blockLength = source[SharedState3.cursorIndex];
                // The char cast wraps modulo 65536; for example a source char of 100 with key 197
                // and cipherKeyInt 87 gives 100 + 197 - 87 = 210.
                output[SharedState3.cursorIndex] = (char) (SharedState3.blockLength + key);
                output[SharedState3.cursorIndex] -= cipherKeyInt;
                SharedState3.cursorIndex++;
            }

            // Rotates left by offset: with blockCount 4 and offset 1, [a,b,c,d] has a copied to
            // index 3 and b,c,d to 0..2, giving [b,c,d,a].
            if (offset > 0) {
                SharedState3.rounds = offset;
                char[] temp = new char[blockCount];
                System.arraycopy(output, 0, temp, 0, blockCount);
                System.arraycopy(temp, 0, output, blockCount - SharedState3.rounds, SharedState3.rounds);
                System.arraycopy(temp, SharedState3.rounds, output, 0, blockCount - SharedState3.rounds);
            }

            // Reversal runs after the rotation, so with both enabled [b,c,d,a] becomes [a,d,c,b].
            if (reverse) {
                char[] reversed = new char[blockCount];
                SharedState3.cursorIndex = 0;
                while (SharedState3.cursorIndex < blockCount) {
                    reversed[SharedState3.cursorIndex] = output[blockCount - SharedState3.cursorIndex - 1];
                    SharedState3.cursorIndex++;
                }
                output = reversed;
            }

            return new String(output);
        }
    }

    /**
     * Each listed network branch hands decodeChars or decodeSegments a key, start and length
     * computed from platform calls; null or any unlisted network matches no branch and returns an
     * empty string. Results are interned, so equal names share one String instance.
     */
    public static String getNetworkName(ISAdQualityMediationNetwork mediationNetwork) {
        if (mediationNetwork == ISAdQualityMediationNetwork.ADMOB) {
            sequenceA = (sequenceB + 23) % 128;
            // The parity of sequenceA picks one of two argument sets for the same network.
            if (sequenceA % 2 != 0) {
                return decodeChars((char) (22542 % (ViewConfiguration.getTapTimeout() - 81)), (ViewConfiguration.getScrollDefaultDelay() + 45) * 107, 5 % (android.os.Process.myPid() / 20)).intern();
            }
            return decodeChars((char) (4990 - (ViewConfiguration.getTapTimeout() >> 16)), 94 - (ViewConfiguration.getScrollDefaultDelay() >> 16), 5 - (android.os.Process.myPid() >> 22)).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.DT_FAIR_BID) {
            return decodeChars((char) (48939 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), (ViewConfiguration.getDoubleTapTimeout() >> 16) + 99, KeyEvent.normalizeMetaState(0) + 7).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.HELIUM) {
            sequenceB = (sequenceA + 29) % 128;
            return decodeChars((char) TextUtils.indexOf("", ""), 105 + ((ViewConfiguration.getZoomControlsTimeout() > 0L ? 1 : (ViewConfiguration.getZoomControlsTimeout() == 0L ? 0 : -1))), 7 + ImageFormat.getBitsPerPixel(0)).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.LEVEL_PLAY) {
            return decodeSegments((10 + TextUtils.getOffsetBefore("", 0)), true, 197 - ((AudioTrack.getMaxVolume() > 0.0f ? 1 : (AudioTrack.getMaxVolume() == 0.0f ? 0 : -1))), "", 2 - TextUtils.indexOf("", '0', 0, 0)).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.MAX) {
            return decodeChars((char) Color.blue(0), 112 - TextUtils.indexOf("", "", 0), 9 - ((android.os.Process.getElapsedCpuTime() > 0L ? 1 : (android.os.Process.getElapsedCpuTime() == 0L ? 0 : -1)))).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.UNITY) {
            sequenceA = (sequenceB + 83) % 128;
            if (sequenceA % 2 != 0) {
                return decodeChars((char) (41069 >> TextUtils.lastIndexOf("", '}', 1)), Gravity.getAbsoluteGravity(1, 0) * 34, (ViewConfiguration.getMaximumFlingVelocity() << 75) + 2).intern();
            }
            return decodeChars((char) (TextUtils.lastIndexOf("", '0', 0) + 41069), 120 - Gravity.getAbsoluteGravity(0, 0), 8 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.SELF_MEDIATED) {
            return decodeSegments((12 - (ViewConfiguration.getScrollDefaultDelay() >> 16)), false, 192 + MotionEvent.axisFromString(""), "", 3 - (KeyEvent.getMaxKeyCode() >> 16)).intern();
        } else if (mediationNetwork == ISAdQualityMediationNetwork.OTHER) {
            return decodeSegments((5 + (TypedValue.complexToFraction(0, 0.0f, 0.0f) > 0.0f ? 1 : (TypedValue.complexToFraction(0, 0.0f, 0.0f) == 0.0f ? 0 : -1))), true, 196 - (ViewConfiguration.getKeyRepeatDelay() >> 16), "", 2 + (PointF.length(0.0f, 0.0f) > 0.0f ? 1 : (PointF.length(0.0f, 0.0f) == 0.0f ? 0 : -1))).intern();
        } else {
            return "";
        }
    }

    /**
     * Marks the record as custom and copies its revenue, decoded network name and placement into a
     * RevenueJsonBuilder; a null record throws NullPointerException at getRevenue.
     */
    public static JSONObject buildRevenueJson(ISAdQualityCustomMediationRevenue customMediationRevenue) {
        RevenueJsonBuilder builder = new RevenueJsonBuilder();
        builder.setCustom(true);
        builder.setRevenue(customMediationRevenue.getRevenue());
        builder.setMediationNetwork(getNetworkName(customMediationRevenue.getMediationNetwork()));
        builder.setPlacement(customMediationRevenue.getPlacement());
        JSONObject result = builder.build();
        sequenceB = (sequenceA + 47) % 128;
        return result;
    }

    /**
     * Delegates to buildRevenueJson for the record and advances the sequence counters.
     */
    public static JSONObject buildRevenueJsonFor(MediationRevenueReporter reporter, ISAdQualityCustomMediationRevenue customMediationRevenue) {
        sequenceB = (sequenceA + 87) % 128;
        JSONObject result;
        if (sequenceB % 2 == 0) {
            result = buildRevenueJson(customMediationRevenue);
            int unused = 91 / 0;
        } else {
            result = buildRevenueJson(customMediationRevenue);
        }
        sequenceB = (sequenceA + 61) % 128;
        return result;
    }

    // Decodes an obfuscated string by XOR-ing a slice of the key table.
    public static String decodeChars(char index, int arrayStart, int keyInt) {
        // DecodeState.index is static, so this lock keeps concurrent decodes from sharing one loop
        // counter.
        synchronized (DecodeState.lock) {
            char[] output = new char[keyInt];
            DecodeState.index = 0;
            while (DecodeState.index < keyInt) {
                output[DecodeState.index] = (char) ((char) (cipherKeyChars[arrayStart + DecodeState.index] ^ (DecodeState.index * cipherKeyLong)) ^ index);
                DecodeState.index++;
            }
            return new String(output);
        }
    }

    /**
     * Checks run in order: null, negative revenue, missing network name, unsupported ad type; the
     * first failure returns false, and each failure except null logs a message through Logger2.
     */
    public final boolean isValidRevenue(ISAdQualityCustomMediationRevenue customMediationRevenue) {
        sequenceB = (sequenceA + 81) % 128;
        if (sequenceB % 2 == 0) {
            throw null;
        }
        if (customMediationRevenue == null) {
            return false;
        }
        // Only values below zero are rejected, so a revenue of exactly 0.0 passes, as does NaN
        // since NaN < 0 is false.
        if (customMediationRevenue.getRevenue() < 0.0d) {
            Logger2.log(decodeChars((char) (((android.os.Process.getThreadPriority(0) + 20) >> 6) + 8845), 1 + ExpandableListView.getPackedPositionChild(0L), (android.os.Process.myTid() >> 22) + 32).intern(), decodeSegments(67 + (ViewConfiguration.getTapTimeout() >> 16), false, 181 - MotionEvent.axisFromString(""), "", 9 - TextUtils.getCapsMode("", 0, 0)).intern());
            return false;
        } else if (!hasNetworkName(customMediationRevenue.getMediationNetwork())) {
            sequenceA = (sequenceB + 117) % 128;
            String decodeChars = decodeChars((char) (((ViewConfiguration.getFadingEdgeLength() >> 16) + 8845)), KeyEvent.normalizeMetaState(0), 32 - TextUtils.indexOf("", "", 0, 0));
            Logger2.log(decodeChars.intern(), decodeChars((char) (42836 - TextUtils.lastIndexOf("", '0', 0)), 32 - ((PointF.length(0.0f, 0.0f) > 0.0f ? 1 : (PointF.length(0.0f, 0.0f) == 0.0f ? 0 : -1))), 62 - Color.argb(0, 0, 0, 0)).intern());
            return false;
        } else if (!isSupportedAdType(customMediationRevenue.getAdType())) {
            sequenceB = (sequenceA + 69) % 128;
            float scrollFriction = ViewConfiguration.getScrollFriction();
            Logger2.log(decodeChars((char) (8846 - (scrollFriction > 0.0f ? 1 : (scrollFriction == 0.0f ? 0 : -1))), ViewConfiguration.getWindowTouchSlop() >> 8, 32 - Color.argb(0, 0, 0, 0)).intern(), decodeSegments(107 - android.os.Process.getGidForName(""), false, (android.os.Process.myTid() >> 22) + 182, "", 102 - (android.os.Process.getThreadPriority(0) + 20 >> 6)).intern());
            sequenceA = (sequenceB + 13) % 128;
            return false;
        } else {
            return true;
        }
    }

    /**
     * Only a record that passes isValidRevenue is posted through MainHandler.postTo with the
     * EcpmEstimator executor, so this method returns before the event is sent; a rejected record
     * posts nothing and leaves the flag as it was.
     */
    public final void reportRevenue(final ISAdQualityCustomMediationRevenue customMediationRevenue) {
        sequenceA = (sequenceB + 61) % 128;
        boolean valid = false;
        if (sequenceA % 2 != 0) {
            if (isValidRevenue(customMediationRevenue)) {
                valid = true;
            }
            int unused = 10 / 0;
        } else if (isValidRevenue(customMediationRevenue)) {
            valid = true;
        }
        if (valid) {
            // Inside the anonymous task this names the task, so the outer reporter is captured
            // here.
            final MediationRevenueReporter owner = this;
            MainHandler.postTo(new Task3() {
                // Cloned per decodeWords call so BlockCipherState.update changes only the copy;
                // indices 0 through 17 are read, so it needs at least 18 entries.
                public static int[] keyWords = {};
                public static int counterA = 0;
                public static int counterB = 1;

                // Decrypts pairs of packed ints with a 16-round Feistel network.
                public static String decodeWords(int[] data, int length) {
                    synchronized (BlockCipherState.lock) {
                        char[] block = new char[4];
                        char[] output = new char[data.length << 1];
                        int[] keys = (int[]) keyWords.clone();
                        BlockCipherState.index = 0;
                        while (BlockCipherState.index < data.length) {
                            int position = BlockCipherState.index;
                            block[0] = (char) (data[position] >> 16);
                            block[1] = (char) data[position];
                            block[2] = (char) (data[position + 1] >> 16);
                            block[3] = (char) data[position + 1];
                            // Rebuilds the 32-bit half from two chars: data 0x00010002 gives
                            // block[0] = 1, block[1] = 2 and left = 0x10002.
                            BlockCipherState.left = (block[0] << 16) + block[1];
                            BlockCipherState.right = (block[2] << 16) + block[3];
                            BlockCipherState.update(keys);
                            for (int round = 0; round < 16; round++) {
                                BlockCipherState.left ^= keys[round];
                                BlockCipherState.right = BlockCipherState.roundFunction(BlockCipherState.left) ^ BlockCipherState.right;
                                int swap = BlockCipherState.left;
                                BlockCipherState.left = BlockCipherState.right;
                                BlockCipherState.right = swap;
                            }
                            // The final swap cancels the swap from round 16 before the last two
                            // key words are applied.
                            int swap = BlockCipherState.left;
                            BlockCipherState.left = BlockCipherState.right;
                            BlockCipherState.right = swap ^ keys[16];
                            BlockCipherState.left ^= keys[17];
                            block[0] = (char) (BlockCipherState.left >>> 16);
                            block[1] = (char) BlockCipherState.left;
                            block[2] = (char) (BlockCipherState.right >>> 16);
                            block[3] = (char) BlockCipherState.right;
                            BlockCipherState.update(keys);
                            position = BlockCipherState.index;
                            // The position advances by 2 over data while output advances by 4
                            // chars, so pair k fills output[4k] to output[4k+3].
                            output[position << 1] = block[0];
                            output[(position << 1) + 1] = block[1];
                            output[(position << 1) + 2] = block[2];
                            output[(position << 1) + 3] = block[3];
                            BlockCipherState.index = position + 2;
                        }
                        return new String(output, 0, length);
                    }
                }

                @Override
                public final void run() {
                    counterB = (counterA + 27) % 128;
                    getReporter(owner).sendEvents(decodeWords(
                        new int[]{},
                        20 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ).intern(), Collections.singletonList(buildRevenueJsonFor(owner, customMediationRevenue)));
                    setEnabled(owner, true);
                    counterA = (counterB + 121) % 128;
                    if (counterA % 2 != 0) {
                        throw null;
                    }
                }
            }, EcpmEstimator.getInstance().getExecutor());
        }
        sequenceB = (sequenceA + 93) % 128;
        if (sequenceB % 2 == 0) {
            throw null;
        }
    }
}
