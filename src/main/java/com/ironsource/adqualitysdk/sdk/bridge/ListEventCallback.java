/*
 * Callback that receives a string and a list for each event.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public interface ListEventCallback {

    void onEvent(String str, List list);
}
