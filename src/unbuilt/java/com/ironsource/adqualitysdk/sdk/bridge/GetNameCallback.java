/*
 * A callback that ignores both its list and its event argument and returns the name of the adapter
 * it was built with.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class GetNameCallback implements BaseAdapter2.Callback2 {
    public BaseAdapter2 adapter;

    public GetNameCallback(BaseAdapter2 stringValue) {
        this.adapter = stringValue;
    }

    @Override
    public final Object invoke(List list, ListEventCallback callback) {
        return adapter.getName();
    }
}
