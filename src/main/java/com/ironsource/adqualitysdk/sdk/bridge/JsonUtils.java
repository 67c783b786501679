/*
 * Utility routines for org.json trees: deep copies, shallow merges, conversion of objects and
 * arrays into maps and lists through pluggable value getters, in-place truncation of long strings,
 * and building a four-field stats object. Truncation recurses: truncateValue hands nested objects
 * to truncateAllFields and nested arrays to truncateArray, and these come back to truncateValue
 * for each child. Key names, log texts and the truncation suffix are produced at run time by
 * decode, a block cipher over keyTable whose working state lives in static fields of CryptoUtil
 * guarded by CryptoUtil.lock.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract and holding only static members, so it is used without instances.
 */
public abstract class JsonUtils {
  // Key table of the string cipher (placeholder values)
  public static int[] keyTable = {
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
      0,
  };

  /**
   * Deep copy that keeps every key, since passing false leaves STRIPPED_KEY in place; a null input
   * gives an empty object rather than null.
   */
  public static JSONObject copyJson(JSONObject jSONObject) {
    cursor = (previousCursor + 115) % 128;
    JSONObject copy = copyObject(jSONObject, false);
    int i = previousCursor + 1;
    cursor = i % 128;
    if (i % 2 == 0) {
      int i2 = 34 / 0;
    }
    return copy;
  }

  /**
   * Each value is read with optString, so non-string values come back as text; a null object gives
   * null from toMap.
   */
  public static Map<String, String> toStringMap(JSONObject jSONObject) {
    Map<String, String> map = toMap(
        jSONObject,
        new ObjectValueGetter() {
          @Override
          public final Object getValue(JSONObject jSONObject2, String str) {
            return jSONObject2.optString(str, null);
          }
        });
    int i = previousCursor + 89;
    cursor = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
    return map;
  }

  /**
   * Copies the top-level entries of the second object into the first without removing
   * STRIPPED_KEY; see mergeInto for the overwrite rules.
   */
  public static void merge(JSONObject jSONObject, JSONObject jSONObject2) {
    cursor = (previousCursor + 103) % 128;
    mergeInto(jSONObject, jSONObject2, false);
    int i = previousCursor + 89;
    cursor = i % 128;
    if (i % 2 == 0) {
      throw null;
    }
  }

  /**
   * Counters kept in 0 to 127 because each update takes a sum modulo 128; they carry no JSON data.
   */
  public static int cursor = 1;
  public static int previousCursor;

