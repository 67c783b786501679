/*
 * Exposes a set of ad-library objects (ad info, impression data, rewards, rewarded, interstitial
 * and banner ads, video controllers, video ads and media files) to the base adapter through
 * string-keyed callbacks and a name-to-class lookup. getHandlers maps decoded key strings to
 * Callback2 instances. Each callback casts list arguments by position and forwards them to a
 * static outer wrapper, which calls an inner method that reads or sets one property on the library
 * object. Every wrapper and several lookup branches update the shared static guardState and
 * guardCounter modulo 128, and some throw depending on the parity of those sums. Both string
 * decoders serialize on a lock because their loop counters live in shared static fields.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.monetization.ads.base.model.reward.RewardData;
import com.yandex.mobile.ads.banner.BannerAdEventListener;
import com.yandex.mobile.ads.banner.BannerAdView;
import com.yandex.mobile.ads.common.AdActivity;
import com.yandex.mobile.ads.common.AdInfo;
import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdType;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.common.VideoController;
import com.yandex.mobile.ads.common.VideoEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.rewarded.Reward;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;
import com.yandex.mobile.ads.video.playback.VideoAdPlaybackListener;
import com.yandex.mobile.ads.video.playback.model.MediaFile;
import com.yandex.mobile.ads.video.playback.model.VideoAd;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The adapter id is handed to BaseAdapter2 unchanged. All other behaviour here is static, so every
 * instance shares the counters and decode tables.
 */
public final class AdLogger extends BaseAdapter2 {
    // Counters updated by every bridged call; their parity guards deliberate fault branches.
    public static int guardState;
    /**
     * guardState starts at 0 and this starts at 1. If getHandlers is the first call, next = 1 + 7
     * = 8, guardState becomes 8, and the even sum lets the map be returned.
     */
    public static int guardCounter = 1;


    /**
     * Only stores the id through the base constructor. The handler map is built fresh on each
     * getHandlers call, not here.
     */
    public AdLogger(String adapterId) {
        super(adapterId);
    }

