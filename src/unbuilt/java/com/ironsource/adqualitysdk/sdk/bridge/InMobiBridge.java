package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.inmobi.ads.AdContainer;
import com.inmobi.ads.AdUnit;
import com.inmobi.ads.InMobiAdRequest;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.NativeRecyclerViewAdapter;
import com.inmobi.ads.NativeVideoView;
import com.inmobi.ads.ViewableAd;
import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.ads.listeners.VideoEventListener;
import com.inmobi.media.ads.network.common.model.Ad;
import com.inmobi.media.ads.network.common.model.AdResponse;
import com.inmobi.media.ads.network.common.model.AdSet;
import com.inmobi.media.ads.network.common.model.ContextData;
import com.inmobi.rendering.InMobiAdActivity;
import com.inmobi.sdk.InMobiSdk;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for exposing the InMobi SDK API to the verification code.
 */
public final class InMobiBridge extends BaseAdapter2 {
    public static char teaKeyC = '\u66ef';
    public static char teaKeyD = '\u46db';
    public static char teaKeyA = '\u97f0';
    public static char teaKeyB = '\u5214';
    public static char gridSize = '\u0007';
    public static int flowCounterA;
    public static int flowCounterB = 1;
    public static char[] grid = {};

    public InMobiBridge(String ccsid) {
        super(ccsid);
    }

