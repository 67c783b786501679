/*
 * Singleton whose getBridge returns the same AdjustAnalytics.INSTANCE object on every call, typed
 * as an AdjustBridge.
 */
package com.tordato.adjust;

public final class AdjustProvider {
   public static final AdjustProvider instance = new AdjustProvider();

   public final AdjustBridge getBridge() {
      return AdjustAnalytics.INSTANCE;
   }
}
