/*
 * A callback that takes a String argument from the list through BaseAdapter2.getArg, sets it as
 * the adapter's name, and returns BaseAdapter2.getResult for the updated adapter.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class SetNameCallback implements BaseAdapter2.Callback2 {
    public BaseAdapter2 adapter;

    public SetNameCallback(BaseAdapter2 stringValue) {
        this.adapter = stringValue;
    }

    @Override
    public final Object invoke(List list, ListEventCallback callback) {
        String name = (String) BaseAdapter2.getArg(list, String.class);
        adapter.setName(name);
        return BaseAdapter2.getResult(adapter);
    }
}
