/*
 * Exposes session, device, clock, activity and SDK-core data to a bridge that calls in with
 * positional argument lists, and routes reflective queries and invocations to engine singletons.
 * Most methods read typed values with getArg(list, index, type), call one accessor, and return the
 * result as an Object, String or JSONObject. Many static methods also rewrite the shared counters
 * indexA and indexB modulo 128. decodeString works on CipherState's static fields under its lock.
 * The query members build a filter from a CommandBuilder, turn it into a callback and ask the
 * engine for matches. The invoke members pick target type, target, spec and context from the
 * list's size and element types before delegating to InvokeEngine.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.media.AudioTrack;
import android.view.View;
import com.ironsource.adqualitysdk.sdk.ISAdQualityAdType;
import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import java.util.ArrayList;
import java.util.Collection;
import org.json.JSONArray;

/**
 * The unqualified getArg and getListArg calls below resolve through the inherited ArgUtils.
 */
public final class BridgeFunctions extends ArgUtils {

    /**
     * XORed into every char decodeString produces; the char cast keeps only its low 16 bits.
     */
    public static long seedLong = -7291913389014216990L;

    /**
     * Also XORed into each char decodeString yields; it is public and mutable, so changing it
     * alters every later result.
     */
    public static int seedInt = 0;

    /**
     * Like seedInt, XORed into each char decodeString yields.
     */
    public static char seedChar = 0;

    /**
     * The static methods rewrite each counter as (the other counter + a constant) % 128, so with
     * non-negative values both stay within 0 to 127.
     */
    public static int indexA = 0;

    /**
     * Starts at 1; e.g. sendEvent's first call sets indexA to (1 + 65) % 128 = 66.
     */
    public static int indexB = 1;

    /**
     * Forwards a bridge event to the session and returns null. The event name is the String at
     * position 0; the JSONObject payload is also read from the list.
     */
    public static Object sendEvent(Session session, List<Object> list) {
        int i = indexB + 65;
        indexA = i % 128;
        String eventName;
        JSONObject payload;
        if (i % 2 != 0) {
            eventName = (String) getArg(list, 0, String.class);
            payload = (JSONObject) getArg(list, 0, JSONObject.class);
        } else {
            eventName = (String) getArg(list, 0, String.class);
            // With indexB at its starting 1, 1 + 65 = 66 is even, so this branch runs and reads
            // the payload from position 1.
            payload = (JSONObject) getArg(list, 1, JSONObject.class);
        }
        session.sendEvent(eventName, payload);
        return null;
    }


    /**
     * Maps the Integer at position 0 through the ad-type enum's fromInt and returns that
     * constant's name in lower case.
     */
    public static String adTypeName(List<Object> lst) {
        indexA = (indexB + 117) % 128;
        String name = ISAdQualityAdType.fromInt(((Integer) getArg(lst, 0, Integer.class)).intValue())
                .name().toLowerCase();
        indexA = (indexB + 77) % 128;
        return name;
    }

    /**
     * Returns the session's payload JSON.
     */
    public static JSONObject sessionPayload(Session session) {
        indexB = (indexA + 119) % 128;

        if ((indexA + 119) % 2 == 0) {
            session.getPayload();
            throw new NullPointerException();
        } else {
            return session.getPayload();
        }
    }

    /**
     * A new handler is created on each call; none is cached.
     */
    public static JsonBridgeHandler createBridgeHandler() {
        JsonBridgeHandler jsonBridgeHandler = new JsonBridgeHandler();
        indexB = ((indexA + 49) % 128);
        return jsonBridgeHandler;
    }

    /**
     * Returns the session's SessionState typed as Object, so the bridge receives it as an opaque
     * value.
     */
    public static Object sessionState(Session session) {
        indexB = (indexA + 115) % 128;

        SessionState state = session.getState();
        indexB = (indexA + 67) % 128;
        return state;
    }

