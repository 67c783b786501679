package com.ironsource.adqualitysdk.sdk.bridge;

import java.lang.reflect.Field;

/**
 * 대상 객체와 그 필드를 제공하는 인터페이스 이다.
 */
public interface FieldAccessor {
    Object getTarget();
    Field getField();
}
