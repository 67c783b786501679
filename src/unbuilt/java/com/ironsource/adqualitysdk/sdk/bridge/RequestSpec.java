package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.ImageFormat;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class RequestSpec extends SpecBase {

    public Class type;
    public final List items = new ArrayList();
    public int count;
    public boolean flag;

    public RequestSpec() {
        reset();
    }

    public static List getItems(RequestSpec spec) { return spec.items; }
    public static boolean setFlag(RequestSpec spec, boolean flag) { return spec.flag = flag; }
    public static Class setTargetType(RequestSpec spec, Class type) { return spec.type = type; }
    public static int setCount(RequestSpec spec, int count) { return spec.count = count; }
    @Override
    public final void reset() {
        super.reset();
        type = null;
        count = 0;
        flag = true;
        items.clear();
    }

    public final Class getType() {
        return this.type;
    }

    public final boolean isFlag() {
        return flag;
    }

    public final int getCount() {
        return count;
    }

    public final List getItemList() {
        return items;
    }

    public final void setType(Class type) {
        this.type = type;
    }

    public static final class Builder extends SpecBase.SpecBaseBuilder implements RequestHandler {

        // Counters that drive the opaque branches below.
        public static int sequence;
        public static int parity = 1;
        public static char[] keyChars = {};
        // Row width of the pair table.
        public static char gridSize = '\u0005';
        public static char[] table = {};
        public RequestSpec specBase = new RequestSpec();

        // Decodes a slice of the key characters using the offset, length, delta and rotation in params.
        public static String decodeString(String text, int[] params, boolean shouldApplyShift) {
            try {
                byte[] bytes = (byte[]) (text != null ? text.getBytes("") : null);
                String result;
                synchronized (SharedState.lock) {
                    int start = params[0];
                    int length = params[1];
                    int delta = params[2];
                    int rotation = params[3];
                    char[] key = Builder.keyChars;
                    char[] chars = new char[length];
                    System.arraycopy(key, start, chars, 0, length);
                    if (bytes != null) {
                        char[] decoded = new char[length];
                        SharedState.index = 0;
                        char previous = '\0';
                        while (true) {
                            int index = SharedState.index;
                            if (index >= length) {
                                break;
                            }
                            if (bytes[index] == 1) {
                                decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                            } else {
                                decoded[index] = (char) ((chars[index] << 1) - previous);
                            }
                            previous = decoded[index];
                            index++;
                            SharedState.index = index;
                        }
                        chars = decoded;
                    }
                    if (rotation > 0) {
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        int split = length - rotation;
                        System.arraycopy(copy, 0, chars, split, rotation);
                        System.arraycopy(copy, rotation, chars, 0, split);
                    }
                    if (shouldApplyShift) {
                        char[] reversed = new char[length];
                        SharedState.index = 0;
                        while (true) {
                            int index = SharedState.index;
                            if (index >= length) {
                                break;
                            }
                            reversed[index] = chars[length - index - 1];
                            index++;
                            SharedState.index = index;
                        }
                        chars = reversed;
                    }
                    if (delta > 0) {
                        SharedState.index = 0;
                        while (true) {
                            int index = SharedState.index;
                            if (index >= length) {
                                break;
                            }
                            chars[index] -= params[2];
                            index++;
                            SharedState.index = index;
                        }
                    }
                    result = new String(chars);
                }
                return result;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        // Decodes a string pair by pair against the character table.
        public static String decodePairs(int len, String val, byte keyByte) {
            char[] chars = (char[]) (val != null ? val.toCharArray() : null);
            String result;
            synchronized (CipherState2.lock) {
                char[] table = Builder.table;
                char gridSize = Builder.gridSize;
                char[] decoded = new char[len];
                if (len % 2 != 0) {
                    len--;
                    decoded[len] = (char) (chars[len] - keyByte);
                }
                if (len > 1) {
                    CipherState2.pairIndex = 0;
                    while (true) {
                        int pairIndex = CipherState2.pairIndex;
                        if (pairIndex >= len) {
                            break;
                        }
                        CipherState2.firstChar = chars[pairIndex];
                        CipherState2.secondChar = chars[CipherState2.pairIndex + 1];
                        if (CipherState2.firstChar == CipherState2.secondChar) {
                            decoded[CipherState2.pairIndex] = (char) (CipherState2.firstChar - keyByte);
                            decoded[CipherState2.pairIndex + 1] = (char) (CipherState2.secondChar - keyByte);
                        } else {
                            CipherState2.firstRow = CipherState2.firstChar / gridSize;
                            CipherState2.firstCol = CipherState2.firstChar % gridSize;
                            CipherState2.secondRow = CipherState2.secondChar / gridSize;
                            CipherState2.secondCol = CipherState2.secondChar % gridSize;
                            if (CipherState2.firstCol == CipherState2.secondCol) {
                                CipherState2.firstRow = (CipherState2.firstRow + gridSize - 1) % gridSize;
                                CipherState2.secondRow = (CipherState2.secondRow + gridSize - 1) % gridSize;
                                int first = CipherState2.firstRow * gridSize + CipherState2.firstCol;
                                int second = CipherState2.secondRow * gridSize + CipherState2.secondCol;
                                int index = CipherState2.pairIndex;
                                decoded[index] = table[first];
                                decoded[index + 1] = table[second];
                            } else if (CipherState2.firstRow == CipherState2.secondRow) {
                                CipherState2.firstCol = (CipherState2.firstCol + gridSize - 1) % gridSize;
                                CipherState2.secondCol = (CipherState2.secondCol + gridSize - 1) % gridSize;
                                int first = CipherState2.firstRow * gridSize + CipherState2.firstCol;
                                int second = CipherState2.secondRow * gridSize + CipherState2.secondCol;
                                int index = CipherState2.pairIndex;
                                decoded[index] = table[first];
                                decoded[index + 1] = table[second];
                            } else {
                                int first = CipherState2.firstRow * gridSize + CipherState2.secondCol;
                                int second = CipherState2.secondRow * gridSize + CipherState2.firstCol;
                                int index = CipherState2.pairIndex;
                                decoded[index] = table[first];
                                decoded[index + 1] = table[second];
                            }
                        }
                        CipherState2.pairIndex += 2;
                    }
                }
                result = new String(decoded);
            }
            return result;
        }

        @Override
        public final Object handle(Session session, String cmd, List args, ListEventCallback callback, ExecutionContext context) {
            int entry = sequence + 105;
            parity = entry % 128;
            Exception error;
            failed: {
                if (entry % 2 != 0) {
                    int hashCode;
                    try {
                        hashCode = cmd.hashCode();
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    int action = 5;
                    int level = -1;
                    switch (hashCode) {
                        case -1347544616:
                            try {
                                if (!cmd.equals(decodeString("",
                                        new int[]{}, false).intern())) {
                                    action = -1;
                                    break;
                                }
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                            parity = (sequence + 33) % 128;
                            action = 2;
                            break;
                        case -923635536:
                            try {
                                if (cmd.equals(decodeString("",
                                        new int[]{}, false).intern())) {
                                    action = 0;
                                    break;
                                }
                                action = -1;
                                break;
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                        case -216533736: {
                            try {
                                if (!cmd.equals(decodePairs(ImageFormat.getBitsPerPixel(0) + 11,
                                        "",
                                        (byte) ((ViewConfiguration.getFadingEdgeLength() >> 16) + 20)).intern())) {
                                    action = -1;
                                    break;
                                }
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                            int next = parity + 53;
                            sequence = next % 128;
                            if (next % 2 != 0) {
                                action = 0;
                                break;
                            }
                            action = 1;
                            break;
                        }
                        case 94094958:
                            try {
                                if (cmd.equals(decodeString("", new int[]{}, false).intern())) {
                                    action = 8;
                                    break;
                                }
                                action = -1;
                                break;
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                        case 108404047:
                            try {
                                if (!cmd.equals(decodePairs(View.MeasureSpec.makeMeasureSpec(0, 0) + 5,
                                        "", (byte) (MotionEvent.axisFromString("") + 78))
                                        .intern())) {
                                    action = -1;
                                    break;
                                }
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                            sequence = (parity + 27) % 128;
                            action = 7;
                            break;
                        case 387034026: {
                            try {
                                if (!cmd.equals(decodeString("",
                                        new int[]{}, false).intern())) {
                                    action = -1;
                                    break;
                                }
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                            int next = parity + 93;
                            sequence = next % 128;
                            if (next % 2 != 0) {
                                action = 2;
                            }
                            break;
                        }
                        case 391966482:
                            try {
                                if (cmd.equals(decodeString("",
                                        new int[]{}, true).intern())) {
                                    action = 3;
                                    break;
                                }
                                action = -1;
                                break;
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                        case 1067445448:
                            try {
                                if (cmd.equals(decodeString("",
                                        new int[]{}, true).intern())) {
                                    action = 6;
                                    break;
                                }
                                action = -1;
                                break;
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                        case 1423210564:
                            try {
                                float minVolume = AudioTrack.getMinVolume();
                                if (cmd.equals(decodePairs((minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1) + 21,
                                        "",
                                        (byte) (View.combineMeasuredStates(0, 0) + 122)).intern())) {
                                    action = 4;
                                    break;
                                }
                                action = -1;
                                break;
                            } catch (Exception e) {
                                error = e;
                                break failed;
                            }
                        default:
                            action = -1;
                            break;
                    }
                    switch (action) {
                        case 0:
                            try {
                                return setType((Class) Arguments.argAt(args, 0, Class.class));
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        case 1:
                            try {
                                return setCount(((Integer) Arguments.argAt(args, 0, Integer.class)).intValue());
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        case 2:
                            try {
                                return setFlag((Boolean) Arguments.argAt(args, 0, Boolean.class));
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        case 3: {
                            Builder builder;
                            try {
                                builder = addOptions(((Integer) Arguments.argAt(args, 0, Integer.class)).intValue());
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                            int next = parity + 31;
                            sequence = next % 128;
                            if (next % 2 != 0) {
                                int trap = 78 / 0;
                            }
                            return builder;
                        }
                        case 4: {
                            Builder builder;
                            try {
                                builder = addFlags(((Integer) Arguments.argAt(args, 0, Integer.class)).intValue());
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                            int next = parity + 11;
                            sequence = next % 128;
                            if (next % 2 != 0) {
                                throw null;
                            }
                            return builder;
                        }
                        case 5: {
                            boolean enabled;
                            readLevel: {
                                try {
                                    enabled = (Boolean) Arguments.argAt(args, 0, Boolean.class);
                                    if (args.size() <= 1) {
                                        break readLevel;
                                    }
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                                parity = (sequence + 87) % 128;
                                try {
                                    level = ((Integer) Arguments.argAt(args, 1, Integer.class)).intValue();
                                } catch (Exception e) {
                                    error = e;
                                    break;
                                }
                            }
                            try {
                                return setFlags(enabled, level);
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        }
                        case 6:
                            try {
                                return addClass((Class) Arguments.argAt(args, 0, Class.class));
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        case 7: {
                            Builder builder;
                            try {
                                builder = reset();
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                            int next = parity + 39;
                            sequence = next % 128;
                            if (next % 2 != 0) {
                                throw null;
                            }
                            return builder;
                        }
                        case 8:
                            try {
                                return build();
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                        default:
                            try {
                                new Dispatcher(session, context,
                                        decodePairs(15 - (ViewConfiguration.getWindowTouchSlop() >> 8),
                                        "",
                                        (byte) (MotionEvent.axisFromString("") + 69)).intern(), cmd).dispatch(session.getId());
                                return null;
                            } catch (Exception e) {
                                error = e;
                                break;
                            }
                    }
                } else {
                    try {
                        cmd.hashCode();
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    try {
                        throw null;
                    } catch (Exception e) {
                        error = e;
                    }
                }
            }
            LogHelper.logError(session.getId(),
                    new StringBuilder()
                    .append(decodeString("",
                    new int[]{}, false).intern()).append(cmd)
                    .append(decodeString("", new int[]{}, false).intern()).toString(), error);
            return null;
        }

        public final Builder reset() {
            sequence = (parity + 5) % 128;
            specBase.reset();
            int next = sequence + 103;
            parity = next % 128;
            if (next % 2 == 0) {
                throw null;
            }
            return this;
        }

        public final Builder addClass(Class c) {
            sequence = (parity + 75) % 128;
            RequestSpec.getItems(specBase).add(c);
            int next = parity + 105;
            sequence = next % 128;
            if (next % 2 != 0) {
                throw null;
            }
            return this;
        }

        public final Builder setType(Class c) {
            int next = parity + 17;
            sequence = next % 128;
            if (next % 2 != 0) {
                RequestSpec.setTargetType(specBase, c);
                throw null;
            }
            RequestSpec.setTargetType(specBase, c);
            int after = sequence + 109;
            parity = after % 128;
            if (after % 2 == 0) {
                throw null;
            }
            return this;
        }

        public final Builder setCount(int count) {
            sequence = (parity + 95) % 128;
            RequestSpec.setCount(specBase, count);
            parity = (sequence + 107) % 128;
            return this;
        }

        public final Builder setFlag(boolean flag) {
            int next = parity + 33;
            sequence = next % 128;
            if (next % 2 != 0) {
                RequestSpec.setFlag(specBase, flag);
                int trap = 77 / 0;
                return this;
            }
            RequestSpec.setFlag(specBase, flag);
            return this;
        }

        public final Builder setFlags(boolean flag, int count) {
            int next = sequence = (parity + 69) % 128;
            SpecBase base = this.specBase;
            base.enabled = flag;
            base.level = count;
            parity = (next + 1) % 128;
            return this;
        }

        public final Builder addFlags(int flags) {
            int next = parity = (sequence + 51) % 128;
            SpecBase base = this.specBase;
            base.flags = flags | base.flags;
            sequence = (next + 89) % 128;
            return this;
        }

        public final Builder addOptions(int options) {
            int next = sequence = (parity + 49) % 128;
            SpecBase base = this.specBase;
            base.options = options | base.options;
            parity = (next + 81) % 128;
            return this;
        }

        public final RequestSpec build() {
            int next = sequence = (parity + 87) % 128;
            RequestSpec spec = this.specBase;
            parity = (next + 103) % 128;
            return spec;
        }

        // Rethrows a checked exception without declaring it.
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
