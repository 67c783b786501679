package com.ironsource.adqualitysdk.sdk.bridge;

import com.ironsource.mediationsdk.IronSource;

import java.io.UnsupportedEncodingException;

public final class StringDecoder extends BaseInfo
{
    public static int stateSeed = 0;

    public static int stateIndex = 1;

    public static char[] charTable = new char[]{};

    // Decodes an obfuscated string constant from the character table.
    private static String decodeString(String ciphertext, int[]
            params, boolean decryptKey) {
        byte[] bytes;
        if (ciphertext == (null)) {
            bytes = null;
        } else {
            try {
                bytes = ciphertext.getBytes("");
            } catch (UnsupportedEncodingException e) { throw rethrow(e); }
        }
        synchronized (SharedState2.lock) {
            int c = params[0]; // start
            int len = params[1]; // length
            int keyr = params[2]; // key
            int rot = params[3]; // rotation

            char[] tmp = new char[len];
            System.arraycopy(charTable, c, tmp, 0, len);
            if (bytes != (null)) {
                char[] prev = new char[len];
                SharedState2.count = 0;
                char o = 0;
                while (SharedState2.count < len) {
                    if (bytes[SharedState2.count] == 1) {
                        prev[SharedState2.count] = (char) ((tmp[SharedState2.count] << 1) + 1 - o);
                    } else {
                        prev[SharedState2.count] = (char) ((tmp[SharedState2.count]
                                << 1) - o);
                    }
                    o = prev[SharedState2.count];
                    SharedState2.count++;
                }
                tmp = prev;
            }
            // rotate
            if (rot > 0) {
                char[] rotB = new char[len];
                System.arraycopy(tmp, 0, rotB, 0, len);
                System.arraycopy(rotB, 0, tmp, len - rot, rot);
                System.arraycopy(rotB, rot, tmp, 0, len - rot);
            }
            // reverse
            if (decryptKey) {
                char[] revK = new char[len];
                SharedState2.count = 0;
                while ((SharedState2.count < len)) {
                    revK[SharedState2.count] = tmp[len -
                            SharedState2.count - 1];
                    SharedState2.count++;
                }
                tmp = revK;
            }
            // subtract key
            if (keyr > 0) {
                SharedState2.count = 0;
                while (SharedState2.count < len) {
                    tmp[SharedState2.count] -= params[2];
                    SharedState2.count++;
                }
            }
            return new String(tmp);
        }
    }


    @Override
    public final String getName()
    {
        stateSeed = ((stateIndex + 7) % 128);
        String result = ((stateIndex + 7) % 2 != 0) ?
                decodeString("", new int[] { }, false).intern() :
                decodeString("", new int[] { }, true).intern();
        stateSeed = ((stateIndex + 107) % 128);
        return result;
    }

    @Override
    public final BaseAdapter2 createAdapter()
    {
        NamedAdapter adapter = new NamedAdapter(getName());
        int i = stateIndex + 73;
        stateSeed = i % 128;
        if (i % 2 != 0) {
            int fault = 22 / 0;
        }
        return adapter;
    }

    @Override
    public final String getKey()
    {
        stateSeed = (stateIndex + 125) % 128;

        String result = ((stateIndex + 125) % 2 != 0) ?
                decodeString("", new int[] { }, true).intern() :
                decodeString("", new int[] { }, false).intern();
        stateSeed = ((stateIndex + 39) % 128);
        return result;
    }

    @Override
    public final Class getTargetClass()
    {
        stateSeed = ((stateIndex + 63) % 128);

        if (((stateIndex + 63) % 2 != 0)) {
            throw null;
        }
        return IronSource.class;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T)t;
    }
}
