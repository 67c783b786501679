/*
 * Watches layout changes of attached views and, for each change, queues a ScanTask that fills
 * pendingViews and hands a copy to trackViews, either at once or through a DeferredScanTask.
 * trackView filters each view with shouldTrack, then either reports it straight to
 * onCallbackSuccess or finds WebView instances inside it, gives each a WebViewActivityResolver and
 * wires the resolver's callbacks back to this tracker. The three maps hold their keys weakly, so a
 * view reachable only through them can drop out. TrackingConfig holds the options parsed from
 * JSON; the constructor applies them before initListeners registers the attach listener, and
 * stopTracking undoes that registration.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class WebViewTracker extends BaseTracker { //NOSONAR

	/**
	 * Table and key read by decodeString; each output char mixes a table entry with its index
	 * times charKey and a seed.
	 */
	public static char[] encodedChars = {};
	public static long charKey = 1602204366149716491L;

	/**
	 * Maps each WebView that trackView set up to the resolver created for it.
	 */
	public final Map trackerByView = new WeakHashMap(); //NOSONAR
	/**
	 * A non-null entry marks a view as handled: later trackView calls skip such a WebView or, in
	 * scanWebViews mode, report it again only when trackAll is set.
	 */
	public final Map attachedViews = new WeakHashMap(); //NOSONAR
	/**
	 * Views that currently carry layoutChangeListener, kept in step by the attach listener so that
	 * stopTracking can detach it from each.
	 */
	public final Map layoutListenerByView = new WeakHashMap(); //NOSONAR
	/**
	 * When null, shouldTrack accepts every view without checking allowedActivities.
	 */
	public ViewPredicate viewFilter;
	public TrackingConfig config;
	/**
	 * Resolved from the config's className on the first layout change, then reused as the type
	 * ScanTask searches for.
	 */
	public Class webViewClass; //NOSONAR
	public ViewAttachListener viewAttachListener;
	/**
	 * One shared instance is added to every attached view, so removing it by reference works for
	 * all of them.
	 */
	public View.OnLayoutChangeListener layoutChangeListener;
	/**
	 * Scratch list shared by all ScanTasks of this tracker: each scan clears it, fills it and
	 * copies it before processing.
	 */
	public final List pendingViews = new ArrayList(); //NOSONAR

	/**
	 * Creates a new instance with the specified configuration and view filter.
	 */
	public WebViewTracker(JSONObject configJson, ViewPredicate filter) {
		// The default config is replaced by applyConfig before initListeners registers the attach
		// listener, so layout callbacks that follow read the parsed options.
		this.config = new TrackingConfig();
		applyConfig(configJson, filter);
		initListeners();
	}

	/**
	 * Collects the views of the given type below the specified parent view
	 * (or in the activity's window) into the result list.
	 */
	public static void scanView(Activity activity, View parentView, Class webViewClass,
						 boolean scanChildren, List excludedClasses, List ignoredViews, List result) {
		// A non-null parent limits the search to its subtree and passes true as the third flag;
		// with no parent the whole window of the activity is searched.
		if (parentView != null) {
			ViewUtils.collectViews(parentView, webViewClass, true, scanChildren, excludedClasses, ignoredViews, result);
		} else {
			ViewUtils.collectViewsInWindow(activity, webViewClass, scanChildren, excludedClasses, ignoredViews, result);
		}
	}

	/**
	 * Scans the view hierarchy of the given view or activity window.
	 */
	public static void scanViewHierarchy(Activity activity, View parentView, Class webViewClass,
								  boolean scanChildren, List excludedClasses, List ignoredViews, List result) {
		scanView(activity, parentView, webViewClass, scanChildren, excludedClasses, ignoredViews, result);
	}

	/**
	 * Processes pending views and starts tracking them.
	 */
	public static void processPendingViews(WebViewTracker tracker, List pendingViews) {
		// Static entry point through which ScanTask and DeferredScanTask reach trackViews.
		tracker.trackViews(pendingViews);
	}

	/**
	 * Static accessors through which ScanTask reads this tracker's state.
	 */
	public static Class getWebViewClass(WebViewTracker tracker) {
		return tracker.webViewClass;
	}

	public static View.OnLayoutChangeListener getLayoutChangeListener(WebViewTracker tracker) {
		return tracker.layoutChangeListener;
	}

	public static Map getLayoutListenerByView(WebViewTracker tracker) {
		return tracker.layoutListenerByView;
	}

	public static TrackingConfig getConfig(WebViewTracker tracker) {
		return tracker.config;
	}

	public static List getPendingViews(WebViewTracker tracker) {
		return tracker.pendingViews;
	}

	// Decodes an entry of the encoded character table
	public static String decodeString(char seed, int offset, int length) {
		// The lock is held for the whole loop because the loop index is a shared static field; two
		// threads decoding at once would otherwise move each other's position.
		synchronized (XorCipher.lock) {
			char[] chars = new char[length];
			XorCipher.index = 0;
			while (XorCipher.index < length) {
				// Char i is the table entry at offset + i XORed with i times charKey and with the
				// seed, cut to 16 bits; at i = 0 the key term is zero, so the first char is the
				// entry XORed with the seed.
				chars[XorCipher.index] = (char) (encodedChars[offset + XorCipher.index] ^ XorCipher.index * charKey ^ seed);
				XorCipher.index++;
			}
			return new String(chars);
		}
	}

	/**
	 * Builds the layout listener and the attach listener, then registers the attach listener,
	 * whose attach and detach callbacks keep layoutListenerByView matching the views that carry
	 * layoutChangeListener.
	 */
	private void initListeners() {
		layoutChangeListener = new View.OnLayoutChangeListener() {
			public static long listenerKey = 2870287396655799270L;

			// Decodes a string encrypted with this listener's key
			public static String decodeKeyed(String encoded, int offset) {
				char[] chars = encoded != null ? encoded.toCharArray() : null;
				// The first four chars of the prepared buffer serve only as keys: each char from
				// index 4 on is XORed with the buffer char at i % 4 and with (i − 4) times
				// listenerKey, and only that tail is returned.
				synchronized (KeyedCipher.lock) {
					char[] result = KeyedCipher.prepare(listenerKey, chars, offset);
					KeyedCipher.index = 4;
					while (KeyedCipher.index < result.length) {
						KeyedCipher.step = KeyedCipher.index - 4;
						result[KeyedCipher.index] = (char) (result[KeyedCipher.index] ^ result[KeyedCipher.index % 4] ^ KeyedCipher.step * listenerKey);
						KeyedCipher.index++;
					}
					return new String(result, 4, result.length - 4);
				}
			}

			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
									   int oldLeft, int oldTop, int oldRight, int oldBottom) {
				// Any Throwable is reported through ErrorLogger instead of being thrown, so a
				// failure here does not propagate into the view's layout pass.
				try {
					handleLayoutChange(v);
				} catch (Throwable t) {
					ErrorLogger.report(decodeKeyed("", Color.argb(0, 0, 0, 0)).intern(),
							decodeKeyed("", Color.alpha(0)).intern(), t, false);
				}
			}
		};

		viewAttachListener = new ViewAttachListener() {
			@Override
			public void onViewAttached(View view) {
				// The listener is added before the view is recorded, so every recorded view
				// already carries it.
				view.addOnLayoutChangeListener(layoutChangeListener);
				layoutListenerByView.put(view, layoutChangeListener);
			}

			@Override
			public void onViewDetached(View view) {
				view.removeOnLayoutChangeListener(layoutChangeListener);
				layoutListenerByView.remove(view);
			}
		};

		// From here on, views passed to the attach listener receive the layout listener;
		// stopTracking undoes this.
		ViewVisibilityTracker.getInstance().addListener(viewAttachListener);
	}

	/**
	 * Replaces the whole config with one parsed from the JSON; a null filter turns off the checks
	 * in shouldTrack.
	 */
	public final void applyConfig(JSONObject configJson, ViewPredicate filter) {
		this.config = new TrackingConfig(configJson);
		this.viewFilter = filter;
	}

	/**
	 * Each element is cast to View and tracked with the config current at the time of the call.
	 */
	public final void trackViews(List views) {
		for (int i = 0; i < views.size(); i++) {
			trackView((View) views.get(i), config);
		}
	}

	/**
	 * With no filter every view passes; otherwise the view's package must match allowedActivities
	 * and then the filter must accept it, so the filter is not asked about views the package check
	 * rejects.
	 */
	public final boolean shouldTrack(View view) {
		if (viewFilter == null) return true;
		return matchesPackagePrefix(view, TrackingConfig.getAllowedActivities(config)) && viewFilter.accepts(view);
	}

	public final void trackView(View view, TrackingConfig config) {
		// Skip views that don't match
		if (!shouldTrack(view)) return;

		// In scanWebViews mode the view itself is reported with an empty result and no activity,
		// without searching for WebViews: the first time it is also recorded in attachedViews, and
		// later calls report it again only when trackAll is set.
		if (TrackingConfig.isScanWebViews(config)) {
			WebViewTracker webViewTracker = (WebViewTracker) attachedViews.get(view);
			if (webViewTracker == null) { //NOSONAR
				attachedViews.put(view, this);
				onCallbackSuccess(new JSONObject(), view, null);
			} else if (TrackingConfig.isTrackAll(config)) {
				onCallbackSuccess(new JSONObject(), view, null);
			}
			return;
		}

		// Otherwise WebView instances are collected below the view, with false as the third flag
		// where scanView passes true, and the view itself is added when it is a WebView.
		List targets = new ArrayList();
		Class type = WebView.class;
		ViewUtils.collectViews(
				view, type, false,
				TrackingConfig.isScanChildren(config),
				TrackingConfig.getExcludedClasses(config),
				TrackingConfig.getIgnoredViews(config),
				targets);

		if (view instanceof WebView) {
			targets.add((WebView) view);
		}

		for (WebView webView : (List<WebView>) targets) {
			// Already tracked
			if (attachedViews.get(webView) != null) continue;

			// Not the target package
			String viewClassName = webView.getClass().getName();
			// An empty packagePrefix, which optString gives for a missing key, lets every class
			// name pass this check.
			if (!viewClassName.startsWith(TrackingConfig.getPackagePrefix(config))) continue;

			WebViewActivityResolver resolver = new WebViewActivityResolver();
			// The resolver is registered before it is set up, so it is in trackerByView even if a
			// later step throws.
			trackerByView.put(webView, resolver);

			String tag = TrackingConfig.getTrackingTag(config);
			List excludedPackageList = null;
			// The excluded list is built only for a non-empty string; null or empty leaves it null
			// for init.
			if (!TextUtils.isEmpty(TrackingConfig.getExcludedPackages(config))) {
				excludedPackageList = Arrays.asList(TrackingConfig.getExcludedPackages(config).split(
						decodeString((char) (KeyEvent.getDeadChar(0, 0) + 4045),
								View.combineMeasuredStates(0, 0) + 37,
								-(byte) KeyEvent.getModifierMetaStateMask()).intern()));
			}

			resolver.init(
					tag,
					excludedPackageList,
					TrackingConfig.isScanDeeply(config),
					TrackingConfig.isNestedEnabled(config),
					TrackingConfig.isReportOnce(config));

			TrackerListener callback = createTrackerListener();
			resolver.setListener(callback);
			resolver.attachWebView(webView);
			// The tag is the hex hash code of the WebView, so a hash code of 255 gives "ff".
			resolver.setTag(Integer.toHexString(webView.hashCode()));

			// Marked only after setup is done, so later trackView calls skip this WebView.
			attachedViews.put(webView, this);
		}
	}

	/**
	 * Returns an adapter whose callbacks each cast the webView argument to WebView and the
	 * activity argument to Activity and forward to this tracker's method of the same name; the
	 * extra data and failure arguments pass through uncast.
	 */
	public final TrackerListener createTrackerListener() {
		return new JsBridge.JsCallback() {

			@Override
			public void onCallbackSuccess(JSONObject result, Object webView, Object activity) {
				WebViewTracker.this.onCallbackSuccess(result, (WebView) webView, (Activity) activity);
			}

			@Override
			public void onCallbackFailure(JSONObject result, Object webView, Object failureInfo, Object activity) {
				WebViewTracker.this.onCallbackFailure(result, (WebView) webView, failureInfo, (Activity) activity);
			}

			@Override
			public void onEventReported(JSONObject result, Object webView, Object activity) {
				WebViewTracker.this.onEventReported(result, (WebView) webView, (Activity) activity);
			}

			@Override
			public void onRequestSent(JSONObject result, Object webView, Object activity) {
				WebViewTracker.this.onRequestSent(result, (WebView) webView, (Activity) activity);
			}

			@Override
			public void onResponseReceived(JSONObject result, Object webView, Object activity) {
				WebViewTracker.this.onResponseReceived(result, (WebView) webView, (Activity) activity);
			}

			@Override
			public void onStateChanged(JSONObject result, Object webView, Object data, Object activity) {
				WebViewTracker.this.onStateChanged(result, (WebView) webView, data, (Activity) activity);
			}

			@Override
			public void onResultDelivered(JSONObject result, Object webView, Object activity) {
				WebViewTracker.this.onResultDelivered(result, (WebView) webView, (Activity) activity);
			}

			@Override
			public void onPayloadReady(JSONObject payload, Object webView, Object data, Object activity) {
				WebViewTracker.this.onPayloadReady(payload, (WebView) webView, data, (Activity) activity);
			}
		};
	}

	/**
	 * Runs on each layout change of a watched view: resolves webViewClass once, requires a current
	 * activity, skips views hosted by a listed activity class, then queues a ScanTask.
	 */
	public final void handleLayoutChange(View view) {
		try {
			// If the class cannot be loaded, or className is null, the exception reaches the catch
			// below, which ends all tracking.
			if (webViewClass == null) {
				webViewClass = Class.forName(TrackingConfig.getClassName(config));
			}
			Activity activity = ActivityTracker.getInstance().getCurrentActivity();
			// With no current activity nothing is queued for this change.
			if (activity == null) return;

			// Views hosted by one of the listed activities are not scanned
			if (!TrackingConfig.getTrackedPackages(config).isEmpty()) {
				Activity viewActivity = ViewUtils.findActivity(view);
				if (viewActivity != null && TrackingConfig.getTrackedPackages(config).contains(viewActivity.getClass().getName())) {
					return;
				}
			}
			TaskExecutor.execute(new ScanTask(this, activity, view));
		} catch (Throwable t) {
			// Logs the class name and the exception message, then stops tracking, so the next
			// layout change does not try to load the class again.
			SdkLogger.log(decodeString((char) (40517 - (ViewConfiguration.getMaximumFlingVelocity() >> 16)), Color.blue(0),
							14 - (ViewConfiguration.getJumpTapTimeout() >> 16)).intern(),
					new StringBuilder()
							.append(decodeString((char) ((byte) KeyEvent.getModifierMetaStateMask() + 1),
									(ViewConfiguration.getScrollBarFadeDuration() >> 16) + 14, Drawable.resolveOpacity(0, 0) + 20).intern())
							.append(TrackingConfig.getClassName(config))
							.append(decodeString((char) (31517 - MotionEvent.axisFromString("")), View.MeasureSpec.getMode(0) + 34,
									3 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern())
							.append(t.getLocalizedMessage())
							.toString());
			stopTracking();
		}
	}

	/**
	 * Clears the delegate and unregisters the attach listener so no new views receive the layout
	 * listener, then detaches it from every view still recorded. The key set is copied and the map
	 * cleared before the loop, which then works from that snapshot.
	 */
	public final void stopTracking() {
		setDelegate(null);
		ViewVisibilityTracker.getInstance().removeListener(viewAttachListener);

		Set attachedListeners = new HashSet(layoutListenerByView.keySet());
		layoutListenerByView.clear();

		for (Iterator iterator = attachedListeners.iterator(); iterator.hasNext();) {
			((View) iterator.next()).removeOnLayoutChangeListener(layoutChangeListener);
		}
	}

	@Override
	public final String resolveValue(Object owner) {
		// Always null for this tracker.
		return null;
	}

	/**
	 * A null or empty list allows every view. Otherwise each entry is cut to at most three
	 * segments and the view's package name must start with at least one non-empty result.
	 */
	public static boolean matchesPackagePrefix(View view, List packages) {
		boolean allowed = packages == null || packages.isEmpty();
		if (allowed) return true;

		String packageName = view.getClass().getPackage().getName();
		for (String item : (List<String>) packages) {
			String trimmedName = limitToThreeSegments(item);
			if (!TextUtils.isEmpty(trimmedName) && packageName.startsWith(trimmedName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * The name is split on a decoded separator, which split treats as a regular expression; with
	 * more than three parts only the first three are joined again, so parts a, b, c and d give a,
	 * b and c joined. Three or fewer parts return the name unchanged, and null or empty input
	 * returns null, which matchesPackagePrefix skips.
	 */
	public static String limitToThreeSegments(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			List parts = Arrays.asList(packageName.split(decodeString((char) (ViewConfiguration.getDoubleTapTimeout() >> 16),
					TextUtils.indexOf("", '0') + 39, (ViewConfiguration.getTouchSlop() >> 8) + 3).intern()));
			if (parts.size() > 3) {
				long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				return TextUtils.join(decodeString((char) ((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1)
						+ 51692), 41 - ExpandableListView.getPackedPositionGroup(0L), (KeyEvent.getMaxKeyCode() >> 16) + 1)
						.intern(), parts.subList(0, 3));
			}
			return packageName;
		}
		return null;
	}

	/**
	 * Options for one tracker. The no-argument constructor leaves the strings null, the lists
	 * empty and the flags false; the JSON constructor fills them from a configuration object.
	 */
	public static final class TrackingConfig {
		/**
		 * Subtracted from every char by decodeShifted after it adds delta.
		 */
		public static int shiftOffset = 67;
		/**
		 * Key mixed into each output char by the config's decodeKeyed.
		 */
		public static long configKey = -6187910030764481974L;

		public String className;
		public String packagePrefix;
		public String trackingTag;
		public String excludedPackages;
		/**
		 * The lists start empty and their setters ignore null, so no setter leaves one of them
		 * null.
		 */
		public List excludedClasses = new ArrayList();
		public List trackedPackages = new ArrayList();
		public List ignoredViews = new ArrayList();
		public List allowedActivities = new ArrayList();
		public boolean scanWebViews;
		public boolean trackAll;
		public boolean scanChildren;
		public boolean scanDeeply;
		public boolean reportOnce;
		public boolean nestedEnabled;
		public boolean layoutHook;

		public TrackingConfig() {

		}

		/**
		 * Options are read under decoded keys with optString, optBoolean and optJSONArray, so a
		 * missing string gives an empty string and a missing boolean false, except scanDeeply and
		 * layoutHook, which default to true. List options pass through ArgUtils.toList, and a null
		 * result keeps the empty default.
		 */
		public TrackingConfig(JSONObject json) {
			long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
			long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
			setClassName(json.optString(decodeShifted((zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 14, false,
					(ViewConfiguration.getMaximumFlingVelocity() >> 16) + 166,
					"",
					(packedPositionForGroup < 0L ? -1 : packedPositionForGroup == 0L ? 0 : 1) + 7).intern()));
			setPackagePrefix(json.optString(decodeKeyed("",
					TextUtils.indexOf("", '0') + 1).intern()));
			setTrackingTag(json.optString(decodeKeyed("",
					ViewConfiguration.getScrollBarSize() >> 8).intern()));
			long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
			setNestedEnabled(json.optBoolean(decodeShifted((globalActionKeyTimeout < 0L ? -1 : globalActionKeyTimeout == 0L ? 0 : 1) + 15, true,
					169 - View.resolveSizeAndState(0, 0, 0),
					"",
					14 - KeyEvent.keyCodeFromString("")).intern()));
			json.optBoolean(decodeKeyed("",
					48 - AndroidCharacter.getMirror('0')).intern());
			long elapsedRealtime = SystemClock.elapsedRealtime();
			setExcludedPackages(json.optString(decodeShifted(9 - TextUtils.getCapsMode("", 0, 0), false,
					Gravity.getAbsoluteGravity(0, 0) + 173, "",
					(elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1) + 6).intern()));
			long currentThreadTimeMillis = SystemClock.currentThreadTimeMillis();
			setScanWebViews(json.optBoolean(decodeKeyed("",
					1 - (currentThreadTimeMillis < -1L ? -1 : currentThreadTimeMillis == -1L ? 0 : 1)).intern()));
			setTrackAll(json.optBoolean(decodeShifted(Color.alpha(0) + 18, false, 168 - Color.blue(0),
					"",
					11 - View.resolveSizeAndState(0, 0, 0)).intern()));
			setScanChildren(json.optBoolean(decodeShifted((ViewConfiguration.getEdgeSlop() >> 16) + 9, false, View.getDefaultSize(0, 0) + 176,
					"", View.combineMeasuredStates(0, 0) + 6).intern()));
			setScanDeeply(json.optBoolean(decodeShifted(13 - View.MeasureSpec.getSize(0), false,
					173 - (ViewConfiguration.getTapTimeout() >> 16),
					"", Color.blue(0) + 8).intern(), true));
			setReportOnce(json.optBoolean(decodeKeyed("",
					ViewConfiguration.getDoubleTapTimeout() >> 16).intern()));
			float scrollFriction = ViewConfiguration.getScrollFriction();
			setLayoutHook(json.optBoolean(decodeKeyed("",
					(scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1).intern(), true));
			long elapsedRealtimeAgain = SystemClock.elapsedRealtime();
			setExcludedClasses(ArgUtils.toList(json.optJSONArray(decodeShifted(7 - ExpandableListView.getPackedPositionType(0L), false,
					TextUtils.getCapsMode("", 0, 0) + 171, "",
					(elapsedRealtimeAgain < 0L ? -1 : elapsedRealtimeAgain == 0L ? 0 : 1) + 1).intern())));
			setTrackedPackages(ArgUtils.toList(json.optJSONArray(decodeShifted(18 - (ViewConfiguration.getTapTimeout() >> 16), true,
					Color.blue(0) + 171,
					"",
					View.resolveSize(0, 0) + 3).intern())));
			setIgnoredViews(ArgUtils.toList(json.optJSONArray(decodeShifted((android.os.Process.myTid() >> 22) + 13, true,
					172 - Color.alpha(0),
					"", 12 - KeyEvent.getDeadChar(0, 0)).intern())));
			setAllowedActivities(ArgUtils.toList(json.optJSONArray(decodeKeyed("",
					-1 - ImageFormat.getBitsPerPixel(0)).intern())));
		}

		// Decodes a string by shifting, rotating and optionally reversing its characters
		public static String decodeShifted(int length, boolean reverse, int delta, String encoded, int rotation) {
			char[] chars = encoded != null ? encoded.toCharArray() : null;
			synchronized (ShiftCipher.lock) {
				char[] result = new char[length];
				ShiftCipher.index = 0;
				while (ShiftCipher.index < length) {
					ShiftCipher.current = chars[ShiftCipher.index];
					result[ShiftCipher.index] = (char) (ShiftCipher.current + delta);
					result[ShiftCipher.index] -= shiftOffset;
					ShiftCipher.index++;
				}
				if (rotation > 0) {
					ShiftCipher.shift = rotation;
					char[] copy = new char[length];
					System.arraycopy(result, 0, copy, 0, length);
					// The first shift chars of the copy move to the end, and the rest fill the
					// front in the next line.
					System.arraycopy(copy, 0, result, length - ShiftCipher.shift, ShiftCipher.shift);
					System.arraycopy(copy, ShiftCipher.shift, result, 0, length - ShiftCipher.shift);
				}
				if (reverse) {
					char[] reversed = new char[length];
					ShiftCipher.index = 0;
					while (ShiftCipher.index < length) {
						reversed[ShiftCipher.index] = result[length - ShiftCipher.index - 1];
						ShiftCipher.index++;
					}
					result = reversed;
				}
				return new String(result);
			}
		}

		// Decodes a string encrypted with the configuration key
		public static String decodeKeyed(String encoded, int offset) {
			char[] chars = encoded != null ? encoded.toCharArray() : null;
			synchronized (KeyedCipher.lock) {
				char[] result = KeyedCipher.prepare(configKey, chars, offset);
				KeyedCipher.index = 4;
				while (KeyedCipher.index < result.length) {
					KeyedCipher.step = KeyedCipher.index - 4;
					result[KeyedCipher.index] = (char) (result[KeyedCipher.index] ^ result[KeyedCipher.index % 4] ^ KeyedCipher.step * configKey);
					KeyedCipher.index++;
				}
				return new String(result, 4, result.length - 4);
			}
		}

		/**
		 * Static getters through which the tracker and the scan tasks read the options.
		 */
		public static String getClassName(TrackingConfig config) {
			return config.className;
		}

		public static List getExcludedClasses(TrackingConfig config) {
			return config.excludedClasses;
		}

		public static List getAllowedActivities(TrackingConfig config) {
			return config.allowedActivities;
		}

		public static boolean isScanDeeply(TrackingConfig config) {
			return config.scanDeeply;
		}

		public static String getExcludedPackages(TrackingConfig config) {
			return config.excludedPackages;
		}

		public static boolean isNestedEnabled(TrackingConfig config) {
			return config.nestedEnabled;
		}

		public static boolean isReportOnce(TrackingConfig config) {
			return config.reportOnce;
		}

		public static boolean isTrackAll(TrackingConfig config) {
			return config.trackAll;
		}

		public static boolean isScanWebViews(TrackingConfig config) {
			return config.scanWebViews;
		}

		public static boolean isLayoutHook(TrackingConfig config) {
			return config.layoutHook;
		}

		public static String getPackagePrefix(TrackingConfig config) {
			return config.packagePrefix;
		}

		public static String getTrackingTag(TrackingConfig config) {
			return config.trackingTag;
		}

		public static List getTrackedPackages(TrackingConfig config) {
			return config.trackedPackages;
		}

		public static List getIgnoredViews(TrackingConfig config) {
			return config.ignoredViews;
		}

		public static boolean isScanChildren(TrackingConfig config) {
			return config.scanChildren;
		}

		/**
		 * Chainable setters; the scalar ones store any value, including null for strings.
		 */
		public final TrackingConfig setClassName(String className) {
			this.className = className;
			return this;
		}

		public final TrackingConfig setPackagePrefix(String packagePrefix) {
			this.packagePrefix = packagePrefix;
			return this;
		}

		public final TrackingConfig setTrackingTag(String trackingTag) {
			this.trackingTag = trackingTag;
			return this;
		}

		public final TrackingConfig setNestedEnabled(boolean nestedEnabled) {
			this.nestedEnabled = nestedEnabled;
			return this;
		}

		public final TrackingConfig setExcludedPackages(String excludedPackages) {
			this.excludedPackages = excludedPackages;
			return this;
		}

		public final TrackingConfig setScanWebViews(boolean scanWebViews) {
			this.scanWebViews = scanWebViews;
			return this;
		}

		public final TrackingConfig setTrackAll(boolean trackAll) {
			this.trackAll = trackAll;
			return this;
		}

		public final TrackingConfig setScanChildren(boolean scanChildren) {
			this.scanChildren = scanChildren;
			return this;
		}

		public final TrackingConfig setScanDeeply(boolean scanDeeply) {
			this.scanDeeply = scanDeeply;
			return this;
		}

		public final TrackingConfig setReportOnce(boolean reportOnce) {
			this.reportOnce = reportOnce;
			return this;
		}

		public final TrackingConfig setLayoutHook(boolean layoutHook) {
			this.layoutHook = layoutHook;
			return this;
		}

		/**
		 * Null keeps the current list, so a missing array leaves the empty default.
		 */
		public final TrackingConfig setExcludedClasses(List excludedClasses) {
			if (excludedClasses != null) {
				this.excludedClasses = excludedClasses;
			}
			return this;
		}

		public final TrackingConfig setTrackedPackages(List trackedPackages) {
			if (trackedPackages != null) {
				this.trackedPackages = trackedPackages;
			}
			return this;
		}

		public final TrackingConfig setIgnoredViews(List ignoredViews) {
			if (ignoredViews != null) {
				this.ignoredViews = ignoredViews;
			}
			return this;
		}

		public final TrackingConfig setAllowedActivities(List allowedActivities) {
			if (allowedActivities != null) {
				this.allowedActivities = allowedActivities;
			}
			return this;
		}
	}


}
