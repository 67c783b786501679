/*
 * Wraps one source of values (a reflected field, a collection or a map) together with a target
 * object and a parent accessor, and answers named requests about them. handle() hashes the request
 * name, confirms it against strings built by decodeChars, and calls the matching getter, check or
 * setValue. Unknown names are reported through a Dispatcher, and exceptions are logged, with null
 * returned in both cases. The static counters slotA and slotB are shared by every instance and
 * rewritten by most methods. The static tables and keys feed the two decode helpers, which
 * serialize on the locks in DecodeState and XorState.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class FieldAccessor2 extends ArgUtils implements RequestHandler, FieldAccessor {
   /**
    * When true, decodeString reads its input from the byte source and ignores the other two
    * sources.
    */
   public static boolean byteMode = true;
   public static char[] substitutionTable = {};
   /**
    * slotA and slotB are always reduced modulo 128, so from their starting values of 0 and 1 they
    * stay within 0..127 and never overflow.
    */
   public static int slotA;
   /**
    * Checked only when byteMode is false; when true, decodeString reads the char source, otherwise
    * the int codes.
    */
   public static boolean reverseMode = true;
   public static int slotB = 1;
   /**
    * Multiplied by the character index in decodeChars, so it has no effect on the first character,
    * where the index is 0.
    */
   public static long xorKey = 385027282863254701L;
   /**
    * Subtracted from every table entry that decodeString looks up.
    */
   public static int offsetKey = 155;
   public static char[] xorTable = {};
   /**
    * Each constructor sets exactly one of field, collection or map, and that choice decides how
    * getTarget and setValue treat target.
    */
   public Field field;
   public Collection collection;
   public Map map;
   public FieldAccessor parent;
   /**
    * For a field accessor this is the instance the field is read from or written to. For a
    * collection or map accessor it is handed back as-is.
    */
   public Object target;

   public FieldAccessor2(Field field, Object target, FieldAccessor parent) {
      this.field = field;
      this.target = target;
      this.parent = parent;
   }

   public FieldAccessor2(Collection collection, Object target, FieldAccessor parent) {
      this.collection = collection;
      this.target = target;
      this.parent = parent;
   }

   public FieldAccessor2(Map map, Object target, FieldAccessor parent) {
      this.map = map;
      this.target = target;
      this.parent = parent;
   }

   /**
    * Reports whether this accessor is field-backed. getTarget and setValue call it to choose their
    * path.
    */
   private boolean hasField() {
      if (this.field != null) {
         slotA = (slotB + 79) % 128;
         return true;
      }
      slotB = (slotA + 105) % 128;
      return false;
   }

   /**
    * Returns the raw target without any reflective read, unlike getTarget, which reads the field
    * for field-backed accessors.
    */
   private Object getTarget2() {
      slotB = (slotA + 103) % 128;
      Object result = this.target;
      int next = slotB + 15;
      slotA = next % 128;
      if (next % 2 != 0) {
         throw null;
      }
      return result;
   }

   // Decodes an obfuscated string by reversing its codes through the substitution table.
   private static String decodeString(String charSource, int offset, int[] codes, String byteSource) {
      try {
         // ISO-8859-1 maps each char to one byte, so the byte array has the same length and order
         // as the string.
         byte[] bytes = byteSource != null ? byteSource.getBytes("ISO-8859-1") : null;
         char[] chars = charSource != null ? charSource.toCharArray() : null;
         String result;
         // DecodeState keeps its index and length in shared static fields, so concurrent decodes
         // must hold this lock or they would corrupt each other's loop position.
         synchronized (DecodeState.lock) {
            char[] table = substitutionTable;
            int shift = offsetKey;
            // Only the source the active mode reads needs to be non-null. Any other source may be
            // passed as null.
            if (byteMode) {
               char[] out = new char[DecodeState.length = bytes.length];
               DecodeState.index = 0;
               while (DecodeState.index < DecodeState.length) {
                  int index = DecodeState.index;
                  int last = DecodeState.length - 1;
                  // Output position i reads the input from the end, so the result is reversed.
                  // With length 3, out[0] comes from bytes[2] and out[2] from bytes[0]. Bytes are
                  // signed, so chars above 127 give negative values before offset is added.
                  out[index] = (char) (table[bytes[last - index] + offset] - shift);
                  DecodeState.index = index + 1;
               }
               return new String(out);
            }
            if (reverseMode) {
               char[] out = new char[DecodeState.length = chars.length];
               DecodeState.index = 0;
               while (DecodeState.index < DecodeState.length) {
                  int index = DecodeState.index;
                  int last = DecodeState.length - 1;
                  // Same reversed walk as the byte branch, but offset is subtracted from each char
                  // code rather than added.
                  out[index] = (char) (table[chars[last - index] - offset] - shift);
                  DecodeState.index = index + 1;
               }
               return new String(out);
            }
            char[] out = new char[DecodeState.length = codes.length];
            DecodeState.index = 0;
            while (DecodeState.index < DecodeState.length) {
               int index = DecodeState.index;
               int last = DecodeState.length - 1;
               out[index] = (char) (table[codes[last - index] - offset] - shift);
               DecodeState.index = index + 1;
            }
            result = new String(out);
         }
         return result;
      } catch (Throwable thrown) {
         // Passes the original throwable through unchanged, including the checked
         // UnsupportedEncodingException, instead of wrapping it.
         throw rethrow(thrown);
      }
   }

   // Decodes an obfuscated string by XOR-ing a slice of the table with the key and a seed.
   private static String decodeChars(char seed, int start, int length) {
      // XorState.index is static and shared, so the whole loop runs under its lock.
      synchronized (XorState.lock) {
         char[] out = new char[length];
         XorState.index = 0;
         while (true) {
            int index = XorState.index;
            if (index >= length) {
               return new String(out);
            }
            // Each char is xorTable[start + i] XOR (i * xorKey) XOR seed, cut down to its low 16
            // bits. For i = 0 the key term is zero, so the first char is just xorTable[start] ^
            // seed. start + length must not exceed the table size.
            out[index] = (char) (int) (xorTable[start + index] ^ index * xorKey ^ seed);
            index++;
            XorState.index = index;
         }
      }
   }

   /**
    * Dispatches a named request to one accessor operation. The hash code narrows the choice, and
    * equals against the decoded name guards against hash collisions before any method runs.
    */
   @Override
   public final Object handle(Session session, String name, List args, ListEventCallback callback, ExecutionContext context) {
      slotA = (slotB + 47) % 128;
      try {
         switch (name.hashCode()) {
            case -2039060844:
               // The decodeChars arguments come from platform calls with zero or empty inputs. For
               // example, Color.argb(0, 0, 0, 0) and MeasureSpec.getMode(0) are 0, which gives
               // start 43 and length 13.
               if (name.equals(decodeChars((char) (KeyEvent.getMaxKeyCode() >> 16),
                     43 - Color.argb(0, 0, 0, 0), 13 - View.MeasureSpec.getMode(0)).intern())) {
                  slotA = (slotB + 77) % 128;
                  Collection result = this.getCollection();
                  slotB = (slotA + 11) % 128;
                  return result;
               }
               break;
            case -1661939189: {
               float complexToFraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
               if (name.equals(decodeChars((char) (complexToFraction > 0.0F ? 1
                     : complexToFraction == 0.0F ? 0 : -1),
                     75 - TextUtils.indexOf("", '0'),
                     (ViewConfiguration.getFadingEdgeLength() >> 16) + 11).intern())) {
                  slotB = (slotA + 55) % 128;
                  return this.getTarget2();
               }
               break;
            }
            case -1249356250:
               if (name.equals(decodeChars((char) (24645 - Gravity.getAbsoluteGravity(0, 0)),
                     (android.os.Process.getThreadPriority(0) + 20 >> 6) + 61,
                     6 - TextUtils.getOffsetBefore("", 0)).intern())) {
                  return this.getMap();
               }
               break;
            case 100472786:
               if (name.equals(decodeChars((char) (TextUtils.indexOf("", "", 0, 0) + 19779),
                     56 - TextUtils.indexOf("", "", 0),
                     4 - TextUtils.lastIndexOf("", '0', 0, 0)).intern())) {
                  slotA = (slotB + 29) % 128;
                  return this.hasMap();
               }
               break;
            case 429960040: {
               char seed = (char) ((ViewConfiguration.getLongPressTimeout() >> 16) + 39474);
               float complexToFloat = TypedValue.complexToFloat(0);
               if (name.equals(decodeChars(seed,
                     (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1) + 31,
                     ExpandableListView.getPackedPositionChild(0L) + 13).intern())) {
                  int next = slotB + 99;
                  slotA = next % 128;
                  if (next % 2 != 0) {
                     return this.hasField();
                  }
                  return this.hasCollection();
               }
               break;
            }
            case 700591008: {
               char seed = (char) View.combineMeasuredStates(0, 0);
               int start = TextUtils.getOffsetBefore("", 0) + 67;
               long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
               if (name.equals(decodeChars(seed, start,
                     (currentThreadTimeMillis < -1L ? -1
                     : currentThreadTimeMillis == -1L ? 0 : 1) + 8).intern())) {
                  return this.getParent();
               }
               break;
            }
            case 1406685743:
               if (name.equals(decodeChars((char) (MotionEvent.axisFromString("") + 36718),
                     View.MeasureSpec.getSize(0) + 8,
                     (ViewConfiguration.getEdgeSlop() >> 16) + 8).intern())) {
                  // Writes the first argument through setValue and returns null whether or not the
                  // write took effect.
                  this.setValue(ArgUtils.getArgument(args, 0, Object.class));
                  return null;
               }
               break;
            case 1953253188:
               if (name.equals(decodeChars((char) (ViewConfiguration.getMaximumDrawingCacheSize() >> 24),
                     ExpandableListView.getPackedPositionChild(0L) + 24,
                     8 - Color.alpha(0)).intern())) {
                  slotB = (slotA + 63) % 128;
                  slotA = (slotB + 29) % 128;
                  return this.getField();
               }
               break;
            case 1967798203: {
               char seed = (char) (-1 - android.os.Process.getGidForName(""));
               int resolveSizeAndState = View.resolveSizeAndState(0, 0, 0);
               long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
               if (name.equals(decodeChars(seed, resolveSizeAndState,
                     8 - (packedPositionForGroup < 0L ? -1
                     : packedPositionForGroup == 0L ? 0 : 1)).intern())) {
                  return this.getTarget();
               }
               break;
            }
            case 2058833392: {
               char seed = (char) (46756 - KeyEvent.normalizeMetaState(0));
               int start = (ViewConfiguration.getLongPressTimeout() >> 16) + 16;
               long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
               if (name.equals(decodeChars(seed, start,
                     7 - (packedPositionForGroup < 0L ? -1
                     : packedPositionForGroup == 0L ? 0 : 1)).intern())) {
                  return this.hasField();
               }
               break;
            }
            default:
               break;
         }
         // Reached for any name without a case, or one whose hash matched but whose text did not.
         // The name is reported to the session scope and the result is null.
         new Dispatcher(session, context,
               decodeChars((char) (ExpandableListView.getPackedPositionGroup(0L) + 61483),
               (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 87,
               ExpandableListView.getPackedPositionType(0L) + 15).intern(), name).report(session.getScope());
         return null;
      } catch (Exception e) {
         LogHelper.logError(session.getScope(),
               decodeString(null, 127 - Color.green(0), null, "").intern() + name
               + decodeChars((char) (View.getDefaultSize(0, 0) + 37749), Color.green(0) + 102,
               (ViewConfiguration.getKeyRepeatTimeout() >> 16) + 1).intern(), e);
         return null;
      }
   }

   /**
    * Returns the map given to the map constructor, or null for the other two kinds.
    */
   public final Map getMap() {
      slotA = (slotB + 55) % 128;
      Map result = this.map;
      slotB = (slotA + 43) % 128;
      return result;
   }

   /**
    * Returns the accessor this one was created under, or null if none was supplied.
    */
   public final FieldAccessor getParent() {
      int counter = slotA;
      FieldAccessor result = this.parent;
      slotB = (counter + 35) % 128;
      return result;
   }

   /**
    * Returns the collection given to the collection constructor, or null for the other two kinds.
    */
   public final Collection getCollection() {
      slotB = (slotA + 101) % 128;
      Collection result = this.collection;
      slotA = (slotB + 89) % 128;
      return result;
   }

   @Override
   public final Object getTarget() {
      // A field-backed accessor reads the field from target by reflection. Any reflective failure,
      // such as an inaccessible field or a null target for an instance field, yields null instead
      // of an exception.
      if (this.hasField()) {
         slotB = (slotA + 109) % 128;
         Object value;
         try {
            value = this.field.get(this.target);
         } catch (Exception e) {
            return null;
         }
         int next = slotA + 113;
         slotB = next % 128;
         if (next % 2 == 0) {
            throw null;
         }
         return value;
      }
      // A collection- or map-backed accessor returns target itself. With none of the three set,
      // the result is null.
      if (!this.hasCollection()) {
         slotA = (slotB + 121) % 128;
         if (!this.hasMap()) {
            return null;
         }
      }
      return this.target;
   }

   @Override
   public final Field getField() {
      int next = slotB + 33;
      slotA = next % 128;
      if (next % 2 != 0) {
         throw null;
      }
      return this.field;
   }

   /**
    * Only field-backed accessors write anything. For collection or map accessors the call changes
    * nothing but the counters.
    */
   public final void setValue(Object value) {
      slotB = (slotA + 87) % 128;
      if (this.hasField()) {
         try {
            this.field.set(this.target, value);
         } catch (Exception e) {
            // A failed reflective write, such as a wrong value type or a final field, is dropped
            // silently, so callers cannot tell it from success.
            return;
         }
         slotA = (slotB + 19) % 128;
      }
   }

   public final boolean hasCollection() {
      // Returns false whenever no collection is set.
      Collection current = this.collection;
      boolean result = false;
      if (current != null) {
         int next = slotB + 1;
         int counter = next % 128;
         slotA = counter;
         if (next % 2 == 0) {
            result = true;
         }
         counter += 45;
         slotB = counter % 128;
      }
      return result;
   }

   /**
    * Returns true exactly when a map is set, and updates the shared counters on the way.
    */
   public final boolean hasMap() {
      int counter = (slotB + 55) % 128;
      slotA = counter;
      if (this.map != null) {
         return true;
      }
      counter += 121;
      slotB = counter % 128;
      if (counter % 2 == 0) {
         throw null;
      }
      return false;
   }

   /**
    * T is inferred as an unchecked type at the call site, so checked throwables escape without a
    * throws clause. The RuntimeException return type lets callers write "throw rethrow(...)" so
    * the compiler sees the path end.
    */
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
