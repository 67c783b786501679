/*
 * Wraps an object in a java.lang.reflect.Proxy that also implements AppSupplier, so that calls
 * made through a listener interface are reported to a ProxyCallback and then forwarded to the
 * wrapped object. createProxy builds the proxy around a ProxyHandler. It first tries the thread's
 * context class loader and then the interface's own loader, and if both fail it hands back the raw
 * object. Each failure is logged through ErrorReporter2 with messages built by decryptString.
 * isProxy checks for such proxies, and ProxyHandler.invoke routes every call made on them. The
 * static counters in both classes are stepped modulo 128 without locking and are shared by all
 * threads.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioTrack;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public abstract class ProxyUtils {
    public static int index;
    public static int counter;
    public static byte[] byteTable;
    public static short[] shortTable;
    public static int seedA;
    public static int seedB;
    public static int seedC;

    static {
        counter = 1;
        byteTable = new byte[]{};
        seedA = -1347047969;
        seedB = 39;
        seedC = 1134067138;
    }

    public static Object createProxy(final Class appWebListenerClass, final Object obj, final ProxyCallback callback) {
        Object proxy;
        try {
            Class[] interfaces = new Class[]{appWebListenerClass, AppSupplier.class};
            // The context class loader goes first; it must be able to see both the listener
            // interface and AppSupplier, or newProxyInstance throws.
            proxy = Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), interfaces, new ProxyHandler(obj, callback));
        } catch (Throwable e) {
            long uptime = SystemClock.uptimeMillis();
            String tag = ProxyUtils.decryptString(
                    ((short) ((uptime < 0 ? -1 : (uptime == 0 ? 0 : 1)) - 1)),
                    (-1134067058 - View.combineMeasuredStates(0, 0)), (-40 - TextUtils.getCapsMode("", 0, 0)),
                    (1347047969 - View.MeasureSpec.getSize(0)),
                    ((byte) (((20 + android.os.Process.getThreadPriority(0)) >> 6)))
            ).intern();
            long threadTime = SystemClock.currentThreadTimeMillis();
            float pointLength = PointF.length(0, 0);
            ErrorReporter2.logError(tag, (ProxyUtils.decryptString(
                    (short) (1 - (threadTime < -1 ? -1 : (threadTime == -1 ? 0 : 1))),
                    (-1134067069 - TextUtils.getOffsetBefore("", 0)),
                    (-40 - TextUtils.indexOf("", "", 0, 0)),
                    (1347047979 - (ViewConfiguration.getPressedStateDuration() >> 16)),
                    ((byte) (pointLength > 0 ? 1 : (pointLength == 0 ? 0 : -1)))
            )).intern(), e, true);
            try {
                // The second attempt uses the loader that defined the listener interface.
                return Proxy.newProxyInstance(appWebListenerClass.getClassLoader(), new Class[]{appWebListenerClass, AppSupplier.class}, new ProxyHandler(obj, callback));
            } catch (Throwable e2) {
                float scrollFriction = ViewConfiguration.getScrollFriction();
                float maxVolume = AudioTrack.getMaxVolume();
                ErrorReporter2.logError(ProxyUtils.decryptString(
                        ((short) ((scrollFriction > 0 ? 1 : (scrollFriction == 0 ? 0 : -1)) - 1)),
                        ((ViewConfiguration.getLongPressTimeout() >> 16) - 1134067058), (-40 - (ViewConfiguration.getMinimumFlingVelocity() >> 16)),
                        (1347047970 - (maxVolume > 0 ? 1 : (maxVolume == 0 ? 0 : -1))),
                        ((byte) (Color.red(0)))
                ).intern(), (ProxyUtils.decryptString(
                        (short) (-1 - TextUtils.lastIndexOf("", '0', 0)),
                        (-1134067070 - TextUtils.lastIndexOf("", '0', 0, 0)),
                        (-41 - TextUtils.lastIndexOf("", '0', 0, 0)),
                        (1347048035 + TextUtils.getTrimmedLength("")),
                        ((byte) (-1 - TextUtils.lastIndexOf("", '0', 0, 0)))
                )).intern(), e2, true);
                // When both loaders fail the caller gets obj itself, so calls go straight to the
                // object and the callback never fires.
                return obj;
            }
        }
        int localCounter = ((ProxyUtils.counter + 41) % 128);
        ProxyUtils.index = localCounter;
        if ((localCounter % 2) != 0) {
            //noinspection ConstantConditions,divzero
            int i = 10 / 0;
        }
        return proxy;
    }

    @SuppressWarnings("all")
    public static String decryptString(short iv, int state, int length, int baseIndex, byte mask) {
        synchronized (DecodeState2.lock) {
            StringBuilder result = new StringBuilder();

            // The count is length plus seedB: with seedB at 39, a length of -39 gives 0 and an
            // empty string, while -40 gives -1, and the real length is then read from the table at
            // seedA + baseIndex.
            int seed = seedB;
            int count = length + seed;
            // A length of -1 means the real length is stored in the table
            int fromTable = count == -1 ? 1 : 0;

            if (fromTable != 0) {
                if (byteTable != null) {
                    // byteTable is checked first; shortTable is read only when byteTable is null,
                    // both here and in the loop.
                    count = (byte) (ProxyUtils.byteTable[seedA + baseIndex] + seed);
                } else {
                    count = (short) (ProxyUtils.shortTable[seedA + baseIndex] + seed);
                }
            }

            if (count > 0) {
                // The pointer starts at the far end of this string's slice, and the loop walks the
                // table backwards, one entry for each character after the first.
                DecodeState2.pointer = baseIndex + count - 2 + seedA + fromTable;
                DecodeState2.key = mask;
                // The first character comes straight from state + seedC and uses no table entry.
                result.append(DecodeState2.current = (char) (state + seedC));
                DecodeState2.previous = DecodeState2.current;
                DecodeState2.index = 1;

                while ((DecodeState2.index < count)) {
                    if (ProxyUtils.byteTable != null) {
                        byte delta = ProxyUtils.byteTable[DecodeState2.pointer--];
                        // Each later character is the previous one plus (delta + iv), cut to a
                        // byte, XOR key; for example, previous 'a' (97), delta 3, iv 0 and key 0
                        // give 100, 'd'.
                        DecodeState2.current = (char) (DecodeState2.previous + ((byte) (delta + iv) ^ DecodeState2.key));
                    } else {
                        short delta = ProxyUtils.shortTable[DecodeState2.pointer--];
                        DecodeState2.current = (char) (DecodeState2.previous + ((short) (delta + iv) ^ DecodeState2.key));
                    }

                    result.append(DecodeState2.current);
                    DecodeState2.previous = DecodeState2.current;
                    DecodeState2.index++;
                }
            }

            return result.toString();
        }
    }

    public static boolean isProxy(final Object obj) {
        // Null gives false. Only an object whose class is a dynamic proxy class and that also
        // implements AppSupplier reaches the inner result; every other object gives false.
        if (obj != null) {
            ProxyUtils.counter = ((ProxyUtils.index + 37) % 128);

            if (Proxy.isProxyClass(obj.getClass()) && (obj instanceof AppSupplier)) {
                int next = ProxyUtils.index + 9;
                ProxyUtils.counter = next % 128;
                return next % 2 != 0;
            }
        }

        return false;
    }

    /**
     * Gets the proxy, the method and the raw arguments of every call except the special method,
     * before that call is forwarded.
     */
    public interface ProxyCallback {
        void onInvoke(final Object proxy, final Method method, final Object[] objArr);
    }

    /**
     * Dispatches the calls made on a proxy from createProxy: it answers the special method itself,
     * notifies the callback, then forwards to target, which may be null.
     */
    public static final class ProxyHandler implements InvocationHandler {
        public static char[] chars;
        public static int stateCurrent;
        public static int stateNext;

        public ProxyCallback callback;
        public Object target;

        static {
            stateCurrent = 1;
            chars = new char[]{};
        }

        public ProxyHandler(Object obj, ProxyCallback proxyCallback) {
            this.target = obj;
            this.callback = proxyCallback;
        }

        // Replaces proxy arguments with their invocation handlers
        public static Object[] unwrapProxies(Object[] objArr) {
            ProxyHandler.stateNext = ((ProxyHandler.stateCurrent + 123) % 128);

            // A null array is returned unchanged.
            if (objArr != null) {
                try {
                    List arrayList = new ArrayList();
                    int length = objArr.length;
                    int i = 0;

                    while (i < length) {
                        ProxyHandler.stateNext = ((ProxyHandler.stateCurrent + 53) % 128);

                        Object obj = objArr[i];

                        // A null element makes getClass throw; the catch below logs the failure
                        // and the original array is returned instead.
                        if (Proxy.isProxyClass(obj.getClass())) {
                            int updateState = ((ProxyHandler.stateNext + 37) % 128);
                            ProxyHandler.stateCurrent = updateState;

                            if ((updateState % 2) == 0) {
                                arrayList.add(Proxy.getInvocationHandler(obj));
                                throw null;
                            }

                            // Each proxy argument is replaced by its invocation handler, so an
                            // Object method run on a handler compares it against a handler and not
                            // against a proxy.
                            arrayList.add(Proxy.getInvocationHandler(obj));
                        } else {
                            arrayList.add(obj);
                            ProxyHandler.stateCurrent = ((ProxyHandler.stateNext + 109) % 128);
                        }

                        i++;
                    }

                    return arrayList.toArray();
                } catch (Throwable e) {
                    ErrorReporter2.logError(ProxyHandler.decodeText("", new int[]{}, false).intern(), ProxyHandler.decodeText("", new int[]{}, true).intern(), e, true);
                }
            }

            return objArr;
        }

        public static boolean isSpecialMethod(final Method method) {
            ProxyHandler.stateNext = (((ProxyHandler.stateCurrent + 53) % 128));

            String name = method.getName();

            // The hash is compared first, so the text is decoded and equals runs only for names
            // that already match the hash.
            if (name.hashCode() == 1622498214 && name.equals(ProxyHandler.decodeText("", new int[]{}, false).intern())) {
                ProxyHandler.stateNext = ((ProxyHandler.stateCurrent + 63) % 128);
                return true;
            }

            ProxyHandler.stateNext = ((ProxyHandler.stateCurrent + 103) % 128);
            return false;
        }

        @SuppressWarnings("all")
        public static String decodeText(String text, int[] params, boolean reverse) {
            try {
                byte[] textBytes = text != null ? text.getBytes("") : null;

                synchronized (SharedState2.lock) {
                    char[] buffer;

                    // Extract parameters
                    int offset = params[0];
                    // params must hold at least four ints: the offset and length of the slice of
                    // chars, a subtraction key, and a rotation amount.
                    int length = params[1];
                    int key = params[2];
                    int flag = params[3];

                    char[] sourceChars = ProxyHandler.chars;
                    buffer = new char[length];
                    // offset + length must fall inside chars, or arraycopy throws and the catch
                    // below rethrows the exception to the caller.
                    System.arraycopy(sourceChars, offset, buffer, 0, length);

                    // First pass: modify chars based on text
                    if (textBytes != null) {
                        char[] firstPass = new char[length];
                        SharedState2.count = 0;
                        char previous = 0;

                        while (SharedState2.count < length) {
                            // First pass: each output character is the source character doubled,
                            // plus one where the matching text byte equals 1, minus the previous
                            // output character; text must supply at least length bytes.
                            if (textBytes[SharedState2.count] == 1) {
                                firstPass[SharedState2.count] = (char) (((buffer[SharedState2.count] << 1) + 1 - previous));
                            } else {
                                firstPass[SharedState2.count] = (char) ((buffer[SharedState2.count] << 1) - previous);
                            }

                            previous = firstPass[SharedState2.count];
                            SharedState2.count++;
                        }

                        buffer = firstPass;
                    }

                    // Second pass: rotate if flag > 0
                    if (flag > 0) {
                        char[] rotated = new char[length];
                        System.arraycopy(buffer, 0, rotated, 0, length);

                        // This is a left rotation by flag: with length 5 and flag 2, "abcde"
                        // becomes "cdeab". A flag larger than length makes split negative, and
                        // arraycopy then throws.
                        int split = length - flag;
                        System.arraycopy(rotated, 0, buffer, split, flag);
                        System.arraycopy(rotated, flag, buffer, 0, split);
                    }

                    // Third pass: reverse if requested
                    if (reverse) {
                        char[] reversed = new char[length];
                        SharedState2.count = 0;

                        while (SharedState2.count < length) {
                            // Output position i takes the character from the mirror position
                            // length - 1 - i.
                            reversed[SharedState2.count] = buffer[(length - SharedState2.count) - 1];
                            SharedState2.count++;
                        }

                        buffer = reversed;
                    }

                    // Fourth pass: apply key if > 0
                    if (key > 0) {
                        SharedState2.count = 0;
                        while (SharedState2.count < length) {
                            // The key is subtracted last, after the rotation and the reversal, so
                            // changing the order of the passes changes the result.
                            buffer[SharedState2.count] -= params[2];
                            SharedState2.count++;
                        }
                    }

                    return new String(buffer);
                }
            } catch (Throwable thrown) {
                // Encoding and array failures leave this method unchecked through rethrow.
                throw rethrow(thrown);
            }
        }

        public final Object getTarget() {
            int localState = ((ProxyHandler.stateCurrent + 5) % 128);
            ProxyHandler.stateNext = localState;
            Object obj = this.target;
            ProxyHandler.stateCurrent = ((localState + 111) % 128);
            return obj;
        }

        public final Object resolveSpecial(final Method method) {
            if (method != null) {
                String name = method.getName();

                // Only the special method name yields the wrapped target; any other name, or a
                // null method, gives null.
                if (name.hashCode() == 1622498214 && name.equals(ProxyHandler.decodeText("", new int[]{}, false).intern())) {
                    ProxyHandler.stateNext = ((ProxyHandler.stateCurrent + 81) % 128);

                    Object obj = getTarget();
                    int i = ((ProxyHandler.stateNext + 121) % 128);
                    ProxyHandler.stateCurrent = i;

                    if ((i % 2) == 0) {
                        throw null;
                    }

                    return obj;
                }
            }

            return null;
        }

        @Override
        public final Object invoke(Object obj, Method method, Object[] objArr) {
            try {
                ProxyHandler.stateCurrent = ((ProxyHandler.stateNext + 1) % 128);

                // The special method is answered from the handler alone, so the callback does not
                // see it and it is not forwarded.
                if (isSpecialMethod(method)) {
                    int updateState = ProxyHandler.stateCurrent + 53;
                    ProxyHandler.stateNext = updateState % 128;

                    try {
                        if (updateState % 2 != 0) {
                            resolveSpecial(method);
                            throw null;
                        }
                        return resolveSpecial(method);
                    } catch (Throwable t1) {
                        // A failure here is logged with the method name, and the proxy call then
                        // returns null.
                        ErrorReporter2.logError((ProxyHandler.decodeText("", new int[]{}, false)).intern(), (ProxyHandler.decodeText("", new int[]{}, false)).intern() + method.getName(), t1, true);
                        return null;
                    }
                }

                try {
                    // A failing callback is logged but does not stop the call from reaching the
                    // target.
                    this.callback.onInvoke(obj, method, objArr);
                } catch (Throwable t2) {
                    ErrorReporter2.logError((ProxyHandler.decodeText("", new int[]{}, false)).intern(), (ProxyHandler.decodeText("", new int[]{}, true)).intern() + ((this.target == null ? ProxyHandler.decodeText("", new int[]{}, true).intern() : this.target.toString()) + ProxyHandler.decodeText("", new int[]{}, true).intern()) + method.getName(), t2, true);
                }

                if (this.target != null) {
                    // Forwards with the original arguments; an exception from the target arrives
                    // wrapped in InvocationTargetException, and the outer catch rethrows it in
                    // that wrapper.
                    Object result = method.invoke(this.target, objArr);
                    int updateStateAgain = ((ProxyHandler.stateNext + 101) % 128);
                    ProxyHandler.stateCurrent = updateStateAgain;

                    if ((updateStateAgain % 2) != 0) {
                        return result;
                    }

                    //noinspection ConstantConditions,divzero
                    int crash = 55 / 0;
                    return result;
                }

                // Without a target, equals, hashCode and toString run on this handler, with proxy
                // arguments swapped for their handlers by unwrapProxies.
                if (Object.class.equals(method.getDeclaringClass())) {
                    return method.invoke(this, unwrapProxies(objArr));
                }

                // Any other method without a target returns null; the proxy machinery turns that
                // into a NullPointerException when the method returns a primitive.
                ProxyHandler.stateCurrent = ((ProxyHandler.stateNext + 97) % 128);
                return null;
            } catch (Throwable thrown) {
                throw rethrow(thrown);
            }
        }

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            // The unchecked cast lets checked throwables leave the caller without a throws clause,
            // and the RuntimeException return type lets callers write throw rethrow(x) so the
            // compiler sees that path end.
            throw (T) thrown;
        }
    }
}