    // Decodes an obfuscated string constant.
    private static String decodeString(char key, String seedB, String seedA, String input, int shift) {
        // A null argument leaves its array null, so the clone or length read below then throws
        // NullPointerException.
        char[] inputChars = input != null ? input.toCharArray() : null;
        char[] seedAChars = seedA != null ? seedA.toCharArray() : null;
        char[] seedBChars = seedB != null ? seedB.toCharArray() : null;
        // The loop keeps its position and scratch value in static CipherState fields; the lock
        // stops concurrent calls from overwriting each other's progress.
        synchronized (CipherState.lock) {
            // Both seed strings need at least four chars, because indices 0 to 3 of these working
            // copies are read and written.
            char[] keyA = seedAChars.clone();
            char[] keyB = seedBChars.clone();
            // The key char is XORed into keyA[0] and the shift is added to keyB[2]; char
            // arithmetic wraps modulo 65536.
            keyA[0] ^= key;
            keyB[2] = (char) (keyB[2] + shift);
            int len = inputChars.length;
            char[] out = new char[len];
            CipherState.position = 0;
            while (CipherState.position < len) {
                int nextIndex = (CipherState.position + 2) % 4;
                int lastIndex = (CipherState.position + 3) % 4;
                // Each step multiplies keyA[p % 4] by 32718, adds keyB[(p + 2) % 4] and keeps the
                // remainder modulo 65535. E.g. 2 and 5 give 2 × 32718 + 5 = 65441, below 65535, so
                // the value is 65441. The largest possible sum, 65535 × 32718 + 65535 =
                // 2,144,239,665, stays under the int limit.
                CipherState.scratch = (char) ((((keyA[(CipherState.position % 4)] * 32718) + keyB[nextIndex]) % 65535));
                // The quotient from keyA[(p + 3) % 4] is carried into keyB, so later steps depend
                // on earlier ones.
                keyB[lastIndex] = (char) ((((keyA[lastIndex] * 32718) + keyB[nextIndex]) / 65535));
                // keyA[(p + 3) % 4] takes the new value, which feeds the step that reaches that
                // index.
                keyA[lastIndex] = CipherState.scratch;
                // The XOR with seedLong widens the expression to long; the char cast then keeps
                // the low 16 bits.
                out[CipherState.position] = (char) (CipherState.scratch ^ inputChars[CipherState.position] ^ seedLong ^ seedInt ^ seedChar);
                CipherState.position++;
            }

            // The output has exactly as many chars as the input.
            return new String(out);
        }
    }

    /**
     * Returns the name of the session's current state.
     */
    public static String sessionName(Session session) {
        indexB = ((indexA + 71) % 128);
        if ((indexA + 71) % 2 == 0) {
            session.getState().getName();
            throw null;
        }
        SessionState state = session.getState();
        String name = state.getName();
        return name;
    }

    /**
     * Takes a fresh DeviceInfo2 from deviceInfo() and passes its count, total, timestamp and
     * details to JsonUtils.createStatsJson.
     */
    public static JSONObject deviceInfoJson() {
        indexA = ((indexB + 11) % 128);
        DeviceInfo2 deviceInfo = deviceInfo();
        JSONObject rootObject = JsonUtils.createStatsJson(deviceInfo.getCount(), deviceInfo.getTotal(), deviceInfo.getTimestamp(),
                deviceInfo.getDetails());

        indexA = ((indexB + 101) % 128);
        return rootObject;
    }

    /**
     * Reads only the timestamp, through the same deviceInfo() path.
     */
    public static long deviceTimestamp() {
        indexA = (indexB + 121) % 128;
        long timestamp = deviceInfo().getTimestamp();
        int i = indexA + 15;
        indexB = i % 128;
        if (i % 2 == 0) {
            int fault = 89 / 0;
        }
        return timestamp;
    }

    /**
     * Logs the String at position 0 as the message, with a tag produced by decodeString, and
     * returns null.
     */
    public static Object logMessage(List<Object> list) {
        indexA = (indexB + 125) % 128;
        float minVolume = AudioTrack.getMinVolume();
        Logger.log(decodeString((char) (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), "",
                "", "",
                View.MeasureSpec.getMode(0)).intern(), (String) getArg(list, 0, String.class));
        int i = indexA + 81;
        indexB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return null;
    }

    /**
     * Returns the id of the session's current state.
     */
    public static String sessionId(Session session) {
        int i = indexB + 87;
        indexA = i % 128;
        SessionState state = session.getState();
        if (i % 2 != 0) {
            state.getId();
            throw null;
        }
        return state.getId();
    }

