/*
 * A single-method contract that turns any object into a raw, untyped List.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public interface ItemListConverter {
    List convert(Object obj);
}
