/*
 * Carries one ad request's settings. onFinish hands an AdRequestTask to TaskExecutor.execute.
 * requestEnabled gates the request, useAdName and adName choose the reported name, and flushAfter
 * makes AdLoadTask flush the estimate afterwards.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.content.Context;

public final class AdCallback2 implements Finishable {
    public final SdkConfig sdkConfig;
    public final boolean requestEnabled;
    public final Context context;
    public final boolean useAdName;
    public final String adName;
    public final boolean flushAfter;

    public AdCallback2(SdkConfig sdkConfig, boolean requestEnabled, Context context, boolean useAdName, String adName, boolean flushAfter) {
        this.sdkConfig = sdkConfig;
        this.requestEnabled = requestEnabled;
        this.context = context;
        this.useAdName = useAdName;
        this.adName = adName;
        this.flushAfter = flushAfter;
    }

    @Override
    public final void onFinish() {
        TaskExecutor.execute(new AdRequestTask(this));
    }
}