    /**
     * Reads device info from the DeviceInfoProvider singleton; deviceInfoJson and deviceTimestamp
     * both go through here.
     */
    public static DeviceInfo2 deviceInfo() {
        int i = indexA + 59;
        indexB = i % 128;
        if (i % 2 == 0) {
            DeviceInfoProvider.getInstance().getDeviceInfo();
            throw null;
        }
        DeviceInfo2 info = DeviceInfoProvider.getInstance().getDeviceInfo();
        int next = indexA + 89;
        indexB = next % 128;
        if (next % 2 == 0) {
            throw null;
        }
        return info;
    }

    /**
     * Returns the configuration JSON held by the SDK core's settings.
     */
    public static JSONObject settingsConfiguration() {
        int i = indexB + 113;
        indexA = i % 128;
        if (i % 2 != 0) {
            SdkCore.getInstance().getSettings().getConfiguration();
            throw null;
        }
        return SdkCore.getInstance().getSettings().getConfiguration();
    }

    /**
     * Reports the SDK core's enabled flag; isSdkActive reads a separate active flag.
     */
    public static boolean isSdkEnabled() {
        int i = indexA + 59;
        indexB = i % 128;
        boolean enabled;
        if (i % 2 == 0) {
            enabled = SdkCore.getInstance().isEnabled();
            int fault = 74 / 0;
        } else {
            enabled = SdkCore.getInstance().isEnabled();
        }
        int next = indexA + 23;
        indexB = next % 128;
        if (next % 2 == 0) {
            int fault = 91 / 0;
        }
        return enabled;
    }

    /**
     * Returns the settings' version string; sdkVersion returns the SDK's own version instead.
     */
    public static String settingsVersion() {
        indexB = (indexA + 29) % 128;
        String version = SdkCore.getInstance().getSettings().getVersion();
        int i = indexA + 29;
        indexB = i % 128;
        if (i % 2 == 0) {
            int fault = 38 / 0;
        }
        return version;
    }

    /**
     * Returns the SDK core's rate as a double.
     */
    public static double sdkRate() {
        int i = indexB + 31;
        indexA = i % 128;
        if (i % 2 != 0) {
            SdkCore.getInstance().getRate();
            throw null;
        }
        double rate = SdkCore.getInstance().getRate();
        indexB = (indexA + 45) % 128;
        return rate;
    }

    public static boolean isSdkActive() {
        indexA = (indexB + 31) % 128;
        boolean active = SdkCore.getInstance().isActive();
        indexB = (indexA + 11) % 128;
        return active;
    }

    /**
     * Returns the defaults JSON held by the SDK core's settings, alongside the configuration JSON
     * that settingsConfiguration returns.
     */
    public static JSONObject settingsDefaults() {
        int i = indexA + 71;
        indexB = i % 128;
        if (i % 2 == 0) {
            SdkCore.getInstance().getSettings().getDefaults();
            throw null;
        }
        return SdkCore.getInstance().getSettings().getDefaults();
    }

    public static String sdkVersion() {
        indexA = (indexB + 11) % 128;
        String sdkVersion = IronSourceAdQuality.getSDKVersion();
        indexB = (indexA + 55) % 128;
        return sdkVersion;
    }

    /**
     * Returns the name of the session's source object.
     */
    public static String sourceName(Session session) {
        indexB = (indexA + 111) % 128;
        String name = session.getSource().getName();
        indexA = (indexB + 79) % 128;
        return name;
    }

    /**
     * A new revenue builder is made on each call.
     */
    public static RevenueJsonBuilder newRevenueBuilder() {
        RevenueJsonBuilder builder = new RevenueJsonBuilder();
        int i = indexA + 65;
        indexB = i % 128;
        if (i % 2 == 0) {
            int fault = 27 / 0;
        }
        return builder;
    }

    /**
     * A new report builder is made on each call.
     */
    public static ReportBuilder newReportBuilder() {
        ReportBuilder builder = new ReportBuilder();
        int i = indexA + 115;
        indexB = i % 128;
        if (i % 2 == 0) {
            throw null;
        }
        return builder;
    }

    /**
     * Returns the title of the session's current state.
     */
    public static String sessionTitle(Session session) {
        indexB = ((indexA + 89) % 128);
        String s = session.getState().getTitle();
        indexB = ((indexA + 51) % 128);
        return s;
    }

