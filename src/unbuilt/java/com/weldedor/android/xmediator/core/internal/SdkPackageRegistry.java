/*
 * Supplies a fixed table of 23 entries, each mapping a short network key to the package-name
 * prefixes that identify that SDK's classes. The table is built once, when the class is first
 * initialised. getItems hands out that same static set on every call, whichever instance is asked.
 * The prefixes are plain strings that are not checked here for format, so matching rules belong to
 * whoever reads the items. Adding a network means adding one entry with its key and prefix set to
 * the table.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import kotlin.collections.SetsKt;

import org.jetbrains.annotations.NotNull;

/**
 * Implements ItemSource with no instance state, so every instance returns identical items.
 */
public final class SdkPackageRegistry implements ItemSource {

    /**
     * setOf keeps this order when iterated. "com.fyber" under fairbid is a string prefix of the
     * fyber packages too. The xmediator entry lists both the drabenex and weldedor roots.
     */
    @NotNull
    public static final Set<NetworkPackages> PACKAGES = SetsKt.setOf(new NetworkPackages[]{new NetworkPackages("applovin", SetsKt.setOf(new String[]{"com.applovin", "com.iab.omid.library.applovin"})), new NetworkPackages("aps", SetsKt.setOf("com.amazon.device.ads")), new NetworkPackages("facebook", SetsKt.setOf("com.facebook.ads")), new NetworkPackages("fyber", SetsKt.setOf(new String[]{"com.fyber.inneractive.sdk", "com.iab.omid.library.fyber", "com.fyber.marketplace"})), new NetworkPackages("fairbid", SetsKt.setOf("com.fyber")), new NetworkPackages("moloco", SetsKt.setOf("com.moloco.sdk")), new NetworkPackages("chartboost", SetsKt.setOf("com.chartboost.sdk")), new NetworkPackages("adcolony", SetsKt.setOf(new String[]{"com.adcolony.sdk", "com.iab.omid.library.adcolony"})), new NetworkPackages("google", SetsKt.setOf("com.google.android.gms.ads")), new NetworkPackages("hyprmx", SetsKt.setOf(new String[]{"com.hyprmx.android", "com.iab.omid.library.jungroup"})), new NetworkPackages("tappx", SetsKt.setOf("com.tappx.sdk")), new NetworkPackages("inmobi", SetsKt.setOf("com.inmobi")), new NetworkPackages("ironsource", SetsKt.setOf("com.ironsource")), new NetworkPackages("mintegral", SetsKt.setOf("com.mbridge.msdk")), new NetworkPackages("mobilefuse", SetsKt.setOf("com.mobilefuse.sdk")), new NetworkPackages("ogury", SetsKt.setOf(new String[]{"com.ogury.core", "com.iab.omid.library.oguryco", "io.presage"})), new NetworkPackages("pangle", SetsKt.setOf(new String[]{"com.bytedance", "com.bykv.vk.openvk", "com.apm.insight"})), new NetworkPackages("stack", SetsKt.setOf(new String[]{"io.bidmachine", "com.explorestack"})), new NetworkPackages("unity", SetsKt.setOf(new String[]{"com.unity3d.ads", "com.unity3d.services", "com.unity3d.scar"})), new NetworkPackages("yandex", SetsKt.setOf(new String[]{"com.yandex.mobile.ads", "com.monetization.ads"})), new NetworkPackages("vungle", SetsKt.setOf("com.vungle.ads")), new NetworkPackages("pollfish", SetsKt.setOf("com.pollfish")), new NetworkPackages("xmediator", SetsKt.setOf(new String[]{"com.drabenex.xmediator", "com.drabenex.android.xmediator", "com.weldedor.android"}))});

    @Override
    @NotNull
    public final Set<NetworkPackages> getItems() {
        // Returns the shared static set itself, so all callers see the same entries in their
        // declared order.
        return PACKAGES;
    }
}
