package com.weldedor.android.xmediator.core.internal;

/**
 * Holds no state. Its only effect is loading SdkConfig.
 */
public final class SdkInitializer {
    public SdkInitializer() {
        // Touches SdkConfig so its defaults are initialized.
        SdkConfig sdkConfig = SdkConfig.INSTANCE;
    }

}