    /**
     * A new event builder is made on each call.
     */
    public static EventBuilder newEventBuilder() {
        EventBuilder builder = new EventBuilder();
        indexA = ((indexB + 91) % 128);
        return builder;
    }

    /**
     * Returns the label of the session's current state.
     */
    public static String sessionLabel(Session session) {
        indexA = (indexB + 29) % 128;

        if ((indexB + 29) % 2 != 0) {
            SessionState state = session.getState();
            state.getLabel();
            throw null;
        } else {
            SessionState state = session.getState();
            String label = state.getLabel();
            indexB = ((indexA + 21) % 128);
            return label;
        }
    }

    /**
     * Passes the SDK core's eCPM values through JsonUtils.copyJson and returns its result.
     */
    public static JSONObject buildJsonFromEcpm() {
        indexA = (indexB + 87) % 128;
        JSONObject copy = JsonUtils.copyJson(SdkCore.getInstance().getEcpmValues());
        indexA = (indexB + 105) % 128;
        return copy;
    }

    /**
     * Returns Clock.now() as a long.
     */
    public static long currentTime() {
        indexB = (indexA + 9) % 128;
        if (((indexA + 9) % 2) == 0) {
            Clock.now();
            throw null;
        } else {
            long time = Clock.now();
            indexA = (indexB + 121) % 128;
            return time;
        }
    }

    /**
     * Returns the session's Context typed as Object.
     */
    public static Object sessionContext(Session session) {
        indexA = (indexB + 19) % 128;

        if ((indexB + 19) % 2 != 0) {
            session.getContext();
            throw null;
        } else {
            Context context = session.getContext();
            int next = indexB + 1;
            indexA = next % 128;
            if (next % 2 != 0) {
                throw null;
            } else {
                return context;
            }
        }

    }

    /**
     * Despite its name, this reads the SDK core's settings object, looking up the String key at
     * position 0.
     */
    public static Object ecpmLookup(List<Object> list) {
        indexA = (indexB + 125) % 128;
        String str = (String) getArg(list, 0, String.class);
        return SdkCore.getInstance().getSettings().get(str);
    }

    /**
     * Returns the activity the ActivityTracker singleton reports as current.
     */
    public static Activity currentActivity() {
        indexB = (indexA + 39) % 128;
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        indexA = (indexB + 99) % 128;
        return activity;
    }


    /**
     * Sends a named event with a list of values to the configured event source. The list is read
     * from position 1. When SdkConfig has no event source, it returns null without dispatching.
     */
    public final Object dispatchEvent(List<Object> list) {
        int i = indexA + 101;
        indexB = i % 128;
        String str;
        List<Object> objectList;
        EventSource source;
        if (i % 2 == 0) {
            str = (String) getArg(list, 1, String.class);
            objectList = getListArg(list, 1);
            source = SdkConfig.getInstance().getEventSource();
            if (source == null) {
                return null;
            }
        } else {
            str = (String) getArg(list, 0, String.class);
            objectList = getListArg(list, 1);
            source = SdkConfig.getInstance().getEventSource();
            if (source == null) {
                return null;
            }
        }
        int next = indexB + 93;
        indexA = next % 128;
        if (next % 2 != 0) {
            source.dispatch(str, objectList);
            throw null;
        }
        source.dispatch(str, objectList);
        return null;
    }

    /**
     * If argument 0 is a MethodDescriptor, installs on the session a JsonProcessor that runs it
     * for each event id and JSON pair. Otherwise the session's processor is left unchanged. The
     * return value is null.
     */
    public final Object registerJsonProcessor(final Session session, List<Object> list, final ExecutionContext context) {
        final MethodDescriptor methodDescriptor = (MethodDescriptor) getArg(list, 0, MethodDescriptor.class);
        if (methodDescriptor != null) {
            session.setJsonProcessor(new JsonProcessor() {

                @Override
                public final JSONObject process(String eventId, JSONObject json) {
                    // The descriptor receives the event id and JSON as a two-element list, with
                    // the context and session captured at registration.
                    List<Object> innerList = Arrays.asList(new Object[]{eventId, json});
                    ResultValue result = methodDescriptor.invoke(context, session, innerList);
                    // The descriptor's value must be a JSONObject or null, or this cast throws
                    // ClassCastException.
                    JSONObject obj = (JSONObject) result.getValue();
                    return obj;
                }
            });
            indexA = (indexB + 75) % 128;
        }
        int i = indexA + 87;
        indexB = i % 128;

        if (i % 2 == 0) {
            throw null;
        }
        return null;
    }


