/*
 * Installs SDK wrappers around a WebView's clients so that a supplied client sees its callbacks
 * alongside the existing one. The WebView and the installed wrapper are held only through weak
 * references, so getView and getListener return null once either is collected. setWebClient reads
 * the current client through WebViewAccessor, wraps it with the supplied client, installs the
 * wrapper and records success in attached, which isAttached reports. Failures while reading or
 * installing a client are logged rather than thrown.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class WebViewHooks {

    // Opaque-predicate counters: parityEven stays even and parityOdd stays odd, so the guarded branches never run.
    public static int parityEven;
    public static int parityOdd = 1;
    public static char[] charTable = {};
    public WeakReference listenerRef;
    public WeakReference viewRef;
    public boolean attached;

    public static void trackListener(ClientWrappers.ViewListener listener) {
        new WeakReference(listener);
        parityEven = (parityOdd + 73) % 128;
    }

    /**
     * Only a weak reference is kept, so the caller must hold the WebView elsewhere for the hooks
     * to keep working.
     */
    public WebViewHooks(WebView web) {
        viewRef = new WeakReference(web);
    }

    /**
     * Does nothing once the WebView has been collected. An exception while reading the current
     * chrome client through WebViewAccessor is logged, and the method returns.
     */
    public final void setChromeClient(WebChromeClient client) {
        WebView web = getView();
        if (web != null) {
            try {
                WebChromeClient cli = WebViewAccessor.getWebChromeClient(web);
                if (cli != null) {
                    parityEven = (parityOdd + 93) % 128;
                    if (cli == null) {
                        ChromeClientWrapper wrapper = new ChromeClientWrapper(cli, client);
                        ClientWrappers.ViewListener counts = wrapper;
                        trackListener(counts);
                        web.setWebChromeClient(wrapper);
                    }
                }
            } catch (Exception err) {
                ErrorLogger.logError(decodeString("", new int[]{}, false).intern(),
                        decodeString("", new int[]{}, true).intern(),
                        err,
                        false
                        );
                return;
            }
            parityEven = (parityOdd + 113) % 128;
        }
    }

    /**
     * attached becomes true only after setWebViewClient succeeds; any exception, or a collected
     * WebView, leaves it false. The listener reference is stored before installation, so after a
     * failure getListener can still return the wrapper while isAttached is false.
     */
    public final void setWebClient(WebViewClient client) {
        parityOdd = (parityEven + 117) % 128;
        WebView web = getView();
        if (web != null) {
            try {
                WebViewClient source = WebViewAccessor.getWebViewClient(web);
                WebClientWrapper wrapper = new WebClientWrapper(source, client);
                ClientWrappers.ViewListener wrap = wrapper;
                setListener(wrap);
                web.setWebViewClient(wrapper);
                attached = true;
            } catch (Exception err) {
                ErrorLogger.logError(decodeString("", new int[]{}, false).intern(),
                        decodeString(null, new int[]{}, true).intern(),
                        err,
                        false
                        );
                attached = false;
                return;
            }
            int step = parityOdd + 1;
            parityEven = step % 128;
            if (step % 2 != 0) {
                int unused = 47 / 0;
            }
        } else {
            attached = false;
        }
    }

    /**
     * Returns the stored wrapper, or null when none was set or it has been collected.
     */
    public final ClientWrappers.ViewListener getListener() {
        Reference ref = listenerRef;
        if (ref != null) {
            int step = parityEven + 89;
            parityOdd = step % 128;
            if (step % 2 == 0) {
                ClientWrappers.ViewListener listener = (ClientWrappers.ViewListener) ref.get();
                int unused = 98 / 0;
                return listener;
            }
            return (ClientWrappers.ViewListener) ref.get();
        }
        int step = parityEven + 103;
        parityOdd = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * Replaces any earlier reference. Because it is weak, the wrapper stays reachable only while
     * something else, such as the WebView it was installed on, holds it.
     */
    public final void setListener(ClientWrappers.ViewListener listener) {
        this.listenerRef = new WeakReference(listener);
        int step = parityEven + 99;
        parityOdd = step % 128;
        if (step % 2 == 0) {
            int unused = 73 / 0;
        }
    }

    public final boolean isAttached() {
        boolean result = this.attached;
        int step = parityEven + 15;
        parityOdd = step % 128;
        if (step % 2 == 0) {
            throw null;
        }
        return result;
    }

    public final WebView getView() {
        int step = parityOdd + 59;
        parityEven = step % 128;
        if (step % 2 != 0) {
            WebView web = (WebView) viewRef.get();
            throw null;
        }
        return (WebView) viewRef.get();
    }

    /**
     * Same char-table transform as the layout listener's helper: slice, optional pairwise combine
     * with data's bytes, left rotation, optional reversal, then subtraction. Checked exceptions
     * from the body, including the charset lookup, are rethrown unchecked through sneakyThrow.
     */
    public static String decodeString(String data, int[] keys, boolean name) {
        try {
            byte[] bytes = data != null ? data.getBytes("") : null;
            String result;
            synchronized (BatchFactory.lock) {
                int offset = keys[0];
                int count = keys[1];
                int shift = keys[2];
                int rotation = keys[3];
                char[] dest = new char[count];
                System.arraycopy(charTable, offset, dest, 0, count);
                if (bytes != null) {
                    char[] tmp = new char[count];
                    BatchFactory.count = 0;
                    char c = 0;
                    while (true) {
                        int x = BatchFactory.count;
                        if (x >= count) {
                            break;
                        }
                        if (bytes[x] == 1) {
                            tmp[x] = (char) ((dest[x] << 1) + 1 - c);
                        } else {
                            tmp[x] = (char) ((dest[x] << 1) - c);
                        }
                        c = tmp[x];
                        BatchFactory.count = x + 1;
                    }
                    dest = tmp;
                }
                if (rotation > 0) {
                    char[] tmp = new char[count];
                    System.arraycopy(dest, 0, tmp, 0, count);
                    System.arraycopy(tmp, 0, dest, count - rotation, rotation);
                    System.arraycopy(tmp, rotation, dest, 0, count - rotation);
                }
                if (name) {
                    char[] tmp = new char[count];
                    BatchFactory.count = 0;
                    while (true) {
                        int x = BatchFactory.count;
                        if (x >= count) {
                            break;
                        }
                        tmp[x] = dest[count - x - 1];
                        BatchFactory.count = x + 1;
                    }
                    dest = tmp;
                }
                if (shift > 0) {
                    BatchFactory.count = 0;
                    while (true) {
                        int x = BatchFactory.count;
                        if (x >= count) {
                            break;
                        }
                        // Each char is lowered by the same amount, keys[2], so a shift of 3 turns
                        // 'd' into 'a'.
                        dest[x] -= keys[2];
                        BatchFactory.count = x + 1;
                    }
                }
                result = new String(dest);
            }
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original Throwable propagates unchanged. The
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }
}
