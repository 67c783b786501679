package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;

/**
 * Contract that returns an array of reflected Field objects for a given object.
 */
public interface FieldProvider
{
    Field[] getFields(final Object p0);
}