    // Members from the first commit's BridgeFunctions.2.java


    public final Object decodeHint(ExecutionContext context, Session session, List args) {
        // Returns the target of the accessor findFirst finds, or null when findFirst returns null,
        // as it does without a CommandBuilder.
        FieldAccessor accessor = findFirst(context, session, args);
        if (accessor != null) {
            return accessor.getTarget();
        }
        else {
            return null;
        }
    }

    /**
     * Collects the target of each non-null accessor findAll returns, in the list's order.
     */
    public final List retrieveGroup(ExecutionContext context, Session session, List args) {
        List targets = new ArrayList();

        for (FieldAccessor accessor : (List<FieldAccessor>) findAll(context, session, args)) {
            if (accessor != null) {
                targets.add(accessor.getTarget());
            }
        }
        return targets;
    }

    /**
     * Expects the target object at position 0, a CommandBuilder at 1 and filter arguments from
     * position 2 on; without a builder it returns null. It builds a ResultFilterAlt, where findAll
     * builds a ResultFilter, and asks the engine for a single match.
     */
    public final FieldAccessor findFirst(ExecutionContext context, Session session, List args) {
        Object target = ArgUtils.getArg(args, 0, Object.class);
        CommandBuilder builder = (CommandBuilder) ArgUtils.getArg(args, 1, CommandBuilder.class);
        List rest = ArgUtils.subArgs(args, 2);

        if (builder != null) {
            // The filter carries the builder, context, session and remaining arguments; the
            // builder turns it into the callback handed to the engine.
            ResultFilterAlt filter = new ResultFilterAlt(builder, context, session, rest);
            Callback callback = builder.build(filter);
            return QueryEngine.getInstance().getEngine().findMatch(target, callback);
        }
        return null;
    }

    /**
     * Uses the same argument layout as findFirst, but builds a ResultFilter and asks the engine
     * for all matches.
     */
    public final List findAll(ExecutionContext context, Session session, List args) {
        Object target = ArgUtils.getArg(args, 0, Object.class);
        CommandBuilder builder = (CommandBuilder) ArgUtils.getArg(args, 1, CommandBuilder.class);
        List rest = ArgUtils.subArgs(args, 2);

        if (builder == null) {
            return null;
        }

        ResultFilter filter = new ResultFilter(builder, context, session, rest);
        Callback callback = builder.build(filter);
        return QueryEngine.getInstance().getEngine().findMatches(target, callback);
    }

    /**
     * Picks an inspection by argument types. A Class at 0 inspects that class by the name at 1.
     * Otherwise the object at 0 is inspected along a path when position 1 holds a List or
     * JSONArray, or by member name when it holds a String. E.g. [view, ["a", "b"]] becomes
     * inspectPath(view, ["a", "b"]).
     */
    public static String invokeMethod(List args) {
        if ((args.get(0) instanceof Class)) {
            Class target = (Class) ArgUtils.getArg(args, 0, Class.class);
            String methodName = (String) ArgUtils.getArg(args, 1, String.class);
            return QueryEngine.getInstance().getEngine().inspectClass(target, methodName);
        }

        Object target = ArgUtils.getArg(args, 0, Object.class);

        JSONArray paramTypes;
        if ((args.get(1) instanceof List)) {
            // A List is wrapped in a JSONArray, so both path forms reach inspectPath as a
            // JSONArray.
            paramTypes = new JSONArray((Collection) ArgUtils.getArg(args, 1, List.class));
            return QueryEngine.getInstance().getEngine().inspectPath(target, paramTypes);
        }

        if ((args.get(1) instanceof JSONArray)) {
            paramTypes = (JSONArray) ArgUtils.getArg(args, 1, JSONArray.class);
            return QueryEngine.getInstance().getEngine().inspectPath(target, paramTypes);
        }

        String methodName = (String) ArgUtils.getArg(args, 1, String.class);
        return QueryEngine.getInstance().getEngine().inspectMember(target, methodName);
    }

