package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.api.init.PAGSdk;

/**
 * 일종의 SDK Provider 이다. (PAG, TTAd 처럼)
 */
public abstract class AbstractSdkProvider extends BaseInfo {
    public static int stateCounter = 1;
    public static int pendingState = 0;
    public static char keyOne = '\u04c6';
    public static char keyTwo = '\u1110';
    public static char keyThree = '\u31e9';
    public static char keyFour = '\ud224';

    // 암호화된 문자열을 복호화한다.
    private static String decodeText(String str, int pos) {
        char[] charsInput = str != null ? str.toCharArray() : null;
        synchronized (TeaCipherState.lock) {
            char[] chars = new char[charsInput.length];
            TeaCipherState.index = 0;
            char[] cArr2 = new char[2];

            while (true) {
                int index = TeaCipherState.index;
                if (index >= charsInput.length) {
                    return new String(chars, 0, pos);
                }
                cArr2[0] = charsInput[index];
                index++;
                cArr2[1] = charsInput[index];
                int i2 = 58224;

                for (int i = 0; i < 16; i++) {
                    char second = cArr2[1];
                    char first = cArr2[0];
                    char decoded = (char) (second - ((first + i2) ^ ((first << 4) + keyThree) ^ ((first >>> 5) + keyFour)));
                    cArr2[1] = decoded;
                    int mixed = (decoded + i2) ^ ((decoded << 4) + keyOne);
                    cArr2[0] = (char) (first - (((decoded >>> 5) + keyTwo) ^ mixed));
                    i2 -= 40503;
                }

                int position = TeaCipherState.index;
                chars[position] = cArr2[0];
                chars[position + 1] = cArr2[1];
                TeaCipherState.index = position + 2;
            }
        }
    }

    @Override
    public final String getName() {
        stateCounter = (pendingState + 37) % 128;
        int i;
        if (stateCounter % 2 == 0) {
            i = 124 >>> TextUtils.lastIndexOf("", '/', 0);
        } else {
            i = TextUtils.lastIndexOf("", '0', 0) + 10;
        }
        return decodeText("", i).intern();
    }

    @Override
    public final BaseAdapter2 createAdapter() {
        ActivityClassResolver resolver = new ActivityClassResolver(getName());
        int i = stateCounter + 79;
        pendingState = i % 128;
        if (i % 2 != 0) {
            throw null;
        }
        return resolver;
    }

    public static final class PagSdkProvider extends AbstractSdkProvider {
        public static int stateCounter = 0;
        public static int pendingState = 1;
        public static char gridSize = '\u0005';
        public static char[] alphabet = new char[0];

        public static String unscramble(int length, String encoded, byte shiftValue) {
            char[] chars = encoded != null ? encoded.toCharArray() : null;
            synchronized (CipherState2.lock) {
                char[] alphabet = PagSdkProvider.alphabet;
                int gridSize = PagSdkProvider.gridSize;
                char[] decodedChars = new char[length];
                if (length % 2 != 0) {
                    decodedChars[--length] = (char) (chars[length] - shiftValue);
                }
                if (length > 1) {
                    CipherState2.pairIndex = 0;
                    while (CipherState2.pairIndex < length) {
                        CipherState2.firstChar = chars[CipherState2.pairIndex];
                        CipherState2.secondChar = chars[CipherState2.pairIndex + 1];
                        if (CipherState2.firstChar == CipherState2.secondChar) {
                            decodedChars[CipherState2.pairIndex] = (char) (CipherState2.firstChar - shiftValue);
                            decodedChars[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - shiftValue);
                        } else {
                            CipherState2.firstRow = CipherState2.firstChar / gridSize;
                            CipherState2.firstColumn = CipherState2.firstChar % gridSize;
                            CipherState2.secondRow = CipherState2.secondChar / gridSize;
                            CipherState2.secondColumn = CipherState2.secondChar % gridSize;

                            if (CipherState2.firstColumn == CipherState2.secondColumn) {
                                CipherState2.firstRow = (CipherState2.firstRow + gridSize - 1) % gridSize;
                                CipherState2.secondRow = (CipherState2.secondRow + gridSize - 1) % gridSize;
                                int index1 = CipherState2.firstRow * gridSize + CipherState2.firstColumn;
                                int index2 = CipherState2.secondRow * gridSize + CipherState2.secondColumn;
                                decodedChars[CipherState2.pairIndex] = alphabet[index1];
                                decodedChars[CipherState2.pairIndex + 1] = alphabet[index2];
                            } else if (CipherState2.firstRow == CipherState2.secondRow) {
                                CipherState2.firstColumn = (CipherState2.firstColumn + gridSize - 1) % gridSize;
                                CipherState2.secondColumn = (CipherState2.secondColumn + gridSize - 1) % gridSize;
                                int index1 = CipherState2.firstRow * gridSize + CipherState2.firstColumn;
                                int index2 = CipherState2.secondRow * gridSize + CipherState2.secondColumn;
                                decodedChars[CipherState2.pairIndex] = alphabet[index1];
                                decodedChars[CipherState2.pairIndex + 1] = alphabet[index2];
                            } else {
                                int index1 = CipherState2.firstRow * gridSize + CipherState2.secondColumn;
                                int index2 = CipherState2.secondRow * gridSize + CipherState2.firstColumn;
                                decodedChars[CipherState2.pairIndex] = alphabet[index1];
                                decodedChars[CipherState2.pairIndex + 1] = alphabet[index2];
                            }
                        }
                        CipherState2.pairIndex += 2;
                    }
                }
                return new String(decodedChars);
            }
        }

