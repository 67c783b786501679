/*
 * Exposes eight public static int arrays of two to twelve entries each. The fields are not final
 * and the arrays are shared by reference, so assigning a field or writing one of its elements
 * changes what every later reader of that field sees.
 */
package com.tordato.adjust;

public final class R$styleable {
   public static int[] firstStyleable = new int[]{2130969747, 2130969814};
   public static int[] secondStyleable = new int[]{16843173, 16843551, 16844359, 2130968635, 2130969359};
   public static int[] thirdStyleable = new int[]{2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234};
   public static int[] fourthStyleable = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969225, 2130969235, 2130969236, 2130969237, 2130970127};
   public static int[] fifthStyleable = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
   public static int[] sixthStyleable = new int[]{16843173, 16844052};
   public static int[] seventhStyleable = new int[]{2130968888, 2130969300, 2130969301};
   public static int[] eighthStyleable = new int[]{2130968775, 2130968963, 2130969779};
}
