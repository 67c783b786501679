/*
 * One-method contract: handle takes a Session, string, list, callback and context and returns an
 * Object.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public interface RequestHandler {

    Object handle(Session manager, String str, List arrayList, ListEventCallback listEventCallback,
                  ExecutionContext executionContext);

}