        @Override
        public final String getTargetName() {
            stateCounter = (pendingState + 25) % 128;
            String str2;
            String str = "";
            int spanCount = (-16777173) - Color.rgb(0, 0, 0);
            int length = 69 - ExpandableListView.getPackedPositionGroup(0);
            byte shift = (byte) length;
            str2 = unscramble(spanCount, str, shift).intern();
            int i = pendingState + 103;
            stateCounter = i % 128;
            if (i % 2 != 0) {
                throw null;
            }
            return str2;
        }

        @Override
        public final Class getSdkClass() {
            stateCounter = (pendingState + 117) % 128;
            return PAGSdk.class;
        }
    }

    public static final class TtAdSdkProvider extends AbstractSdkProvider {
        public static int stateCounter = 1;
        public static int pendingState = 0;
        public static char[] alphabet = new char[0];
        public static int charOffset = 79;
        public static boolean useChars = true;
        public static boolean useBytes = true;

        public static String transform(String transformKey, int keyLength, int[] intKeyArray, String byteArray) {
            try {
                byte[] byteKey;
                if (byteArray != null) {
                    byteKey = byteArray.getBytes("");
                } else {
                    byteKey = null;
                }
                char[] charKey;
                if (transformKey != null) {
                    charKey = transformKey.toCharArray();
                } else {
                    charKey = null;
                }
                synchronized (DecodeState3.lock) {
                    String newStr;
                    char[] subtract = alphabet;
                    int offset = charOffset;
                    if (useBytes) {
                        char[] result = new char[DecodeState3.length = byteKey.length];
                        DecodeState3.index = 0;
                        while (DecodeState3.index < DecodeState3.length) {
                            result[DecodeState3.index] = (char) (subtract[byteKey[DecodeState3.length - 1 - DecodeState3.index] + keyLength] - offset);
                            DecodeState3.index++;
                        }
                        newStr = new String(result);
                    } else if (useChars) {
                        char[] result = new char[DecodeState3.length = charKey.length];
                        DecodeState3.index = 0;
                        while (DecodeState3.index < DecodeState3.length) {
                            result[DecodeState3.index] = (char) (subtract[charKey[DecodeState3.length - 1 - DecodeState3.index] - keyLength] - offset);
                            DecodeState3.index++;
                        }
                        newStr = new String(result);
                    } else {
                        char[] result = new char[DecodeState3.length = intKeyArray.length];
                        DecodeState3.index = 0;
                        while (DecodeState3.index < DecodeState3.length) {
                            result[DecodeState3.index] = (char) (subtract[intKeyArray[DecodeState3.length - 1 - DecodeState3.index] - keyLength] - offset);
                            DecodeState3.index++;
                        }
                        newStr = new String(result);
                    }
                    return newStr;
                }
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }

        @Override
        public final String getTargetName() {
            int i = pendingState + 25;
            stateCounter = i % 128;
            String str2;
            int length = i % 2 == 0 ? ViewConfiguration.getTouchSlop() * 8 : 127 - (ViewConfiguration.getTouchSlop() >> 8);
            str2 = transform(null, length, null, "").intern();
            stateCounter = ((pendingState + 1) % 128);
            return str2;
        }

        @Override
        public final Class getSdkClass() {
            int stateCounter1 = stateCounter;
            pendingState = (stateCounter1 + 45) % 128;
            Class ret = TTAdSdk.class;
            pendingState = (stateCounter1 + 87) % 128;
            return ret;
        }

        // 검사 예외를 선언 없이 다시 던진다.
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