  /**
   * Deciphers each pair of ints into four chars and returns the first length chars. data must hold
   * an even count, because each pass reads data[stateA + 1], and length may not exceed data.length
   * * 2, the size of the char buffer. The whole run holds CryptoUtil.lock because the block state
   * sits in static fields of CryptoUtil that a concurrent call would overwrite.
   */
  public static String decode(int[] data, int length) {
    char[] resultChars;
    synchronized (CryptoUtil.lock) {
      char[] tempArr = new char[4];
      resultChars = new char[data.length * 2];

      // The clone is reversed before and after each block, so every block is processed with the
      // key words in reverse order while the clone returns to its starting order for the next
      // block.
      int[] expandedKeyInts = (int[]) keyTable.clone();
      int binaryShiftPosition = 0;

      CryptoUtil.stateA = 0;
      while (CryptoUtil.stateA < data.length) {

        // Splitting each int into its high and low char and rebuilding it with a shift and an add
        // gives back the same 32-bit value, so stateB and stateC are the two halves of one 64-bit
        // block.
        tempArr[0] = (char) (data[CryptoUtil.stateA] >> 16);
        tempArr[1] = (char) data[CryptoUtil.stateA];
        tempArr[2] = (char) (data[CryptoUtil.stateA + 1] >> 16);
        tempArr[3] = (char) data[CryptoUtil.stateA + 1];

        CryptoUtil.stateB = (tempArr[0] << 16) + tempArr[1];
        CryptoUtil.stateC = (tempArr[2] << 16) + tempArr[3];

        CryptoUtil.reverseInts(expandedKeyInts);

        // Each of the 16 rounds mixes a key word into the left half, XORs the right half with
        // tTransform of the left, then swaps the halves with three XORs.
        for (binaryShiftPosition = 0; binaryShiftPosition < 16; binaryShiftPosition++) {
          CryptoUtil.stateB = expandedKeyInts[binaryShiftPosition] ^ CryptoUtil.stateB;
          CryptoUtil.stateC = CryptoUtil.tTransform(CryptoUtil.stateB) ^ CryptoUtil.stateC;
          CryptoUtil.stateB = CryptoUtil.stateB ^ CryptoUtil.stateC;
          CryptoUtil.stateC = CryptoUtil.stateC ^ CryptoUtil.stateB;
          CryptoUtil.stateB = CryptoUtil.stateB ^ CryptoUtil.stateC;
        }
        // These three XORs undo the swap left by the last round before the final two key words are
        // applied.
        CryptoUtil.stateB = CryptoUtil.stateB ^ CryptoUtil.stateC;
        CryptoUtil.stateC = CryptoUtil.stateC ^ CryptoUtil.stateB;
        CryptoUtil.stateB = CryptoUtil.stateB ^ CryptoUtil.stateC;
        CryptoUtil.stateC = CryptoUtil.stateC ^ expandedKeyInts[16];
        CryptoUtil.stateB = CryptoUtil.stateB ^ expandedKeyInts[17];

        // Each half is written as its high char then its low char; the block starting at data
        // index stateA fills chars stateA * 2 to stateA * 2 + 3, so for stateA = 2 that is chars 4
        // to 7.
        tempArr[0] = (char) (CryptoUtil.stateB >>> 16);
        tempArr[1] = (char) CryptoUtil.stateB;
        tempArr[2] = (char) (CryptoUtil.stateC >>> 16);
        tempArr[3] = (char) CryptoUtil.stateC;

        CryptoUtil.reverseInts(expandedKeyInts);

        resultChars[CryptoUtil.stateA << 1] = tempArr[0];
        resultChars[(CryptoUtil.stateA << 1) + 1] = tempArr[1];
        resultChars[(CryptoUtil.stateA << 1) + 2] = tempArr[2];
        resultChars[(CryptoUtil.stateA << 1) + 3] = tempArr[3];
        CryptoUtil.stateA += 2;
      }

      return new String(resultChars, 0, length);
    }
  }

  /**
   * Builds a HashMap with one entry per key, each value chosen by the getter. An object with no
   * keys gives an empty map, but a null object gives null.
   */
  public static Map<String, String> toMap(JSONObject jSONObject, ObjectValueGetter objectValueGetter) {
    if (jSONObject != null) {
      HashMap hashMap = new HashMap();
      Iterator<String> keys = jSONObject.keys();
      while (keys.hasNext()) {
        int i = cursor + 39;
        previousCursor = i % 128;
        if (i % 2 != 0) {
          String key = keys.next();
          hashMap.put(key, objectValueGetter.getValue(jSONObject, key));
          throw null;
        }
        String key2 = keys.next();
        hashMap.put(key2, objectValueGetter.getValue(jSONObject, key2));
      }
      cursor = (previousCursor + 33) % 128;
      return hashMap;
    }
    int i4 = cursor + 77;
    previousCursor = i4 % 128;
    if (i4 % 2 != 0) {
      int i5 = 79 / 0;
    }
    return null;
  }