    @Override
    public final Map<String, Callback2> getHandlers() {
        // A new HashMap is built on every call, so callers get an independent map. Keys are
        // interned decoded strings. The callbacks never use the success argument. They read data
        // by position, so a wrong element type fails with ClassCastException and a list that is
        // too short fails with IndexOutOfBoundsException.
        Map<String, Callback2> handlers = new HashMap<String, Callback2>();
        // Each key comes from decodeTableString or decodeXor. The integer argument is a constant
        // adjusted by a platform call made each time the map is built.
        handlers.put(decodeTableString(null, (127 - TextUtils.indexOf("", "", 0)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Expects an AdInfo at position 0 and returns its ad unit id through the wrapper
                // pair.
                return extractAdUnitId((AdInfo) data.get(0));
            }
        });
        handlers.put(decodeXor("", 4968 + android.os.Process.getGidForName("")).intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Expects an ImpressionData at position 0 and returns its raw data string.
                return getImpressionRawData((ImpressionData) data.get(0));
            }
        });
        handlers.put(decodeTableString(null, (126 - TextUtils.indexOf("", '0', 0, 0)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Position 0 must be the VideoController and position 1 the listener. The callback
                // returns null because the setter has no result.
                setVideoListener((VideoController) data.get(0), (VideoEventListener) data.get(1));
                return null;
            }
        });
        handlers.put(decodeTableString(null, (127 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Returns the AdInfo that the interstitial ad reports, boxed as Object.
                return fetchInterstitialAdInfo((InterstitialAd) data.get(0));
            }
        });
        handlers.put(decodeTableString(null, (127 + ExpandableListView.getPackedPositionGroup(0L)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // The int amount is autoboxed to an Integer for the generic return type.
                return getRewardAmountChecked((Reward) data.get(0));
            }
        });
        handlers.put(decodeTableString(null, (127 + (ViewConfiguration.getWindowTouchSlop() >> 8)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Returns the reward's type string. Position 0 must be a Reward, the same as for
                // the amount handler.
                return extractRewardType((Reward) data.get(0));
            }
        });
        handlers.put(decodeTableString(null, (127 + Drawable.resolveOpacity(0, 0)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Returns the AdInfo of a RewardedAd through the getRewardedAdInfo /
                // readRewardedAdInfo pair.
                return getRewardedAdInfo((RewardedAd) data.get(0));
            }
        });
        handlers.put(decodeXor("", 60493 - View.resolveSizeAndState(0, 0, 0)).intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Registers the rewarded-ad listener given at position 1. There is no value to
                // return, so the result is null.
                setRewardedListener((RewardedAd) data.get(0), (RewardedAdEventListener) data.get(1));
                return null;
            }
        });
        // Uptime is read once so that its sign (-1, 0 or 1) can be subtracted from the decoder key
        // below.
        long uptimeMillis = SystemClock.uptimeMillis();
        handlers.put(decodeXor("", 33828 - (uptimeMillis < 0L ? -1 : (uptimeMillis == 0L ? 0 : 1))).intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Same argument order as the other setters: the ad object first, then its
                // listener.
                setInterstitialListener((InterstitialAd) data.get(0), (InterstitialAdEventListener) data.get(1));
                return null;
            }
        });
        handlers.put(decodeXor("", 46327 - Color.argb(0, 0, 0, 0)).intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Position 0 must be a MediaFile. Returns its URL string.
                return extractMediaUrl((MediaFile) data.get(0));
            }
        });
        handlers.put(decodeTableString(null, (127 + (android.os.Process.myPid() >> 22)), null, "").intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Returns the MediaFile object itself, so a caller can pass it back into the URL
                // handler.
                return getVideoMediaFile((VideoAd) data.get(0));
            }
        });
        handlers.put(decodeXor("", 47623 + ((android.os.Process.getThreadPriority(0) + 20) >> 6)).intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Returns the VideoAd's info, which is a String here and not an AdInfo.
                return getVideoAdInfo((VideoAd) data.get(0));
            }
        });
        handlers.put(decodeXor("", 8311 - View.combineMeasuredStates(0, 0)).intern(), new Callback2() {
            @Override
            public Object invoke(List<Object> data, ListEventCallback success) {
                // Attaches a BannerAdEventListener to the BannerAdView.
                setBannerListener((BannerAdView) data.get(0), (BannerAdEventListener) data.get(1));
                return null;
            }
        });

        // After all entries are added, guardState is set from guardCounter + 7. An odd sum raises
        // NullPointerException through throw null instead of returning the map.
        int next = guardCounter + 7;
        guardState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return handlers;
    }

    @Override
    public final String getSdkVersion() {
        // guardCounter is updated before the library call. The later check uses guardState, not
        // the value written here.
        guardCounter = (guardState + 63) % 128;
        // The version string comes straight from MobileAds.getLibraryVersion().
        String libraryVersion = MobileAds.getLibraryVersion();
        int next = guardState + 125;
        guardCounter = next % 128;
        // An even guardState + 125 runs an integer division by zero, which throws
        // ArithmeticException. With guardState 8 the sum is 133, which is odd, so the version is
        // returned.
        if (next % 2 == 0) {
            int fault = 88 / 0;
        }
        return libraryVersion;
    }

    @Override
    public final Class resolveClass(String name) {
        // A null name throws NullPointerException at hashCode(). The hash only narrows the choice.
        // Each case then compares the full name against a decoded string, so a different name with
        // the same hash still gets null. Unknown hashes also give null.
        switch (name.hashCode()) {
            case -1850459313: {
                long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                // The sign of the process CPU time is added to the decoder key, in the same way
                // uptime is used in getHandlers.
                if (name.equals(decodeXor("", (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 62818).intern())) {
                    return Reward.class;
                }
                return null;
            }
            // Two different hash cases both map to AdActivity.class, each with its own decoded
            // name.
            case -1836618638:
                if (name.equals(decodeXor("", 39041 - View.resolveSizeAndState(0, 0, 0)).intern())) {
                    return AdActivity.class;
                }
                return null;
            case -1666698098: {
                float minVolume = AudioTrack.getMinVolume();
                if (name.equals(decodeXor("", 48523 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1)).intern())) {
                    return MobileAds.class;
                }
                return null;
            }
            case -1401317165:
                if (name.equals(decodeTableString(null, 126 - TextUtils.indexOf("", '0', 0), null, "").intern())) {
                    return VideoEventListener.class;
                }
                return null;
            case -1338246468:
                // On a match this case does not return. It breaks out of the switch and falls to
                // the BannerAdView return at the end.
                if (name.equals(decodeTableString(null, -16777089 - Color.rgb(0, 0, 0), null, "").intern())) {
                    break;
                }
                return null;
            case -1139615429:
                if (name.equals(decodeXor("", Color.red(0) + 32909).intern())) {
                    return AdActivity.class;
                }
                return null;
            case -1115843213:
                if (name.equals(decodeXor("", KeyEvent.normalizeMetaState(0) + 19973).intern())) {
                    // The matched branch advances guardState before returning the class.
                    guardState = (guardCounter + 91) % 128;
                    return ImpressionData.class;
                }
                return null;
            case -650052115:
                if (name.equals(decodeXor("", TextUtils.getOffsetBefore("", 0) + 37957).intern())) {
                    // Even when the name matches, an even guardState + 69 gives null instead of
                    // the listener class.
                    int next = guardState + 69;
                    guardCounter = next % 128;
                    if (next % 2 == 0) {
                        return null;
                    }
                    return VideoAdPlaybackListener.class;
                }
                return null;
            case -610771047:
                if (name.equals(decodeTableString(null, 127 - KeyEvent.normalizeMetaState(0), null, "").intern())) {
                    // Updates guardState from guardCounter + 65 as a side effect of a successful
                    // match.
                    guardState = (guardCounter + 65) % 128;
                    return RewardData.class;
                }
                return null;
            case -609786639: {
                long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                if (name.equals(decodeTableString(null,
                        127 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1), null, "").intern())) {
                    return RewardedAd.class;
                }
                return null;
            }
            case -572702516:
                if (name.equals(decodeTableString(null, (ViewConfiguration.getTapTimeout() >> 16) + 127, null, "").intern())) {
                    return AdRequest.class;
                }
                return null;
            case -564429827:
                // Shares its decoder arguments with the RewardData case. Only the differing hash
                // cases keep the two lookups apart.
                if (name.equals(decodeTableString(null, 127 - KeyEvent.normalizeMetaState(0), null, "").intern())) {
                    return RewardedAdEventListener.class;
                }
                return null;
            case -150968480:
                if (name.equals(decodeTableString(null, ExpandableListView.getPackedPositionChild(0L) + 128, null, "").intern())) {
                    return MediaFile.class;
                }
                return null;
            case 308060116:
                if (name.equals(decodeXor("", 33301 - View.getDefaultSize(0, 0)).intern())) {
                    // When the name matches, an odd guardCounter + 79 returns null. An even sum
                    // breaks to the shared BannerAdView return.
                    int next = guardCounter + 79;
                    guardState = next % 128;
                    if (next % 2 != 0) {
                        return null;
                    }
                    break;
                }
                return null;
            case 320151695:
                // The offset is a constant minus the scroll-bar fade duration shifted right by 16
                // bits.
                if (name.equals(decodeXor("", 29537 - (ViewConfiguration.getScrollBarFadeDuration() >> 16)).intern())) {
                    return InterstitialAd.class;
                }
                return null;
            case 871099991:
                if (name.equals(decodeTableString(null, (ViewConfiguration.getPressedStateDuration() >> 16) + 127, null, "").intern())) {
                    return VideoController.class;
                }
                return null;
            case 957243679:
                if (name.equals(decodeXor("", (ViewConfiguration.getTapTimeout() >> 16) + 24683).intern())) {
                    return BannerAdEventListener.class;
                }
                return null;
            case 1228411167: {
                long elapsedRealtime = SystemClock.elapsedRealtime();
                if (name.equals(decodeXor("", (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 57972).intern())) {
                    return InterstitialAdEventListener.class;
                }
                return null;
            }
            case 1955530641:
                if (name.equals(decodeXor("", TextUtils.getTrimmedLength("") + 3389).intern())) {
                    // A match with an even guardState + 61 throws NullPointerException. An odd sum
                    // returns AdInfo.class.
                    int next = guardState + 61;
                    guardCounter = next % 128;
                    if (next % 2 == 0) {
                        throw null;
                    }
                    return AdInfo.class;
                }
                return null;
            case 1955869213:
                if (name.equals(decodeTableString(null, 126 - ExpandableListView.getPackedPositionChild(0L), null, "").intern())) {
                    return AdType.class;
                }
                return null;
            case 2117435870:
                if (name.equals(decodeTableString(null, TextUtils.indexOf("", "", 0) + 127, null, "").intern())) {
                    return VideoAd.class;
                }
                return null;
            default:
                return null;
        }
        // Reached only through the two break statements above. Every other path returns inside the
        // switch.
        return BannerAdView.class;
    }


    /**
     * Outer half of a wrapper pair. When guardState + 125 is even, it still calls the reader and
     * then throws. Only an odd sum returns the id, after guardCounter is advanced by 35.
     */
    public static String extractAdUnitId(AdInfo adInfo) {
        int next = guardState + 125;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            readAdUnitId(adInfo);
            throw null;
        }
        String readAdUnitId = readAdUnitId(adInfo);
        guardCounter = (guardState + 35) % 128;
        return readAdUnitId;
    }

    /**
     * The getter runs before the parity test, so the library is queried even when the division by
     * zero follows. The id is returned only when guardCounter + 91 is even.
     */
    public static String readAdUnitId(AdInfo adInfo) {
        int next = guardCounter + 91;
        guardState = next % 128;
        int parity = next % 2;
        String adUnitId = adInfo.getAdUnitId();
        if (parity != 0) {
            int fault = 48 / 0;
        }
        guardCounter = (guardState + 59) % 128;
        return adUnitId;
    }

    /**
     * guardState is set before the read and overwritten after it. The NullPointerException check
     * uses the second value, guardCounter + 35.
     */
    public static String getImpressionRawData(ImpressionData impressionData) {
        guardState = (guardCounter + 119) % 128;
        String readImpressionRawData = readImpressionRawData(impressionData);
        int next = guardCounter + 35;
        guardState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return readImpressionRawData;
    }

    /**
     * Two checks in sequence. The first, on guardState + 23, decides whether the result is
     * returned. The second, on guardState + 35, can still throw after a successful read.
     */
    public static String readImpressionRawData(ImpressionData impressionData) {
        int next = guardState + 23;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            impressionData.getRawData();
            throw null;
        }
        String rawData = impressionData.getRawData();
        int after = guardState + 35;
        guardCounter = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
        return rawData;
    }

    /**
     * The listener is applied before the final parity check, so it stays registered even when the
     * NullPointerException follows.
     */
    public static void setVideoListener(VideoController videoController, VideoEventListener listener) {
        guardCounter = (guardState + 39) % 128;
        applyVideoListener(videoController, listener);
        int next = guardState + 51;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
    }

    /**
     * No parity check here. The call always forwards to setVideoEventListener and then advances
     * guardState.
     */
    public static void applyVideoListener(VideoController videoController, VideoEventListener listener) {
        guardCounter = (guardState + 121) % 128;
        videoController.setVideoEventListener(listener);
        guardState = (guardCounter + 59) % 128;
    }

    /**
     * When the sum is even, the ad info is read and discarded before throwing. When it is odd, the
     * same read result is returned.
     */
    public static AdInfo fetchInterstitialAdInfo(InterstitialAd interstitialAd) {
        int next = guardState + 13;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            readInterstitialAdInfo(interstitialAd);
            throw null;
        }
        AdInfo readInterstitialAdInfo = readInterstitialAdInfo(interstitialAd);
        guardState = (guardCounter + 7) % 128;
        return readInterstitialAdInfo;
    }

    /**
     * Plain pass-through to getInfo(), bracketed by two counter updates.
     */
    public static AdInfo readInterstitialAdInfo(InterstitialAd interstitialAd) {
        guardCounter = (guardState + 73) % 128;
        AdInfo adInfo = interstitialAd.getInfo();
        guardState = (guardCounter + 47) % 128;
        return adInfo;
    }

    /**
     * The amount is read before the check on guardCounter + 77. An odd sum discards it with an
     * ArithmeticException.
     */
    public static int getRewardAmountChecked(Reward reward) {
        guardState = (guardCounter + 7) % 128;
        int rewardAmount = readRewardAmount(reward);
        int next = guardCounter + 77;
        guardState = next % 128;
        if (next % 2 != 0) {
            int fault = 17 / 0;
        }
        return rewardAmount;
    }

    /**
     * guardState + 47 must be odd for the amount to come back.
     */
    public static int readRewardAmount(Reward reward) {
        guardState = (guardCounter + 13) % 128;
        int amount = reward.getAmount();
        int next = guardState + 47;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            int fault = 68 / 0;
        }
        return amount;
    }

    /**
     * Parity is fixed before the inner call. The inner call writes both counters, but the check
     * still uses the parity taken here.
     */
    public static String extractRewardType(Reward reward) {
        int next = guardCounter + 113;
        guardState = next % 128;
        int parity = next % 2;
        String readRewardType = readRewardType(reward);
        if (parity != 0) {
            int fault = 11 / 0;
        }
        guardCounter = (guardState + 65) % 128;
        return readRewardType;
    }

    /**
     * Two consecutive checks. guardState + 91 must be odd and guardCounter + 17 must be even for
     * the type to be returned.
     */
    public static String readRewardType(Reward reward) {
        int next = guardState + 91;
        guardCounter = next % 128;
        int parity = next % 2;
        String type = reward.getType();
        if (parity == 0) {
            int fault = 2 / 0;
        }
        int after = guardCounter + 17;
        guardState = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return type;
    }

    /**
     * The only outer wrapper without its own throw. Any exception comes from readRewardedAdInfo or
     * from getInfo().
     */
    public static AdInfo getRewardedAdInfo(RewardedAd rewardedAd) {
        guardState = (guardCounter + 15) % 128;
        AdInfo readRewardedAdInfo = readRewardedAdInfo(rewardedAd);
        guardState = (guardCounter + 23) % 128;
        return readRewardedAdInfo;
    }

    /**
     * The info is returned only when guardState + 41 is odd.
     */
    public static AdInfo readRewardedAdInfo(RewardedAd rewardedAd) {
        guardState = (guardCounter + 101) % 128;
        AdInfo adInfo = rewardedAd.getInfo();
        int next = guardState + 41;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            int fault = 78 / 0;
        }
        return adInfo;
    }

    /**
     * The listener is set on the rewarded ad before the parity computed at entry is tested.
     */
    public static void setRewardedListener(RewardedAd rewardedAd, RewardedAdEventListener listener) {
        int next = guardCounter + 121;
        guardState = next % 128;
        int parity = next % 2;
        applyRewardedListener(rewardedAd, listener);
        if (parity != 0) {
            throw null;
        }
    }

    /**
     * After setAdEventListener, an odd guardCounter + 5 throws NullPointerException even though
     * the listener is already attached.
     */
    public static void applyRewardedListener(RewardedAd rewardedAd, RewardedAdEventListener listener) {
        guardCounter = (guardState + 29) % 128;
        rewardedAd.setAdEventListener(listener);
        int next = guardCounter + 5;
        guardState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
    }

    /**
     * Both the parity taken at entry and a second sum, guardState + 43, are checked after the
     * listener is applied. The method completes only if the entry sum is even and the second sum
     * is odd.
     */
    public static void setInterstitialListener(InterstitialAd interstitialAd, InterstitialAdEventListener listener) {
        int next = guardCounter + 31;
        guardState = next % 128;
        int parity = next % 2;
        applyInterstitialListener(interstitialAd, listener);
        if (parity != 0) {
            throw null;
        }
        int after = guardState + 43;
        guardCounter = after % 128;
        if (after % 2 == 0) {
            throw null;
        }
    }

    /**
     * Unconditional forwarding to setAdEventListener, with the counters advanced on both sides.
     */
    public static void applyInterstitialListener(InterstitialAd interstitialAd, InterstitialAdEventListener listener) {
        guardCounter = (guardState + 91) % 128;
        interstitialAd.setAdEventListener(listener);
        guardState = (guardCounter + 105) % 128;
    }

    /**
     * An odd guardCounter + 15 reads the URL and then throws. An even sum returns a second, fresh
     * read.
     */
    public static String extractMediaUrl(MediaFile mediaFile) {
        int next = guardCounter + 15;
        guardState = next % 128;
        if (next % 2 != 0) {
            readMediaUrl(mediaFile);
            throw null;
        }
        return readMediaUrl(mediaFile);
    }

    /**
     * guardCounter is written twice from guardState, so only the second write (+ 67) remains.
     */
    public static String readMediaUrl(MediaFile mediaFile) {
        guardCounter = (guardState + 115) % 128;
        String url = mediaFile.getUrl();
        guardCounter = (guardState + 67) % 128;
        return url;
    }

    /**
     * The first check rejects an even guardState + 19. The second rejects an odd guardCounter +
     * 59, after the media file has been read.
     */
    public static MediaFile getVideoMediaFile(VideoAd videoAd) {
        int next = guardState + 19;
        guardCounter = next % 128;
        if (next % 2 == 0) {
            readVideoMediaFile(videoAd);
            throw null;
        }
        MediaFile readVideoMediaFile = readVideoMediaFile(videoAd);
        int after = guardCounter + 59;
        guardState = after % 128;
        if (after % 2 != 0) {
            throw null;
        }
        return readVideoMediaFile;
    }

    /**
     * getMediaFile() is called before guardCounter + 37 is tested. It is returned only when that
     * sum is even.
     */
    public static MediaFile readVideoMediaFile(VideoAd videoAd) {
        guardCounter = (guardState + 19) % 128;
        MediaFile mediaFile = videoAd.getMediaFile();
        int next = guardCounter + 37;
        guardState = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return mediaFile;
    }

    /**
     * Parity is taken from guardCounter + 47 before the read. An odd value ends in
     * ArithmeticException after the info has been fetched.
     */
    public static String getVideoAdInfo(VideoAd videoAd) {
        int next = guardCounter + 47;
        guardState = next % 128;
        int parity = next % 2;
        String readVideoAdInfo = readVideoAdInfo(videoAd);
        if (parity != 0) {
            int fault = 94 / 0;
        }
        return readVideoAdInfo;
    }

    /**
     * Returns VideoAd.getInfo() directly and updates guardState from guardCounter + 1.
     */
    public static String readVideoAdInfo(VideoAd videoAd) {
        guardCounter = (guardState + 69) % 128;
        String info = videoAd.getInfo();
        guardState = (guardCounter + 1) % 128;
        return info;
    }

    /**
     * The banner listener is installed by the inner method before the entry parity is tested.
     */
    public static void setBannerListener(BannerAdView bannerAdView, BannerAdEventListener listener) {
        int next = guardCounter + 55;
        guardState = next % 128;
        int parity = next % 2;
        applyBannerListener(bannerAdView, listener);
        if (parity != 0) {
            throw null;
        }
    }

    /**
     * The outer wrapper has just written guardState, but this check is computed from guardCounter
     * + 109.
     */
    public static void applyBannerListener(BannerAdView bannerAdView, BannerAdEventListener listener) {
        int next = guardCounter + 109;
        guardState = next % 128;
        int parity = next % 2;
        bannerAdView.setBannerAdEventListener(listener);
        if (parity != 0) {
            throw null;
        }
    }


    /**
     * Used in every decodeXor call. Because the XOR result is cast to char, only the low 16 bits
     * of this long affect the output.
     */
    public static long xorKey = 870014629826578143L;

    // Decodes a string by XOR-ing each char with key * index and xorKey.
    private static String decodeXor(
            String shift,
            int key
    ) {
        // A null input gives a null buffer, and reading its length throws NullPointerException.
        // The key argument is stored in shared state, not used as a local.
        char[] buffer = (char[]) (shift != null ? shift.toCharArray() : shift);

        // CipherState3.key and CipherState3.index are static, so the lock keeps concurrent decodes
        // from overwriting each other's position.
        synchronized (CipherState3.lock) {
            CipherState3.key = key;

            char[] buffer3 = new char[buffer.length];

            // Multiplication binds tighter than XOR, so each char is buffer[i] ^ (key * i) ^
            // xorKey, widened to long and cut back to 16 bits. At index 0 the key term is zero and
            // only xorKey applies.
            for (CipherState3.index = 0; CipherState3.index < buffer.length; CipherState3.index++)
                buffer3[CipherState3.index] = (char)(buffer[CipherState3.index] ^ CipherState3.key * CipherState3.index ^ xorKey);

            return new String(buffer3);
        }
    }


    /**
     * This value is subtracted from every char looked up in charData.
     */
    public static int cipherOffset = 0x42;
    /**
     * Checked only after _byteMode, so with both flags set the char path is never taken.
     */
    public static boolean _charMode = true;
    public static boolean _byteMode = true;
    /**
     * Lookup table read by all three decodeTableString paths. Codes are used as indices into it.
     */
    public static char[] charData = {};


    // Decodes a string by reading the encoded codes in reverse and looking them up in charData.
    public static String decodeTableString(
            String key,
            final int charOffset,
            final int[] encoded,
            final String encoded2
    ) {
        // Exactly one of three encodings is used: bytes of encoded2, chars of key, or the int
        // array encoded. The flags choose which, in that order.
        try {
            // getBytes with a charset name declares the checked UnsupportedEncodingException. The
            // catch below passes that exception through unchanged.
            final byte[] encoded3 = (byte[]) (encoded2 != null ? encoded2.getBytes("") : encoded2);
            final char[] encoded4 = (char[]) (key != null ? key.toCharArray() : key);

            // DecodeState.length and DecodeState.index are static fields, so decoding holds this
            // lock. The flags and table are copied to locals once, inside the lock.
            synchronized (DecodeState.lock) {
                final char[] data = charData;
                final int dataOffset = cipherOffset;

                if (_byteMode) {
                    DecodeState.length = encoded3.length;

                    final char[] result = new char[DecodeState.length];
                    for (
                            DecodeState.index = 0;
                            DecodeState.index < DecodeState.length;
                            DecodeState.index++
                    ) {
                        // Input is read from the end, so output char i comes from input position
                        // length-1-i. Bytes are signed, so charOffset is added: for example, a
                        // byte of -5 with an offset of 127 reads charData[122].
                        result[DecodeState.index] = (char)(data[charOffset + encoded3[encoded3.length - 1 - DecodeState.index]] - dataOffset);
                    }
                    return new String(result);
                }
                if (_charMode) {
                    DecodeState.length = encoded4.length;

                    final char[] result = new char[DecodeState.length];
                    for (
                            DecodeState.index = 0;
                            DecodeState.index < DecodeState.length;
                            DecodeState.index++
                    ) {
                        // This path subtracts charOffset from each char code, where the byte path
                        // adds it.
                        result[DecodeState.index] = (char)(data[encoded4[encoded4.length - 1 - DecodeState.index] - charOffset] - dataOffset);
                    }
                    return new String(result);
                }

                // Reached only when both flags are false. A null encoded array then throws
                // NullPointerException at length.
                DecodeState.length = encoded.length;

                final char[] result = new char[DecodeState.length];
                for (
                        DecodeState.index = 0;
                        DecodeState.index < DecodeState.length;
                        DecodeState.index++
                ) {
                    result[DecodeState.index] = (char)(data[encoded[encoded.length - 1 - DecodeState.index] - charOffset] - dataOffset);
                }
                return new String(result);
            }
        } catch (Throwable thrown) {
            // Rethrows any exception, checked ones included, unchanged.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown as is. The
     * RuntimeException return type only lets callers write throw sneakyThrow(...). The method
     * never returns normally.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
