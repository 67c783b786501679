package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;

import java.util.ArrayList;
import java.util.List;

// The names the item store keys its entries by: the ad types the SDK tracks.
public final class NameSource {
    private static volatile ISAdQualityAdType current = ISAdQualityAdType.UNKNOWN;

    private NameSource() {
    }

    public static List<String> getAllNames() {
        List<String> names = new ArrayList<>();
        for (ISAdQualityAdType type : ISAdQualityAdType.values()) {
            names.add(type.name());
        }
        return names;
    }

    public static String getCurrentName() {
        return current.name();
    }
}
