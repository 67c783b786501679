// Stand-in for the IronSource Ad Quality SDK public API types (config, revenue, segment, enums, listeners; the entry IronSourceAdQuality is built and runs the bundled bridge): called members only.
package com.ironsource.adqualitysdk.sdk;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ISAdQualitySegment {
    public String getName() { return null; }
    public int getAge() { return -1; }
    public String getGender() { return null; }
    public int getLevel() { return -1; }
    public AtomicBoolean getIsPaying() { return null; }
    public double getInAppPurchasesTotal() { return -1.0; }
    public long getUserCreationDate() { return 0L; }
    public Map<String, String> getCustomData() { return new HashMap<>(); }
}
