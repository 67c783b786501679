/*
 * A value object of four byte counts keyed by network and direction. add grows it in place,
 * hasData tests it, clone copies it, and toString renders it for display.
 */
package com.tm.trace.model;

import com.tm.db.ByteCountFormatter;

public final class TrafficStats2 implements Cloneable {
   protected long mobileRx = 0L;
   protected long mobileTx = 0L;
   protected long wifiRx = 0L;
   protected long wifiTx = 0L;

   public TrafficStats2() {
   }

   public TrafficStats2(long mobileRx, long mobileTx, long wifiRx, long wifiTx) {
      this.mobileRx = mobileRx;
      this.mobileTx = mobileTx;
      this.wifiRx = wifiRx;
      this.wifiTx = wifiTx;
   }

   /**
    * The roaming flag picks the bucket: true adds the deltas to the mobile fields, false adds them
    * to the Wi-Fi fields.
    */
   protected final void add(long dRx, long dTx, boolean roaming) {
      if(roaming) {
         this.mobileRx += dRx;
         this.mobileTx += dTx;
      } else {
         this.wifiRx += dRx;
         this.wifiTx += dTx;
      }
   }

   /**
    * True when any field is nonzero, negative values included.
    */
   protected final boolean hasData() {
      return this.mobileRx != 0L || this.mobileTx != 0L || this.wifiRx != 0L || this.wifiTx != 0L;
   }

   @Override
   public final Object clone() {
      Object obj = null;

      // Object.clone makes a shallow field copy; if it throws CloneNotSupportedException the
      // method returns null instead of propagating.
      try {
         obj = super.clone();
         return obj;
      } catch (CloneNotSupportedException e) {
         StringBuilder message = new StringBuilder();
         String className = this.getClass().getSimpleName();
         String reason = e.getMessage();
         message.append(className).append(".clone() failed: ").append(reason);
         return null;
      }
   }

   @Override
   public final String toString() {
       String text = ByteCountFormatter.formatBytes(wifiRx, ByteCountFormatter.Precision.INTEGER);
       String part = "/" + ByteCountFormatter.formatBytes(wifiTx, ByteCountFormatter.Precision.INTEGER) + "  ";
       text = text + part;
       part = ByteCountFormatter.formatBytes(mobileRx, ByteCountFormatter.Precision.INTEGER);
       text = text + part;
       part = "/" + ByteCountFormatter.formatBytes(mobileTx, ByteCountFormatter.Precision.INTEGER);
       text = text + part;
       return text;
   }
}