    /**
     * Reads its arguments by list size. Two elements are a Class or target, then a spec. Three are
     * a Class, spec and context; a Class, target and spec; or a target, spec and context. Four are
     * a Class, target, spec and context. Any other size passes all four as null. When only a
     * target is given, its runtime class becomes the target type.
     */
    public static Object invokeWithArgs(List args) {
        Class targetType;
        Object target;
        RequestSpec spec;
        Object context;
        int size = args.size();
        if (size != 2) {
            if (size != 3) {
                if (size != 4) {
                    spec = null;
                    context = null;
                    targetType = null;
                    target = null;
                } else {
                    targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                    target = ArgUtils.getArg(args, 1, Object.class);
                    spec = (RequestSpec) ArgUtils.getArg(args, 2, RequestSpec.class);
                    context = ArgUtils.getArg(args, 3, Object.class);
                }
            } else if ((args.get(0) instanceof Class)) {
                targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                if ((args.get(1) instanceof RequestSpec)) {
                    target = null;
                    spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                    context = ArgUtils.getArg(args, 2, Object.class);
                } else {
                    target = ArgUtils.getArg(args, 1, Object.class);
                    spec = (RequestSpec) ArgUtils.getArg(args, 2, RequestSpec.class);
                    context = null;
                }
            } else {
                target = ArgUtils.getArg(args, 0, Object.class);
                targetType = target.getClass();
                spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                context = ArgUtils.getArg(args, 2, Object.class);
            }

        } else {
            if ((args.get(0) instanceof Class)) {
                targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                target = null;
            } else {
                target = ArgUtils.getArg(args, 0, Object.class);
                // In the two-element form a null target leaves the target type null.
                if (target != null) {
                    targetType = target.getClass();
                } else {
                    targetType = null;
                }
            }
            context = null;
            spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);

        }

        QueryEngine.getInstance().getEngine();
        return InvokeEngine.invoke(targetType, target, spec, context);
    }

    /**
     * Follows invokeWithArgs's size and type rules without the context, and returns the List
     * produced by InvokeEngine.collect.
     */
    public static List invokeSimple(List args) {
        Class targetType;
        Object target;
        RequestSpec spec;
        int size = args.size();
        if (size != 2) {
            if (size != 3) {
                spec = null;
                targetType = null;
                target = null;
            } else {
                if ((args.get(0) instanceof Class)) {
                    targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                    if ((args.get(1) instanceof RequestSpec)) {
                        target = null;
                        spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                    } else {
                        target = ArgUtils.getArg(args, 1, Object.class);
                        spec = (RequestSpec) ArgUtils.getArg(args, 2, RequestSpec.class);
                    }
                } else {
                    target = ArgUtils.getArg(args, 0, Object.class);
                    targetType = target.getClass();
                    spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
                }
            }
        } else {
            if ((args.get(0) instanceof Class)) {
                targetType = (Class) ArgUtils.getArg(args, 0, Class.class);
                target = null;
            } else {
                target = ArgUtils.getArg(args, 0, Object.class);
                if (target != null) {
                    targetType = target.getClass();
                } else {
                    targetType = null;
                }
            }
            spec = (RequestSpec) ArgUtils.getArg(args, 1, RequestSpec.class);
        }
        QueryEngine.getInstance().getEngine();
        return InvokeEngine.collect(targetType, target, spec);
    }

    /**
     * Expects a target at position 0, a List of extra arguments at 1 and an Integer count at 2,
     * and passes all three to InvokeEngine.callWithCount.
     */
    public static String invokeWithCount(List args) {
        Object target = ArgUtils.getArg(args, 0, Object.class);
        List extraArgs = (List) ArgUtils.getArg(args, 1, List.class);
        int count = ((Integer) ArgUtils.getArg(args, 2, Integer.class)).intValue();
        QueryEngine.getInstance().getEngine();
        return InvokeEngine.callWithCount(target, extraArgs, count);
    }

    /**
     * Builds a new Dispatcher from the method-spec list at position 0 and the int flags at 1.
     */
    public static CommandBuilder.Dispatcher createHandler(List args) {
        List methodSpecs = (List) ArgUtils.getArg(args, 0, List.class);
        int flags = ((Integer) ArgUtils.getArg(args, 1, Integer.class)).intValue();

        return new CommandBuilder.Dispatcher(methodSpecs, flags);
    }
}
