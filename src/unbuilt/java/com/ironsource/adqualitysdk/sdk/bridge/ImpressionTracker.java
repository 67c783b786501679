/*
 * Tracks impressions on ad views by giving each source an AdRenderer and reporting results through
 * the BaseTracker callbacks. TrackerConfig, installed through setConfig, decides whether renderers
 * are kept per source in a weak map (async) or in one shared field, and whether tracking waits for
 * views. trackImpression is the entry point: it creates or resets the renderer and then does one
 * of three things. It reports at once, keeps retrying on layout changes until collectViews finds
 * views, or binds the matched WebViews and reports on the current or main thread. bindViews,
 * sendSnapshot and resolveValue read the renderer that trackImpression stored, so trackImpression
 * must run first for the same source.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class ImpressionTracker extends BaseTracker {
    
    /**
     * Optional provider of candidate views. When it is null, trackImpression treats the resolved
     * list as empty, so no view can pass the filter.
     */
    public ViewSource viewSource;
    /**
     * Renderers keyed by source object, used only when config.async is set. The weak keys let an
     * entry drop once its source is no longer referenced elsewhere.
     */
    public Map rendererByView = new WeakHashMap();
    /**
     * The single shared renderer, used when config.async is false.
     */
    public AdRenderer renderer;
    /**
     * The default config has every flag false, name and views null and an empty extras list until
     * setConfig replaces it.
     */
    public TrackerConfig config = new TrackerConfig();

    public ImpressionTracker(ViewSource source) {
        this.viewSource = source;
    }

    public void trackWithName(Object view, String name) {
        trackImpression(new JSONObject(), view, name);
    }

    /**
     * Sends an empty payload with the renderer's current WebView through onStateChanged. The
     * renderer is looked up the same way as in trackImpression and must already exist, otherwise
     * the call fails with a NullPointerException.
     */
    public void sendSnapshot(final Object source) {
        onStateChanged(new JSONObject(), (config.async ? (AdRenderer) rendererByView.get(source) : renderer).getWebView(), source);
    }

    /**
     * Forwards straight to BaseTracker.onResponseReceived. The reason argument must be a WebView
     * or null, or the cast throws ClassCastException.
     */
    @Override
    public final void onCallbackSuccess(final JSONObject data, final Object reason, final Object view) {
        super.onResponseReceived(data, (WebView) reason, view);
    }

    /**
     * Attaches every listed view to the renderer for this source. With cacheResults, the
     * renderer's last URL becomes the hex hash code of the first view, so a hash code of 255 gives
     * "ff". That first element must be a WebView, and an empty list throws
     * IndexOutOfBoundsException.
     */
    public final void bindViews(Object view, List views) {
        (config.async ? (AdRenderer) rendererByView.get(view) : renderer).attachAll(views);
        if (config.cacheResults) {
            (config.async ? (AdRenderer) rendererByView.get(view) : renderer).setLastUrl(Integer.toHexString(((WebView) views.get(0)).hashCode()));
        }
    }

    public final void trackImpression(final JSONObject json, final Object source, final String value) {
        // Click tracking is passed on only when the flag is set and the config has a non-empty
        // name.
        boolean trackClicks = config.trackClicks && !TextUtils.isEmpty(config.name);
        AdRenderer state;
        if (config.async) {
            state = (AdRenderer) rendererByView.get(source);
        } else {
            state = renderer;
        }
        // On the first call for a source, or the first call at all in shared mode, a renderer is
        // built and stored where later lookups expect it. It receives its JS callback only then,
        // and later calls reuse it.
        if (state == null) {
            state = createRenderer();
            if (config.async) {
                rendererByView.put(source, state);
            } else {
                this.renderer = state;
            }
            state.setJsCallback(createState());
        }
        // The renderer is released and re-initialised on every call, so it always carries the
        // current config. The passed value becomes its last URL, which bindViews may later
        // overwrite when cacheResults is on.
        state.release();
        state.init(config.name, config.views, trackClicks, config.scrollable, config.overlay);
        state.setLastUrl(value);
        // Without delayed, the impression is reported immediately with no WebView, and no views
        // are collected.
        if (!config.delayed) {
            super.onCallbackSuccess(json, null, source);
            return;
        }
        // The views the subclass collects for the source are intersected through ViewFilter with
        // the views the ViewSource resolves. Only views found by both are bound later.
        final ArrayList targets = new ArrayList();
        collectViews(source, targets);
        final List resolved = viewSource != null ? viewSource.resolveViews(source) : new ArrayList();
        final List filtered = ViewFilter.filterViews(targets, resolved);
        // When nothing matched yet, or keepSync asks to keep watching, a layout listener on the
        // source's view retries collection on every layout pass.
        if (filtered.isEmpty() || config.keepSync) {
            final Object obj = source;
            View target = findView(source);
            if (target != null) {
                // On each layout the listener collects views again. Once any appear, it binds them
                // and reports through onEventReported with the first view. Without keepSync it
                // removes itself after that first success, so later layouts do not report again.
                target.addOnLayoutChangeListener(
                 new View.OnLayoutChangeListener() {
                  // Opaque-predicate counters: parityEven stays even and parityOdd stays odd, so the guarded branches never run.
                  public static int parityEven;
                  public static int parityOdd = 1;
                  public static char[] charTable = {};

                  // Builds a string from a slice of charTable. It copies keys[1] chars starting at
                  // index keys[0], and when data is given it combines each char with the previous
                  // output using data's bytes. It then rotates left by keys[3], reverses the chars
                  // when name is true, and subtracts keys[2] from each one.
                  public static String decodeString(String data, int[] keys, boolean name) {
                   byte[] bytes = data != null ? data.getBytes(StandardCharsets.ISO_8859_1) : null;
                   String result;
                   synchronized (BatchFactory.lock) {
                    int offset = keys[0];
                    int count = keys[1];
                    int shift = keys[2];
                    int rotation = keys[3];
                    // The loop index lives in the shared static BatchFactory.count, which is why
                    // the whole body runs while holding BatchFactory.lock.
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
                      // Each output char is twice the table char, plus one when the data byte is
                      // 1, minus the previous output char. For example, table char 5, byte 1 and
                      // previous 3 give 10 + 1 - 3 = 8.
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
                    // Rotates left by rotation places: with count 5 and rotation 2, "abcde"
                    // becomes "cdeab".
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
                      dest[x] -= keys[2];
                      BatchFactory.count = x + 1;
                     }
                    }
                    result = new String(dest);
                   }
                   return result;
                  }

                  @Override
                  public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                   try {
                    List views = new ArrayList();
                    collectViews(obj, views);
                    if (!views.isEmpty()) {
                     int step = parityEven + 91;
                     parityOdd = step % 128;
                     if (step % 2 == 0) {
                      findView(obj);
                      throw null;
                     }
                     View view = findView(obj);
                     if (view != null) {
                      int next = parityOdd + 87;
                      parityEven = next % 128;
                      if (next % 2 != 0) {
                       throw null;
                      }
                      if (!config.keepSync) {
                       view.removeOnLayoutChangeListener(this);
                      }
                     }
                     bindViews(obj, views);
                     onEventReported(new JSONObject(), views.get(0), obj);
                    }
                   } catch (Throwable err) {
                    // Any failure inside the layout callback is logged and swallowed, so it never
                    // propagates into the view's layout dispatch.
                    ErrorLogger.logError(decodeString("", new int[]{}, false).intern(),
                      decodeString(null, new int[]{}, true).intern(),
                      err,
                      false
                      );
                    return;
                   }
                   parityEven = (parityOdd + 21) % 128;
                  }
                 }
              
              );
            }
            // With no matched views, the impression is still reported now without a WebView. The
            // listener above may report again once views show up.
            if (filtered.isEmpty()) {
                super.onCallbackSuccess(json, null, source);
                return;
            }
        }
        // Binding and reporting run synchronously unless hidden is set; in that case both are
        // posted to the main handler. Either way the first filtered element must be a WebView for
        // the cast.
        if (!config.hidden) {
            bindViews(source, filtered);
            super.onCallbackSuccess(json, (WebView) filtered.get(0), source);
            return;
        }
        MainHandler.getHandler().post(
         
          new Runnable() {
            public final void run() {
             ImpressionTracker.this.bindViews(source, filtered);
             ImpressionTracker.super.onCallbackSuccess(json, (WebView) filtered.get(0), source);
            }
           
          }
        );
    }

    /**
     * Supplies the JS callback handed to a renderer, called once each time a new renderer is
     * created.
     */
    public abstract JobResultJsonBase createState();

    /**
     * Fills list with the views found for the source. Callers treat an empty list as meaning the
     * views are not ready yet.
     */
    public abstract void collectViews(Object view, List list);

    /**
     * Returns the view to watch for layout changes, or null to skip watching.
     */
    public abstract View findView(Object view);

    /**
     * Called only when no renderer exists yet for the source under the current mode.
     */
    public abstract AdRenderer createRenderer();

    public final void setViewSource(ViewSource source) {
        viewSource = source;
    }

    @Override
    public final String resolveValue(Object view) {
        // Delegates to the source's renderer, which must already exist.
        return (config.async ? (AdRenderer) rendererByView.get(view) : renderer).resolveValue(view);
    }

    /**
     * Changing async after renderers exist switches lookups between the map and the shared field,
     * so renderers stored under the other mode are no longer found.
     */
    public final void setConfig(TrackerConfig cfg) {
        config = cfg;
    }


    /**
     * Fluent set of tracker options: each setter returns this so calls can be chained. As a
     * non-static inner class, it can only be created with an enclosing ImpressionTracker.
     */
    public class TrackerConfig {
        public String name;
        public List extras;
        public List views;
        public boolean trackClicks;
        public boolean cacheResults;
        public boolean async;
        public boolean scrollable;
        public boolean overlay;
        public boolean hidden;
        public boolean delayed;
        public boolean keepSync;

        public TrackerConfig() {
            extras = new ArrayList();
        }

        public final TrackerConfig setName(String name) {
            this.name = name;
            return this;
        }

        public final TrackerConfig setExtras(List excluded) {
            // A null argument keeps the current list, so this setter never leaves extras null.
            if (excluded != null) {
                this.extras = excluded;
            }
            return this;
        }

        public final TrackerConfig setTrackClicks(boolean value) {
            this.trackClicks = value;
            return this;
        }

        public final TrackerConfig setCacheResults(boolean cache) {
            this.cacheResults = cache;
            return this;
        }

        public final TrackerConfig setViews(List views) {
            this.views = views;
            return this;
        }

        public final TrackerConfig setAsync(boolean useEventLoop) {
            this.async = useEventLoop;
            return this;
        }

        public final TrackerConfig setScrollable(boolean value) {
            this.scrollable = value;
            return this;
        }

        public final TrackerConfig setOverlay(boolean overlay) {
            this.overlay = overlay;
            return this;
        }

        public final TrackerConfig setHidden(boolean visible) {
            this.hidden = visible;
            return this;
        }

        public final TrackerConfig setDelayed(boolean delay) {
            this.delayed = delay;
            return this;
        }

        public final TrackerConfig setKeepSync(boolean insertFirst) {
            this.keepSync = insertFirst;
            return this;
        }
    }
}