  /**
   * Deep copy made by serializing to text and parsing it back, so later edits to the copy do not
   * reach the source. With z true, STRIPPED_KEY is removed from the copy only. A null source or a
   * parse failure gives a new empty object.
   */
  public static JSONObject copyObject(JSONObject jSONObject, boolean z) {
    if (jSONObject != null) {
      try {
        JSONObject jSONObject2 = new JSONObject(jSONObject.toString());
        if (z) {
          int i = previousCursor + 11;
          cursor = i % 128;
          if (i % 2 == 0) {
            jSONObject2.remove(JsonKeys.STRIPPED_KEY);
            throw null;
          }
          jSONObject2.remove(JsonKeys.STRIPPED_KEY);
        }
        previousCursor = (cursor + 67) % 128;
        return jSONObject2;
      } catch (JSONException unused) {
      }
    }
    JSONObject emptyObject = new JSONObject();
    int i2 = previousCursor + 31;
    cursor = i2 % 128;
    if (i2 % 2 == 0) {
      throw null;
    }
    return emptyObject;
  }

  /**
   * Truncates every field with no exclusions; nested objects reached through truncateValue always
   * come here, so an exclusion list applies only at the top level.
   */
  public static void truncateAllFields(JSONObject jSONObject, int i) {
    int i2 = cursor + 37;
    previousCursor = i2 % 128;
    int i3 = i2 % 2;
    truncateFields(jSONObject, i, null);
    if (i3 != 0) {
      throw null;
    }
  }

  /**
   * Walks the object's names and truncates each field whose name is not in list; a null list
   * excludes nothing. An object whose names() is null is left as is.
   */
  public static void truncateFields(JSONObject jSONObject, int i, List<String> list) {
    previousCursor = (cursor + 65) % 128;
    try {
      JSONArray names = jSONObject.names();
      if (names != null) {
        previousCursor = (cursor + 5) % 128;
        int i2 = 0;
        while (i2 < names.length()) {
          int i3 = cursor + 89;
          previousCursor = i3 % 128;
          int i4 = i3 % 2;
          if (i4 != 0) {
            names.optString(i2);
            throw null;
          }
          String optString = names.optString(i2);
          if (list != null) {
            cursor = (previousCursor + 115) % 128;
            if (!list.contains(optString)) {
              truncateField(jSONObject, optString, i);
            }
          } else {
            truncateField(jSONObject, optString, i);
          }
          i2++;
        }
      }
    } catch (RuntimeException e) {
      throw e;
    } catch (Exception e) {
      // truncateField rethrows a JSONException without declaring it
      Logger2.logException(
          decode(new int[]{1815887625, 2116205974, 239034608, 1556344384, 1878031874, -1154920295},
              9 - View.combineMeasuredStates(0, 0)).intern(),
          decode(new int[]{-301817888, -588966088, 1280480966, 1949366970, -1250204700, 488229033, 458555321,
              -1237628157, 724160162, -1935245302, -557756104, -1173693247},
              22 - Long.compare(ViewConfiguration.getZoomControlsTimeout(), 0L)).intern(),
          e);
    }
  }

  /**
   * Copies each top-level entry of the second object into the first, replacing any value under the
   * same key; nested objects are replaced whole, not merged key by key. A null on either side
   * makes this a no-op, and an entry that put rejects with JSONException is skipped. With z true,
   * STRIPPED_KEY is removed from the target after merging, even if the source supplied it.
   */
  public static void mergeInto(JSONObject jSONObject, JSONObject jSONObject2, boolean z) {
    if (jSONObject == null || jSONObject2 == null) {
      return;
    }
    Iterator<String> keys = jSONObject2.keys();
    while (keys.hasNext()) {
      previousCursor = (cursor + 63) % 128;
      String next = keys.next();
      try {
        jSONObject.put(next, jSONObject2.opt(next));
      } catch (JSONException unused) {
      }
    }
    if (z) {
      previousCursor = (cursor + 31) % 128;
      jSONObject.remove(JsonKeys.STRIPPED_KEY);
    }
  }

  /**
   * Returns null for a null array, otherwise the list from toList.
   */
  public static List<Object> toNullableList(JSONArray jSONArray) {
    int i = (previousCursor + 35) % 128;
    cursor = i;
    if (jSONArray == null) {
      i += 83;
      previousCursor = i % 128;
      return null;
    }
    return toList(jSONArray);
  }

