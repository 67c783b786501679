/*
 * A callback that takes the first list element as a String key and returns BaseAdapter2.lookup on
 * the adapter for that key. A first element that is not a String throws ClassCastException.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class LookupCallback implements BaseAdapter2.Callback2 {
    public BaseAdapter2 adapter;

    public LookupCallback(BaseAdapter2 stringValue) {
        this.adapter = stringValue;
    }

    @Override
    public final Object invoke(List list, ListEventCallback callback) {
        String key = (String) list.get(0);
        return BaseAdapter2.lookup(adapter, key);
    }
}
