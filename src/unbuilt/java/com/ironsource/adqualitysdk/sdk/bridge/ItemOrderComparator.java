/*
 * Orders MethodDescriptor objects by ascending getOrder, using the difference of the two orders as
 * the result; ClassInfo.toString sorts with it.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.Comparator;

/**
 * 메소드 정보를 순서값으로 정렬하기 위한 비교자이다.
 */
public final class ItemOrderComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        MethodDescriptor o1 = (MethodDescriptor) obj;
        MethodDescriptor o2 = (MethodDescriptor) obj2;
        return o1.getOrder() - o2.getOrder();
    }
}