  /**
   * Lists the array's elements in index order, read with opt.
   */
  public static List<Object> toList(JSONArray jSONArray) {
    List<Object> collectValues = collectValues(jSONArray, new ArrayValueGetter() {
      @Override
      public final Object getValue(JSONArray jSONArray2, int i) {
        return jSONArray2.opt(i);
      }
    });
    previousCursor = (cursor + 91) % 128;
    return collectValues;
  }

  /**
   * Calls the getter for each index in order and keeps only non-null results, so the list can be
   * shorter than the array. A null array gives null and an empty array gives an empty list.
   */
  public static List<Object> collectValues(JSONArray jSONArray, ArrayValueGetter arrayValueGetter) {
    int i = cursor;
    previousCursor = (i + 119) % 128;
    if (jSONArray != null) {
      ArrayList arrayList = new ArrayList();
      int i2 = 0;
      while (i2 < jSONArray.length()) {
        Object value = arrayValueGetter.getValue(jSONArray, i2);
        i2++;
        if (value != null) {
          int i3 = previousCursor + 7;
          cursor = i3 % 128;
          if (i3 % 2 == 0) {
            arrayList.add(value);
            throw null;
          }
          arrayList.add(value);
        }
      }
      return arrayList;
    }
    int i4 = i + 61;
    previousCursor = i4 % 128;
    if (i4 % 2 != 0) {
      throw null;
    }
    return null;
  }

  /**
   * Returns the default list when the key is missing or does not hold an array, otherwise the
   * array's elements as a new list. The object itself must not be null.
   */
  public static List<Object> optList(JSONObject jSONObject, String str, List<Object> list) {
    previousCursor = (cursor + 67) % 128;
    JSONArray optJSONArray = jSONObject.optJSONArray(str);
    if (optJSONArray == null) {
      cursor = (previousCursor + 97) % 128;
      return list;
    }
    List<Object> nullableList = toNullableList(optJSONArray);
    previousCursor = (cursor + 95) % 128;
    return nullableList;
  }

  /**
   * Truncates each element in place by index; the array keeps its length.
   */
  public static void truncateArray(JSONArray jSONArray, int i) {
    cursor = (previousCursor + 83) % 128;
    int i2 = 0;
    while (i2 < jSONArray.length()) {
      previousCursor = (cursor + 37) % 128;
      truncateArrayItem(jSONArray, i2, i);
      i2++;
    }
  }

  /**
   * Nested containers are edited in place by truncateValue and return null, so nothing is put back
   * for them. A string result of "" is stored as null, which org.json's put treats as removing the
   * key, so an empty string field is removed whatever the limit. A number returns null and stays.
   */
  public static void truncateField(JSONObject jSONObject, String str, int i) {
    try {
      String truncateValue = truncateValue(jSONObject.opt(str), i);
      if (truncateValue != null) {
        previousCursor = (cursor + 95) % 128;
        if (truncateValue.equals("")) {
          cursor = (previousCursor + 95) % 128;
          truncateValue = null;
        }
        jSONObject.put(str, truncateValue);
      }
      previousCursor = (cursor + 1) % 128;
    } catch (Throwable th) {
      // sneakyThrow lets a JSONException from put leave without a throws clause; truncateFields
      // catches and logs it.
      throw sneakyThrow(th);
    }
  }

  /**
   * Unlike truncateField, an empty string is put back as is, so array elements are never removed.
   */
  public static void truncateArrayItem(JSONArray jSONArray, int i, int i2) {
    try {
      int i5 = previousCursor + 69;
      cursor = i5 % 128;
      if (i5 % 2 == 0) {
        truncateValue(jSONArray.opt(i), i2);
        throw null;
      }
      String truncateValue = truncateValue(jSONArray.opt(i), i2);
      if (truncateValue != null) {
        jSONArray.put(i, truncateValue);
        cursor = (previousCursor + 39) % 128;
      }
    } catch (Throwable th) {
      throw sneakyThrow(th);
    }
  }