    @Override
    public final Class resolveClass(String className) {
        int index;
        switch (className.hashCode()) {
            case -2044438337:
                if (className.equals(decodeTea("",
                        18 - TextUtils.lastIndexOf("", '0', 0)).intern())) {
                    index = 7;
                    break;
                }
                index = -1;
                break;
            case -1769689844:
                if (className.equals(decodePairs(9 - (ViewConfiguration.getEdgeSlop() >> 16), "",
                        (byte) (Color.blue(0) + 1)).intern())) {
                    int counter = flowCounterA + 119;
                    flowCounterB = counter % 128;
                    index = counter % 2 == 0 ? 49 : 12;
                    break;
                }
                index = -1;
                break;
            case -1716191362:
                {
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    if (className.equals(decodePairs((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 11,
                            "",
                            (byte) (117 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1))).intern())) {
                        flowCounterA = (flowCounterB + 85) % 128;
                        index = 6;
                        break;
                    }
                    index = -1;
                    break;
                }
            case -1405271692:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (className.equals(decodeTea("",
                            26 - (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1)).intern())) {
                        index = 16;
                        break;
                    }
                    index = -1;
                    break;
                }
            case -1401317165:
                {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decodeTea("",
                            (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 17).intern())) {
                        index = 20;
                        break;
                    }
                    index = -1;
                    break;
                }
            case -1304544044:
                if (className.equals(decodeTea("",
                        ExpandableListView.getPackedPositionChild(0L) + 22).intern())) {
                    index = 19;
                    break;
                }
                index = -1;
                break;
            case -1062227179:
                {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    if (className.equals(decodePairs((uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1) + 36,
                            "",
                            (byte) ((ViewConfiguration.getWindowTouchSlop() >> 8) + 56)).intern())) {
                        flowCounterB = (flowCounterA + 23) % 128;
                        index = 1;
                        break;
                    }
                    index = -1;
                    break;
                }
            case -808014786:
                if (className.equals(decodeTea("",
                        15 - (ViewConfiguration.getKeyRepeatDelay() >> 16)).intern())) {
                    index = 13;
                    break;
                }
                index = -1;
                break;
            case -595852006:
                if (className.equals(decodeTea("",
                        12 - (ViewConfiguration.getScrollBarSize() >> 8)).intern())) {
                    int counter = flowCounterB + 5;
                    flowCounterA = counter % 128;
                    index = counter % 2 != 0 ? 87 : 10;
                    break;
                }
                index = -1;
                break;
            case -560158238:
                if (className.equals(decodeTea("",
                        18 - Color.argb(0, 0, 0, 0)).intern())) {
                    index = 2;
                    break;
                }
                index = -1;
                break;
            case -541364416:
                if (className.equals(decodeTea("",
                        16 - Color.blue(0)).intern())) {
                    index = 0;
                    break;
                }
                index = -1;
                break;
            case -520974940:
                {
                    int length = 58 - AndroidCharacter.getMirror('0');
                    float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                    if (className.equals(decodePairs(length, "",
                            (byte) ((complexToFraction > 0.0F ? 1 : complexToFraction == 0.0F ? 0 : -1) + 79)).intern())) {
                        index = 21;
                        break;
                    }
                    index = -1;
                    break;
                }
            case -235933147:
                if (className.equals(decodePairs(11 - (byte) KeyEvent.getModifierMetaStateMask(),
                        "",
                        (byte) (43 - KeyEvent.getDeadChar(0, 0))).intern())) {
                    flowCounterB = (flowCounterA + 77) % 128;
                    index = 5;
                    break;
                }
                index = -1;
                break;
            case -204096109:
                if (className.equals(decodePairs(41 - (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                        "",
                        (byte) (96 - (byte) KeyEvent.getModifierMetaStateMask())).intern())) {
                    flowCounterA = (flowCounterB + 47) % 128;
                    index = 3;
                    break;
                }
                index = -1;
                break;
            case -93733047:
                {
                    long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                    if (className.equals(decodeTea("",
                            (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 14).intern())) {
                        index = 4;
                        break;
                    }
                    index = -1;
                    break;
                }
            case -32161126:
                if (className.equals(decodeTea("",
                        TextUtils.getOffsetBefore("", 0) + 18).intern())) {
                    index = 11;
                    break;
                }
                index = -1;
                break;
            case 2115:
                {
                    long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                    if (className.equals(decodeTea("",
                            2 - (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1)).intern())) {
                        int counter = flowCounterB + 115;
                        flowCounterA = counter % 128;
                        index = counter % 2 != 0 ? 46 : 23;
                        break;
                    }
                    index = -1;
                    break;
                }
            case 63090975:
                if (className.equals(decodeTea("", View.MeasureSpec.getSize(0) + 5).intern())) {
                    index = 22;
                    break;
                }
                index = -1;
                break;
            case 99044255:
                {
                    float complexToFloat = TypedValue.complexToFloat(0);
                    if (className.equals(decodePairs(13 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                            "",
                            (byte) (81 - (ViewConfiguration.getEdgeSlop() >> 16))).intern())) {
                        index = 8;
                        break;
                    }
                    index = -1;
                    break;
                }
            case 515339810:
                if (className.equals(decodeTea("",
                        10 - (ViewConfiguration.getTapTimeout() >> 16)).intern())) {
                    index = 14;
                    break;
                }
                index = -1;
                break;
            case 957243679:
                if (className.equals(decodeTea("",
                        TextUtils.getTrimmedLength("") + 21).intern())) {
                    int counter = flowCounterB + 59;
                    flowCounterA = counter % 128;
                    if (counter % 2 != 0) {
                        index = 19;
                        break;
                    }
                    index = 18;
                    break;
                }
                index = -1;
                break;
            case 1228411167:
                if (className.equals(decodePairs((android.os.Process.getThreadPriority(0) + 20 >> 6) + 27,
                        "",
                        (byte) (125 - KeyEvent.keyCodeFromString(""))).intern())) {
                    index = 17;
                    break;
                }
                index = -1;
                break;
            case 1564529113:
                if (className.equals(decodeTea("",
                        View.resolveSize(0, 0) + 11).intern())) {
                    int counter = flowCounterA + 27;
                    flowCounterB = counter % 128;
                    index = counter % 2 == 0 ? 70 : 24;
                    break;
                }
                index = -1;
                break;
            case 1955888231:
                if (className.equals(decodeTea("",
                        6 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)).intern())) {
                    index = 15;
                    break;
                }
                index = -1;
                break;
            case 2035398868:
                if (className.equals(decodePairs(TextUtils.indexOf("", "", 0, 0) + 9, "",
                        (byte) ((android.os.Process.myTid() >> 22) + 14)).intern())) {
                    index = 9;
                    break;
                }
                index = -1;
                break;
            default:
                index = -1;
                break;
        }
        switch (index) {
            case 0:
            case 1:
                return InMobiAdActivity.class;
            case 2:
            case 3:
                return com.inmobi.ads.rendering.InMobiAdActivity.class;
            case 4:
                return NativeVideoView.class;
            case 5:
                return AdUnit.AdMarkupType.class;
            case 6:
                return AdContainer.class;
            case 7:
                {
                    Class renderingProperties = AdContainer.RenderingProperties.class;
                    int counter = flowCounterA + 9;
                    flowCounterB = counter % 128;
                    if (counter % 2 == 0) {
                        throw null;
                    }
                    return renderingProperties;
                }
            case 8:
                return AdContainer.RenderingProperties.PlacementType.class;
            case 9:
                return AdContainer.EventType.class;
            case 10:
                return InMobiBanner.class;
            case 11:
                return InMobiInterstitial.class;
            case 12:
                return InMobiSdk.class;
            case 13:
                return InMobiAdRequest.class;
            case 14:
                return ViewableAd.class;
            case 15:
                return AdUnit.class;
            case 16:
                return NativeRecyclerViewAdapter.class;
            case 17:
                return InterstitialAdEventListener.class;
            case 18:
                return BannerAdEventListener.class;
            case 19:
                return NativeAdEventListener.class;
            case 20:
                return VideoEventListener.class;
            case 21:
                return AdResponse.class;
            case 22:
                return AdSet.class;
            case 23:
                return Ad.class;
            case 24:
                return ContextData.class;
            default:
                return null;
        }
    }

    @Override
    public final Map getFunctionHandlers() {
        Map<String, Callback2> map = new HashMap<>();

        map.put(decodeTea("",
                (ViewConfiguration.getKeyRepeatDelay() >> 16) + 20).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return parsePlacementTypeFromName((String) list.get(0));
            }

        });

        float length = PointF.length(0.0F, 0.0F);
        map.put(decodeTea("",
                (length > 0.0F ? 1 : length == 0.0F ? 0 : -1) + 19).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return parseAdMarkupType((String) list.get(0));
            }

        });

        map.put(decodeTea("", Color.blue(0) + 12).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getContainerDataModel((AdContainer) list.get(0));
            }

        });

        long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
        map.put(decodePairs(18 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                "",
                (byte) (AndroidCharacter.getMirror('0') + 49)).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return parseAdCreativeType((String) list.get(0));
            }

        });

        map.put(decodePairs(TextUtils.lastIndexOf("", '0', 0, 0) + 15,
                "",
                (byte) (TextUtils.getOffsetAfter("", 0) + 103)).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getResponsePlacementId((AdResponse) list.get(0));
            }

        });

        long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
        map.put(decodeTea("",
                (packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 9).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getResponseAdSets((AdResponse) list.get(0));
            }

        });

        map.put(decodeTea("",
                (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 10).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getRewardedFlag((AdSet) list.get(0));
            }

        });

        map.put(decodePairs((ViewConfiguration.getTouchSlop() >> 8) + 6, "",
                (byte) (7 - (ViewConfiguration.getKeyRepeatTimeout() >> 16))).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getSetAdsOf((AdSet) list.get(0));
            }

        });

        map.put(decodeTea("",
                TextUtils.getOffsetBefore("", 0) + 14).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getAdContextData((Ad) list.get(0));
            }

        });

        map.put(decodeTea("",
                9 - ExpandableListView.getPackedPositionChild(0L)).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getAdRewardsOf((Ad) list.get(0));
            }

        });

        float complexToFloat = TypedValue.complexToFloat(0);
        map.put(decodePairs(10 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1),
                "", (byte) (37 - ImageFormat.getBitsPerPixel(0))).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getWebVastOf((Ad) list.get(0));
            }

        });

        map.put(decodePairs(13 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                "",
                (byte) (102 - (ViewConfiguration.getPressedStateDuration() >> 16))).intern(), new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getAdCreativeId((Ad) list.get(0));
            }

        });

        int keyLength = 20 - (ViewConfiguration.getFadingEdgeLength() >> 16);
        long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
        map.put(decodePairs(keyLength,
                "",
                (byte) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 25)).intern(),
                new Callback2() {

            @Override
            public final Object call(List list, ListEventCallback listEventCallback) {
                return getAdvertisedContentOf((ContextData) list.get(0));
            }

        });

        flowCounterA = (flowCounterB + 25) % 128;

        return map;

    }

    public static Enum parsePlacementTypeFromName(String name) {
        int counter = flowCounterB + 111;
        flowCounterA = counter % 128;
        if (counter % 2 != 0) {
            parsePlacementType(name);
            throw null;
        }
        Enum result = parsePlacementType(name);
        flowCounterB = (flowCounterA + 73) % 128;
        return result;
    }

    public static Enum parsePlacementType(String name) {
        int hashCode = name.hashCode();
        AdContainer.RenderingProperties.PlacementType placementType;
        if (hashCode != -1097819034) {
            if (hashCode == 1554700484 && name.equals(decodePairs(21 - (ViewConfiguration.getMinimumFlingVelocity() >> 16),
                    "",
                    (byte) (10 - TextUtils.getCapsMode("", 0, 0))).intern())) {
                placementType = AdContainer.RenderingProperties.PlacementType.PLACEMENT_TYPE_INLINE;
                flowCounterB = (flowCounterA + 19) % 128;
                return placementType;
            }
        } else if (name.equals(decodeTea("",
                (android.os.Process.myTid() >> 22) + 25).intern())) {
            int counter = flowCounterA + 19;
            flowCounterB = counter % 128;
            if (counter % 2 != 0) {
                return AdContainer.RenderingProperties.PlacementType.PLACEMENT_TYPE_FULLSCREEN;
            }
            placementType = AdContainer.RenderingProperties.PlacementType.PLACEMENT_TYPE_INLINE;
            flowCounterB = (flowCounterA + 19) % 128;
            return placementType;
        }
        int counter = flowCounterB + 77;
        flowCounterA = counter % 128;
        if (counter % 2 != 0) {
            int trap = 19 / 0;
        }
        return null;
    }

    public static Enum parseAdMarkupType(String name) {
        flowCounterA = (flowCounterB + 87) % 128;
        Enum result = parseMarkupType(name);
        flowCounterB = (flowCounterA + 47) % 128;
        return result;
    }

    public static Enum parseMarkupType(String name) {
        int counter = flowCounterB + 1;
        flowCounterA = counter % 128;
        int hashCode = name.hashCode();
        if (counter % 2 != 0) {
            int trap = 17 / 0;
        }
        int markupKind = -1;
        if (hashCode == 556003820) {
            if (name.equals(decodePairs(22 - TextUtils.lastIndexOf("", '0', 0, 0),
                    "",
                    (byte) ((ViewConfiguration.getJumpTapTimeout() >> 16) + 21)).intern())) {
                markupKind = 0;
            }
        } else if (hashCode == 556062505) {
            long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
            if (name.equals(decodePairs(24 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1),
                    "",
                    (byte) ((packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 5)).intern())) {
                markupKind = 1;
            }
        } else if (hashCode == 1382961856) {
            if (name.equals(decodePairs(ImageFormat.getBitsPerPixel(0) + 23,
                    "",
                    (byte) (KeyEvent.keyCodeFromString("") + 125)).intern())) {
                flowCounterB = (flowCounterA + 125) % 128;
                markupKind = 2;
            }
        }
        if (markupKind != 0) {
            if (markupKind != 1) {
                if (markupKind != 2) {
                    return null;
                }
                return AdUnit.AdMarkupType.AD_MARKUP_TYPE_UNKNOWN;
            }
            return AdUnit.AdMarkupType.AD_MARKUP_TYPE_INM_JSON;
        }
        AdUnit.AdMarkupType markupType = AdUnit.AdMarkupType.AD_MARKUP_TYPE_INM_HTML;
        int check = flowCounterB + 43;
        flowCounterA = check % 128;
        if (check % 2 != 0) {
            throw null;
        }
        return markupType;
    }

    @Override
    public final String getSdkVersion() {
        flowCounterA = (flowCounterB + 67) % 128;
        String version = InMobiSdk.getVersion();
        int counter = flowCounterA + 59;
        flowCounterB = counter % 128;
        if (counter % 2 == 0) {
            int trap = 4 / 0;
        }
        return version;
    }

    public static Object getContainerDataModel(AdContainer container) {
        flowCounterB = (flowCounterA + 35) % 128;
        Object result = getDataModel(container);
        flowCounterB = (flowCounterA + 5) % 128;
        return result;
    }

    public static Object getDataModel(AdContainer container) {
        int counter = flowCounterB + 81;
        flowCounterA = counter % 128;
        int parity = counter % 2;
        Object dataModel = container.getDataModel();
        if (parity != 0) {
            int trap = 90 / 0;
        }
        flowCounterB = (flowCounterA + 103) % 128;
        return dataModel;
    }

    public static Enum parseAdCreativeType(String name) {
        flowCounterB = (flowCounterA + 27) % 128;
        Enum result = parseCreativeType(name);
        int counter = flowCounterB + 45;
        flowCounterA = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return result;
    }

    private static Enum parseCreativeType(String name) {
        int hashCode = name.hashCode();
        if (hashCode != -2102692847) {
            if (hashCode != -1357644918) {
                if (hashCode == 235669401 && name.equals(decodePairs(24 - (ViewConfiguration.getFadingEdgeLength() >> 16),
                        "",
                        (byte) (32 - (ViewConfiguration.getWindowTouchSlop() >> 8))).intern())) {
                    return AdUnit.AdCreativeType.AD_CREATIVE_TYPE_UNSUPPORTED_OR_UNKNOWN;
                }
            } else if (name.equals(decodePairs((ViewConfiguration.getMaximumDrawingCacheSize() >> 24) + 22,
                    "",
                    (byte) ((KeyEvent.getMaxKeyCode() >> 16) + 16)).intern())) {
                flowCounterA = (flowCounterB + 1) % 128;
                AdUnit.AdCreativeType adCreativeType = AdUnit.AdCreativeType.AD_CREATIVE_TYPE_VIDEO;
                int counter = flowCounterB + 41;
                flowCounterA = counter % 128;
                if (counter % 2 != 0) {
                    throw null;
                }
                return adCreativeType;
            }
        } else {
            float complexToFloat = TypedValue.complexToFloat(0);
            if (name.equals(decodeTea("",
                    24 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1)).intern())) {
                flowCounterB = ((flowCounterA = (flowCounterB + 15) % 128) + 79) % 128;
                return AdUnit.AdCreativeType.AD_CREATIVE_TYPE_DISPLAY;
            }
        }
        return null;
    }

    public static Object getResponsePlacementId(AdResponse response) {
        int counter = flowCounterA + 37;
        flowCounterB = counter % 128;
        if (counter % 2 == 0) {
            getPlacementId(response);
            throw null;
        }
        Object result = getPlacementId(response);
        flowCounterB = (flowCounterA + 1) % 128;
        return result;
    }

    public static Object getPlacementId(AdResponse response) {
        flowCounterB = (flowCounterA + 23) % 128;
        Long placementId = response.getPlacementId();
        flowCounterB = (flowCounterA + 101) % 128;
        return placementId;
    }

    public static Object getResponseAdSets(AdResponse response) {
        int counter = flowCounterA + 7;
        flowCounterB = counter % 128;
        if (counter % 2 == 0) {
            getAdSetList(response);
            throw null;
        }
        Object result = getAdSetList(response);
        flowCounterB = (flowCounterA + 27) % 128;
        return result;
    }

    public static Object getAdSetList(AdResponse response) {
        flowCounterA = (flowCounterB + 113) % 128;
        List<AdSet> adSets = response.getAdSets();
        int counter = flowCounterA + 97;
        flowCounterB = counter % 128;
        if (counter % 2 == 0) {
            throw null;
        }
        return adSets;
    }

    public static Object getRewardedFlag(AdSet adSet) {
        int counter = flowCounterB + 37;
        flowCounterA = counter % 128;
        int parity = counter % 2;
        Object result = isAdSetRewarded(adSet);
        if (parity != 0) {
            int trap = 59 / 0;
        }
        return result;
    }

    public static Object isAdSetRewarded(AdSet adSet) {
        int counter = flowCounterA + 11;
        flowCounterB = counter % 128;
        int parity = counter % 2;
        Boolean rewarded = adSet.isRewarded();
        if (parity == 0) {
            int trap = 13 / 0;
        }
        return rewarded;
    }

    public static Object getSetAdsOf(AdSet adSet) {
        int counter = flowCounterA + 95;
        flowCounterB = counter % 128;
        int parity = counter % 2;
        Object result = getSetAds(adSet);
        if (parity == 0) {
            int trap = 55 / 0;
        }
        flowCounterA = (flowCounterB + 17) % 128;
        return result;
    }

    public static Object getSetAds(AdSet adSet) {
        flowCounterB = (flowCounterA + 41) % 128;
        LinkedList<Ad> ads = adSet.getAds();
        flowCounterB = (flowCounterA + 23) % 128;
        return ads;
    }

    public static Object getAdContextData(Ad ad) {
        flowCounterA = (flowCounterB + 59) % 128;
        Object result = getContextData(ad);
        int counter = flowCounterB + 63;
        flowCounterA = counter % 128;
        if (counter % 2 != 0) {
            throw null;
        }
        return result;
    }

    public static Object getContextData(Ad ad) {
        flowCounterA = (flowCounterB + 79) % 128;
        ContextData contextData = ad.getContextData();
        flowCounterB = (flowCounterA + 29) % 128;
        return contextData;
    }

    public static Object getAdRewardsOf(Ad ad) {
        flowCounterB = (flowCounterA + 75) % 128;
        Object result = getAdRewards(ad);
        flowCounterA = (flowCounterB + 37) % 128;
        return result;
    }

    public static Object getAdRewards(Ad ad) {
        int counter = flowCounterB + 31;
        flowCounterA = counter % 128;
        int parity = counter % 2;
        Map<String, String> rewards = ad.getRewards();
        if (parity != 0) {
            int trap = 47 / 0;
        }
        flowCounterB = (flowCounterA + 5) % 128;
        return rewards;
    }

    public static Object getWebVastOf(Ad ad) {
        int counter = flowCounterA + 99;
        flowCounterB = counter % 128;
        if (counter % 2 == 0) {
            getWebVast(ad);
            throw null;
        }
        Object result = getWebVast(ad);
        flowCounterB = (flowCounterA + 99) % 128;
        return result;
    }

    public static Object getWebVast(Ad ad) {
        int counter = flowCounterB + 93;
        flowCounterA = counter % 128;
        int parity = counter % 2;
        String webVast = ad.getWebVast();
        if (parity != 0) {
            int trap = 92 / 0;
        }
        return webVast;
    }

    public static Object getAdCreativeId(Ad ad) {
        int counter = flowCounterB + 7;
        flowCounterA = counter % 128;
        if (counter % 2 != 0) {
            getCreativeId(ad);
            throw null;
        }
        return getCreativeId(ad);
    }

    public static Object getCreativeId(Ad ad) {
        int counter = flowCounterA + 37;
        flowCounterB = counter % 128;
        if (counter % 2 == 0) {
            ad.getCreativeId();
            throw null;
        }
        return ad.getCreativeId();
    }

    public static Object getAdvertisedContentOf(ContextData contextData) {
        flowCounterA = (flowCounterB + 73) % 128;
        Object content = getAdvertisedContent(contextData);
        flowCounterA = (flowCounterB + 37) % 128;
        return content;
    }

    public static Object getAdvertisedContent(ContextData contextData) {
        flowCounterB = (flowCounterA + 5) % 128;
        String adContent = contextData.getAdvertisedContent();
        flowCounterA = (flowCounterB + 49) % 128;
        return adContent;
    }

    // Decodes an obfuscated string by running 16 inverse rounds over each pair of chars.
    private static String decodeTea(String encoded, int length) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        synchronized (BlockDecoderState.lock) {
            char[] result = new char[source.length];
            BlockDecoderState.index = 0;
            char[] block = new char[2];
            while (true) {
                int position = BlockDecoderState.index;
                if (position >= source.length) {
                    return new String(result, 0, length);
                }
                block[0] = source[position];
                position++;
                block[1] = source[position];
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char second = block[1];
                    char first = block[0];
                    char decodedSecond = (char) (second - (first + sum ^ (first << 4) + teaKeyA ^ (first >>> 5) + teaKeyB));
                    block[1] = decodedSecond;
                    int mixed = decodedSecond + sum ^ (decodedSecond << 4) + teaKeyC;
                    block[0] = (char) (first - ((decodedSecond >>> 5) + teaKeyD ^ mixed));
                    sum -= 40503;
                }
                int target = BlockDecoderState.index;
                result[target] = block[0];
                result[target + 1] = block[1];
                BlockDecoderState.index = target + 2;
            }
        }
    }

    // Decodes an obfuscated string pair by pair using the character grid.
    private static String decodePairs(int length, String encoded, byte offset) {
        char[] source = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        synchronized (PairDecoderState.lock) {
            char[] table = grid;
            char size = gridSize;
            char[] result = new char[length];
            if (length % 2 != 0) {
                length--;
                result[length] = (char) (source[length] - offset);
            }
            if (length > 1) {
                PairDecoderState.index = 0;
                while (true) {
                    int position = PairDecoderState.index;
                    if (position >= length) {
                        break;
                    }
                    PairDecoderState.first = source[position];
                    PairDecoderState.second = source[PairDecoderState.index + 1];
                    if (PairDecoderState.first == PairDecoderState.second) {
                        result[PairDecoderState.index] = (char) (PairDecoderState.first - offset);
                        result[PairDecoderState.index + 1] = (char) (PairDecoderState.second - offset);
                    } else {
                        PairDecoderState.firstRow = PairDecoderState.first / size;
                        PairDecoderState.firstColumn = PairDecoderState.first % size;
                        PairDecoderState.secondRow = PairDecoderState.second / size;
                        PairDecoderState.secondColumn = PairDecoderState.second % size;
                        if (PairDecoderState.firstColumn == PairDecoderState.secondColumn) {
                            PairDecoderState.firstRow = (PairDecoderState.firstRow + size - 1) % size;
                            PairDecoderState.secondRow = (PairDecoderState.secondRow + size - 1) % size;
                            int firstCell = PairDecoderState.firstRow * size + PairDecoderState.firstColumn;
                            int secondCell = PairDecoderState.secondRow * size + PairDecoderState.secondColumn;
                            int target = PairDecoderState.index;
                            result[target] = table[firstCell];
                            result[target + 1] = table[secondCell];
                        } else if (PairDecoderState.firstRow == PairDecoderState.secondRow) {
                            PairDecoderState.firstColumn = (PairDecoderState.firstColumn + size - 1) % size;
                            PairDecoderState.secondColumn = (PairDecoderState.secondColumn + size - 1) % size;
                            int firstCell = PairDecoderState.firstRow * size + PairDecoderState.firstColumn;
                            int secondCell = PairDecoderState.secondRow * size + PairDecoderState.secondColumn;
                            int target = PairDecoderState.index;
                            result[target] = table[firstCell];
                            result[target + 1] = table[secondCell];
                        } else {
                            int firstCell = PairDecoderState.firstRow * size + PairDecoderState.secondColumn;
                            int secondCell = PairDecoderState.secondRow * size + PairDecoderState.firstColumn;
                            int target = PairDecoderState.index;
                            result[target] = table[firstCell];
                            result[target + 1] = table[secondCell];
                        }
                    }
                    PairDecoderState.index += 2;
                }
            }
            decoded = new String(result);
        }
        return decoded;
    }

}
