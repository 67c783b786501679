package com.ironsource.adqualitysdk.sdk.bridge;

/**
 * String 을 DeObfuscator 하는 클래스
 */
public final class InequalityChecker extends DecoderBase {
    public static int stateValue;
    public static int stateCounter = 1;
    public static char[] charKeys = {'\'', '\\'};

    public InequalityChecker(BaseNode first, BaseNode second) {
        super(first, second);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // 문자 테이블에서 비트 복원, 회전, 역순, 감산 순으로 문자열을 복원한다.
    public static String decodeString(String source, int[] params, boolean reverse) {
        try {
            byte[] bits = source != null ? source.getBytes("ISO-8859-1") : null;
            String result;
            synchronized (SharedState2.lock) {
                int offset = params[0];
                int length = params[1];
                int subtract = params[2];
                int rotation = params[3];
                char[] table = charKeys;
                char[] chars = new char[length];
                System.arraycopy(table, offset, chars, 0, length);
                if (bits != null) {
                    char[] decoded = new char[length];
                    SharedState2.count = 0;
                    char previous = '\0';
                    while (true) {
                        int index = SharedState2.count;
                        if (index >= length) {
                            break;
                        }
                        if (bits[index] == 1) {
                            decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                        } else {
                            decoded[index] = (char) ((chars[index] << 1) - previous);
                        }
                        previous = decoded[index];
                        index++;
                        SharedState2.count = index;
                    }
                    chars = decoded;
                }
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    int rest = length - rotation;
                    System.arraycopy(copy, 0, chars, rest, rotation);
                    System.arraycopy(copy, rotation, chars, 0, rest);
                }
                if (reverse) {
                    char[] reversed = new char[length];
                    SharedState2.count = 0;
                    while (true) {
                        int index = SharedState2.count;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = chars[length - index - 1];
                        index++;
                        SharedState2.count = index;
                    }
                    chars = reversed;
                }
                if (subtract > 0) {
                    SharedState2.count = 0;
                    while (true) {
                        int index = SharedState2.count;
                        if (index >= length) {
                            break;
                        }
                        chars[index] -= params[2];
                        index++;
                        SharedState2.count = index;
                    }
                }
                result = new String(chars);
            }
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final boolean isNonZero(int value) {
        int state = stateValue;
        int next = state + 63;
        stateCounter = next % 128;
        if (next % 2 == 0) {
            int trap = 75 / 0;
            if (value != 0) {
                return true;
            }
        } else if (value != 0) {
            return true;
        }
        state += 69;
        stateCounter = state % 128;
        if (state % 2 == 0) {
            int trap = 24 / 0;
        }
        return false;
    }

    @Override
    public final boolean isNotEqual(String first, String second) {
        stateValue = (stateCounter + 3) % 128;
        if (!first.equals(second)) {
            stateCounter = (stateValue + 117) % 128;
            return true;
        }
        int next = stateCounter + 67;
        stateValue = next % 128;
        if (next % 2 != 0) {
            int trap = 78 / 0;
        }
        return false;
    }

    @Override
    public final boolean isNotSame(Object first, Object second) {
        int state = stateValue;
        int next = state + 107;
        stateCounter = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        if (first != second) {
            return true;
        }
        state += 37;
        stateCounter = state % 128;
        if (state % 2 == 0) {
            int trap = 3 / 0;
        }
        return false;
    }

    @Override
    public final String getDecodedName() {
        stateValue = (stateCounter + 35) % 128;
        String name = decodeString("\u0000\u0000", new int[]{}, false).intern();
        int next = stateCounter + 11;
        stateValue = next % 128;
        if (next % 2 != 0) {
            throw null;
        }

        return name;
    }

}