  /**
   * Returns the string to store for a leaf, or null when the caller should leave the slot alone. A
   * string longer than i becomes its first i chars plus a decoded suffix, so the result exceeds i
   * chars; for i = 3, "abcdef" gives "abc" plus the suffix. Shorter or equal strings return
   * unchanged, other leaves return null, and a negative i makes substring throw for any string.
   */
  public static String truncateValue(Object obj, int i) {
    int i2 = cursor;
    previousCursor = (i2 + 91) % 128;
    if (obj instanceof JSONObject) {
      truncateAllFields((JSONObject) obj, i);
      return null;
    }
    if (obj instanceof JSONArray) {
      truncateArray((JSONArray) obj, i);
      return null;
    }
    if (obj instanceof String) {
      int i4 = i2 + 13;
      previousCursor = i4 % 128;
      String str = (String) obj;
      if (i4 % 2 != 0) {
        str.length();
        throw null;
      }
      if (str.length() > i) {
        String truncated = str.substring(0, i) + decode(new int[]{108774454, 323728754, -1678746666, 435820830, -1140625193, -1008582385, 1644813110, -1958978464}, TextUtils.indexOf("", '0', 0, 0) + 15).intern();
        int i5 = previousCursor + 39;
        cursor = i5 % 128;
        if (i5 % 2 == 0) {
          throw null;
        }
        return truncated;
      }
      return str;
    }
    return null;
  }

  // Rethrows a checked exception without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  /**
   * Supplies the value for an index; collectValues drops null results.
   */
  public interface ArrayValueGetter {
    Object getValue(JSONArray jSONArray, int i);
  }

  /**
   * Supplies the value stored in toMap for a key.
   */
  public interface ObjectValueGetter {
    Object getValue(JSONObject jSONObject, String str);
  }

  /**
   * Builds an object with four fields under decoded names. When j is -1 or lower, every field is
   * set to -1 and the passed values are dropped, so j marks missing stats: j = -1 with i = 7 still
   * stores -1 in all four. A JSONException is logged and the object is returned with whatever
   * fields were already put.
   */
  public static JSONObject createStatsJson(int i, int i2, long j, long j2) {
    JSONObject jSONObject = new JSONObject();
    try {
      if (j > -1) {
        previousCursor = (cursor + 99) % 128;
        jSONObject.put(decode(new int[]{-538720909, -58132545}, TextUtils.getOffsetAfter("", 0) + 1).intern(), i);
        jSONObject.put(decode(new int[]{-1705844552, -25735912}, -MotionEvent.axisFromString("")).intern(), i2);
        jSONObject.put(decode(new int[]{-1571953406, 1148584499}, ExpandableListView.getPackedPositionType(0L) + 1).intern(), j);
        jSONObject.put(decode(new int[]{577534641, -873717625}, TextUtils.indexOf("", "", 0, 0) + 1).intern(), j2);
      } else {
        jSONObject.put(decode(new int[]{-538720909, -58132545}, 1 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern(), -1);
        jSONObject.put(decode(new int[]{-1705844552, -25735912}, -ExpandableListView.getPackedPositionChild(0L)).intern(), -1);
        jSONObject.put(decode(new int[]{-1571953406, 1148584499}, (ViewConfiguration.getEdgeSlop() >> 16) + 1).intern(), -1);
        jSONObject.put(decode(new int[]{577534641, -873717625}, Color.argb(0, 0, 0, 0) + 1).intern(), -1);
      }
    } catch (JSONException e) {
      Logger2.logException(
          decode(new int[]{1815887625, 2116205974, 239034608, 1556344384, 1878031874, -1154920295},
              8 - TextUtils.lastIndexOf("", '0', 0)).intern(),
          decode(new int[]{-301817888, -588966088, -1054179960, 1096730873, -332244636, 1920857101, -1778733858,
              1277676954, 381389911, 61874785, -810709171, 926401352, 724160162, -1935245302, -557756104,
              -1173693247}, 29 - View.MeasureSpec.makeMeasureSpec(0, 0)).intern(),
          e);
    }
    previousCursor = (cursor + 35) % 128;
    return jSONObject;
  }
}
