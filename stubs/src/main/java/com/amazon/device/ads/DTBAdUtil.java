// Stand-in for the Amazon Publisher Services SDK (not served): called members only; the extras carry the slot id only.
package com.amazon.device.ads;

import android.os.Bundle;

public final class DTBAdUtil {
    public static Bundle createAdMobBannerRequestBundle(String slotUuid) { Bundle b = new Bundle(); b.putString("amazon_slot_uuid", slotUuid); return b; }
    public static Bundle createAdMobInterstitialRequestBundle(String slotUuid) { Bundle b = new Bundle(); b.putString("amazon_slot_uuid", slotUuid); return b; }
}
