/*
 * CommandBuilder holds a request-config builder, a matcher chain, an argument list and a count,
 * which together describe one command; its static helpers each store a single field and hand the
 * stored value back. Dispatcher fills one CommandBuilder through named calls: handle picks a
 * branch by the method name's hash, confirms the name against a string decoded at run time, and
 * passes the first argument to either the config builder or the matcher builder, returning itself
 * so calls chain. A final named call runs build, which turns the collected matchers into a
 * MatcherChain, stores it and returns the CommandBuilder. Later, build(BuildContext) produces the
 * RequestConfig from the config builder, arguments and count. Unknown names are reported and
 * failures are logged, with null returned in both cases.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * Plain holder whose fields are public and are also set through the static helpers below; a
 * Dispatcher owns one instance while calls are collected.
 */
public class CommandBuilder {
    /**
     * Receives every option setter from Dispatcher.handle; it is null until a Dispatcher
     * constructor assigns it.
     */
    public RequestConfig.RequestConfigBuilder configBuilder;
    /**
     * Stays null until Dispatcher.build stores the chain made from the collected matchers.
     */
    public MatcherChain matcherChain;
    /**
     * Kept unchanged and passed to the config builder when the RequestConfig is built.
     */
    public List arguments;
    public int count;

    /**
     * Each static set helper assigns one field and returns the same value, so a caller can nest
     * the assignment inside another expression.
     */
    public static int setCountResult(CommandBuilder commandBuilder, int count) {
        commandBuilder.count = count;
        return count;
    }

    public static MatcherChain setStateResult(CommandBuilder commandBuilder, MatcherChain matcherChain) {
        commandBuilder.matcherChain = matcherChain;
        return matcherChain;
    }

    public static RequestConfig.RequestConfigBuilder setBuilderResult(CommandBuilder commandBuilder, RequestConfig.RequestConfigBuilder requestConfigBuilder) {
        commandBuilder.configBuilder = requestConfigBuilder;
        return requestConfigBuilder;
    }

    public static RequestConfig.RequestConfigBuilder getBuilderResult(CommandBuilder commandBuilder) {
        return commandBuilder.configBuilder;
    }

    public static List setArgumentsResult(CommandBuilder commandBuilder, List list) {
        commandBuilder.arguments = list;
        return list;
    }

    /**
     * Requires configBuilder to be set, as the Dispatcher constructor does; on a bare instance
     * this throws NullPointerException.
     */
    public final RequestConfig build(BuildContext context) {
        return configBuilder.build(context, arguments, count);
    }

    /**
     * Returns null if Dispatcher.build has not yet run for this instance.
     */
    public final MatcherChain getMatcherChain() {
        return matcherChain;
    }

    /**
     * Collects named calls into one CommandBuilder; the static fields below are shared by every
     * instance, and no lock guards them.
     */
    public static final class Dispatcher extends ArgUtils implements RequestHandler {
        /**
         * Subtracted from every character in decodeShift after the shift is added.
         */
        public static int shiftOffset = 53;
        /**
         * Rewritten from flowSeed during handle and build; no returned value depends on it.
         */
        public static int flowState;
        /**
         * Every write keeps this odd: it starts at 1, each flowState write adds an odd constant to
         * it, giving an even value, and build sets it to that value plus 37.
         */
        public static int flowSeed = 1;
        public static char[] xorTable = {};
        /**
         * Multiplied by the character index and XOR-ed into each character in decodeXor.
         */
        public static long xorKey = 4220046408692057635L;
        public CommandBuilder commandBuilder;
        public MatcherChain.Builder matcherBuilder;

        /**
         * Each Dispatcher starts with a new CommandBuilder and config builder, the given list and
         * count, and an empty matcher builder; commandBuilder is assigned inside the first call's
         * argument, before setBuilderResult runs.
         */
        public Dispatcher(List list, int i) {
            CommandBuilder.setBuilderResult(commandBuilder = new CommandBuilder(), new RequestConfig.RequestConfigBuilder());
            CommandBuilder.setArgumentsResult(commandBuilder, list);
            CommandBuilder.setCountResult(commandBuilder, i);
            this.matcherBuilder = new MatcherChain.Builder();
        }

        // Decodes a string by XOR-ing a slice of the key table with its index, the key and the seed char.
        private static String decodeXor(char seed, int start, int length) {
            // The loop index lives in a shared static field, so the lock keeps two threads from
            // advancing the same index while decoding.
            synchronized (XorCipherState.LOCK) {
                char[] chars = new char[length];
                XorCipherState.index = 0;
                while (true) {
                    int index = XorCipherState.index;
                    if (index >= length) {
                        return new String(chars);
                    }
                    // The long product is cast to int and then char, so only the low 16 bits
                    // remain; at index 0 the product is zero and the result is just the table
                    // entry XOR the seed.
                    chars[index] = (char) (int) (xorTable[start + index] ^ index * xorKey ^ seed);
                    index++;
                    XorCipherState.index = index;
                }
            }
        }

        // Decodes a string by shifting each char, optionally rotating and reversing the result.
        public static String decodeShift(int length, boolean reverse, int shift, String source, int rotation) {
            // A null source gives a null array, and with a positive length the first read then
            // throws NullPointerException; otherwise source needs at least length characters.
            char[] chars = source != null ? source.toCharArray() : null;
            synchronized (ShiftCipherState.LOCK) {
                char[] decoded = new char[length];
                ShiftCipherState.index = 0;
                while (true) {
                    int index = ShiftCipherState.index;
                    if (index >= length) {
                        break;
                    }
                    ShiftCipherState.current = chars[index];
                    // Each output char is source char plus shift minus shiftOffset, kept to 16
                    // bits by the char type; with shift 155 and offset 53, code 97 becomes 199.
                    decoded[ShiftCipherState.index] = (char) (ShiftCipherState.current + shift);
                    int position = ShiftCipherState.index;
                    decoded[position] -= shiftOffset;
                    ShiftCipherState.index = position + 1;
                }
                // Rotates left by rotation places, which must not exceed length or arraycopy
                // throws; for length 5 and rotation 2, "abcde" becomes "cdeab".
                if (rotation > 0) {
                    ShiftCipherState.rotation = rotation;
                    char[] copy = new char[length];
                    System.arraycopy(decoded, 0, copy, 0, length);
                    int head = ShiftCipherState.rotation;
                    // The first head characters of the copy go to the last head slots of the
                    // output.
                    System.arraycopy(copy, 0, decoded, length - head, head);
                    int tail = ShiftCipherState.rotation;
                    // The rest of the copy, from index tail on, fills the front of the output.
                    System.arraycopy(copy, tail, decoded, 0, length - tail);
                }
                // Reversal runs after any rotation, so with both set "abcde" ends as "baedc".
                if (reverse) {
                    char[] reversed = new char[length];
                    ShiftCipherState.index = 0;
                    while (true) {
                        int index = ShiftCipherState.index;
                        if (index >= length) {
                            break;
                        }
                        reversed[index] = decoded[length - index - 1];
                        index++;
                        ShiftCipherState.index = index;
                    }
                    decoded = reversed;
                }
                return new String(decoded);
            }
        }

        /**
         * The nested labels route control: break unsupported reports an unknown name, break
         * priorityCase sets the priority, break classCase adds a class matcher, a plain break
         * leaves the switch to add an interface matcher, and break handleError logs the exception.
         * Each case repeats the name check with equals, so a string that only shares the hash is
         * still treated as unknown.
         */
        @Override
        public final Object handle(Session session, String method, List args, ListEventCallback eventCallback, ExecutionContext context) {
            Exception error;
            handleError: {
                unsupported: {
                    classCase: {
                        priorityCase: {
                            try {
                                // Decoder arguments in every case are built from platform calls
                                // combined with constants; only the equals check decides whether
                                // the case applies.
                                switch (method.hashCode()) {
                                    case -1930334554:
                                        {
                                            long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                                            if (method.equals(decodeXor((char) (7241 - (zoomControlsTimeout < 0L ? -1
                                                    : zoomControlsTimeout == 0L ? 0 : 1)),
                                                    21 - (ViewConfiguration.getScrollBarFadeDuration() >> 16),
                                                    Color.alpha(0) + 15).intern())) {
                                                // Boolean options pass the first argument on as a
                                                // Boolean object, with no unboxing, so a null value
                                                // reaches the setter as is.
                                                CommandBuilder.getBuilderResult(commandBuilder).setSkippable((Boolean) ArgUtils.getArgument(args, 0, Boolean.class));
                                                return this;
                                            }
                                            break unsupported;
                                        }
                                    case -1826216039:
                                        // A match here uses a plain break, which leaves the switch
                                        // and continues after the try into the interface-matcher
                                        // step.
                                        if (method.equals(decodeShift(10 - (ViewConfiguration.getKeyRepeatDelay() >> 16), true,
                                                (ViewConfiguration.getEdgeSlop() >> 16) + 159,
                                                "",
                                                2 - View.combineMeasuredStates(0, 0)).intern())) {
                                            break;
                                        }
                                        break unsupported;
                                    case -994397843:
                                        if (method.equals(decodeShift((android.os.Process.myTid() >> 22) + 18, true,
                                                TextUtils.indexOf("", "", 0) + 154,
                                                "",
                                                11 - (ViewConfiguration.getWindowTouchSlop() >> 8)).intern())) {
                                            // Jumps past the interface step to the priority step
                                            // below.
                                            break priorityCase;
                                        }
                                        break unsupported;
                                    case -941967812:
                                        if (method.equals(decodeShift(17 - (byte) KeyEvent.getModifierMetaStateMask(), true,
                                                157 - (android.os.Process.getThreadPriority(0) + 20 >> 6),
                                                "",
                                                Color.argb(0, 0, 0, 0) + 11).intern())) {
                                            // Integer options unbox the first argument, so a null
                                            // value throws NullPointerException, which is caught
                                            // and logged and makes handle return null.
                                            CommandBuilder.getBuilderResult(commandBuilder).setWidth(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                                            return this;
                                        }
                                        break unsupported;
                                    case -770599694:
                                        if (method.equals(decodeShift(19 - (ViewConfiguration.getScrollBarSize() >> 8), false,
                                                (ViewConfiguration.getMaximumFlingVelocity() >> 16) + 152,
                                                "",
                                                4 - Color.blue(0)).intern())) {
                                            CommandBuilder.getBuilderResult(commandBuilder).setLevel(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                                            return this;
                                        }
                                        break unsupported;
                                    case -235079533:
                                        if (method.equals(decodeXor((char) (TextUtils.getTrimmedLength("") + 59556),
                                                TextUtils.getTrimmedLength("") + 120,
                                                17 - TextUtils.indexOf("", '0', 0, 0)).intern())) {
                                            CommandBuilder.getBuilderResult(commandBuilder).setEnabled((Boolean) ArgUtils.getArgument(args, 0, Boolean.class));
                                            return this;
                                        }
                                        break unsupported;
                                    case -213689933:
                                        {
                                            int length = TextUtils.lastIndexOf("", '0') + 24;
                                            int shift = 155 - (byte) KeyEvent.getModifierMetaStateMask();
                                            float maxVolume = AudioTrack.getMaxVolume();
                                            if (method.equals(decodeShift(length, true, shift,
                                                    "",
                                                    (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1) + 6).intern())) {
                                                CommandBuilder.getBuilderResult(commandBuilder).setStrict((Boolean) ArgUtils.getArgument(args, 0, Boolean.class));
                                                return this;
                                            }
                                            break unsupported;
                                        }
                                    case 46561673:
                                        {
                                            char seed = (char) ((ViewConfiguration.getScrollDefaultDelay() >> 16) + 34755);
                                            int start = (ViewConfiguration.getScrollDefaultDelay() >> 16) + 103;
                                            float complexToFloat = TypedValue.complexToFloat(0);
                                            if (method.equals(decodeXor(seed, start,
                                                    17 - (complexToFloat > 0.0F ? 1 : complexToFloat == 0.0F ? 0 : -1))
                                                    .intern())) {
                                                CommandBuilder.getBuilderResult(commandBuilder).setLimitEnabled((Boolean) ArgUtils.getArgument(args, 0, Boolean.class));
                                                return this;
                                            }
                                            break unsupported;
                                        }
                                    case 94094958:
                                        if (method.equals(decodeShift(ExpandableListView.getPackedPositionType(0L) + 5, false,
                                                158 - KeyEvent.getDeadChar(0, 0), "",
                                                5 - (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                                            // Ends the chain: returns the built CommandBuilder
                                            // instead of this Dispatcher.
                                            return build();
                                        }
                                        break unsupported;
                                    case 841006591:
                                        if (method.equals(decodeXor((char) (Gravity.getAbsoluteGravity(0, 0) + 51273),
                                                36 - (ViewConfiguration.getLongPressTimeout() >> 16),
                                                25 - (ViewConfiguration.getPressedStateDuration() >> 16)).intern())) {
                                            CommandBuilder.getBuilderResult(commandBuilder).setTimeout(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                                            return this;
                                        }
                                        break unsupported;
                                    case 902024524:
                                        if (method.equals(decodeShift((ViewConfiguration.getWindowTouchSlop() >> 8) + 10, false,
                                                155 - TextUtils.lastIndexOf("", '0', 0),
                                                "",
                                                (ViewConfiguration.getWindowTouchSlop() >> 8) + 2).intern())) {
                                            // Jumps to the class-matcher step after the priority
                                            // block.
                                            break classCase;
                                        }
                                        break unsupported;
                                    case 923334616:
                                        if (method.equals(decodeXor((char) (ViewConfiguration.getTouchSlop() >> 8),
                                                138 - (ViewConfiguration.getTapTimeout() >> 16),
                                                (byte) KeyEvent.getModifierMetaStateMask() + 18).intern())) {
                                            // The same descriptor object goes into the matcher
                                            // builder and into the config builder's extra result.
                                            MethodDescriptor descriptor = (MethodDescriptor) ArgUtils.getArgument(args, 0, MethodDescriptor.class);
                                            this.matcherBuilder.addMethod(descriptor);
                                            CommandBuilder.getBuilderResult(commandBuilder).setExtraResult(descriptor);
                                            return this;
                                        }
                                        break unsupported;
                                    case 1080975014:
                                        if (method.equals(decodeXor((char) (ViewConfiguration.getLongPressTimeout() >> 16),
                                                (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 61,
                                                22 - ExpandableListView.getPackedPositionGroup(0L)).intern())) {
                                            CommandBuilder.getBuilderResult(commandBuilder).setHidden((Boolean) ArgUtils.getArgument(args, 0, Boolean.class));
                                            return this;
                                        }
                                        break unsupported;
                                    case 1083215325:
                                        {
                                            int length = TextUtils.lastIndexOf("", '0', 0) + 17;
                                            int shift = 155 - KeyEvent.keyCodeFromString("");
                                            long globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
                                            if (method.equals(decodeShift(length, false, shift,
                                                    "",
                                                    14 - (globalActionKeyTimeout < 0L ? -1
                                                    : globalActionKeyTimeout == 0L ? 0 : 1)).intern())) {
                                                // Superclass matchers go to the matcher builder, not
                                                // the config builder, so they take effect only when
                                                // build creates the chain.
                                                this.matcherBuilder.addSuperclass((Class) ArgUtils.getArgument(args, 0, Class.class));
                                                return this;
                                            }
                                            break unsupported;
                                        }
                                    case 1202614773:
                                        {
                                            long packedPositionForChild = ExpandableListView.getPackedPositionForChild(0,
                                                    0);
                                            if (method.equals(decodeXor((char) (-1 - (packedPositionForChild < 0L ? -1
                                                    : packedPositionForChild == 0L ? 0 : 1)),
                                                    (byte) KeyEvent.getModifierMetaStateMask() + 1,
                                                    21 - Color.argb(0, 0, 0, 0)).intern())) {
                                                CommandBuilder.getBuilderResult(commandBuilder).setCacheEnabled((Boolean) ArgUtils.getArgument(args, 0, Boolean.class));
                                                return this;
                                            }
                                            break unsupported;
                                        }
                                    case 1689765750:
                                        {
                                            long packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0);
                                            if (method.equals(decodeShift((packedPositionForGroup < 0L ? -1
                                                    : packedPositionForGroup == 0L ? 0 : 1) + 28, false,
                                                    (ViewConfiguration.getEdgeSlop() >> 16) + 154,
                                                    "",
                                                    TextUtils.getCapsMode("", 0, 0) + 25).intern())) {
                                                CommandBuilder.getBuilderResult(commandBuilder).setDelay(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                                                return this;
                                            }
                                            break unsupported;
                                        }
                                    case 1766229249:
                                        if (method.equals(decodeShift(26 - View.getDefaultSize(0, 0), false,
                                                (ViewConfiguration.getFadingEdgeLength() >> 16) + 155,
                                                "",
                                                24 - (ViewConfiguration.getTouchSlop() >> 8)).intern())) {
                                            CommandBuilder.getBuilderResult(commandBuilder).setMaxCache(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                                            return this;
                                        }
                                        break unsupported;
                                    case 1833576080:
                                        if (method.equals(decodeXor((char) (31441 - AndroidCharacter.getMirror('0')),
                                                83 - Gravity.getAbsoluteGravity(0, 0), Color.green(0) + 20).intern())) {
                                            CommandBuilder.getBuilderResult(commandBuilder).setLimit(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                                            return this;
                                        }
                                        break unsupported;
                                    // Names whose hash matches no case are reported as unknown,
                                    // not logged as errors.
                                    default:
                                        break unsupported;
                                }
                            } catch (Exception e) {
                                error = e;
                                break handleError;
                            }
                            // Reached only from the plain break; the flowState write does not
                            // change what is returned.
                            flowState = (flowSeed + 91) % 128;
                            try {
                                this.matcherBuilder.addInterface((Class) ArgUtils.getArgument(args, 0, Class.class));
                                return this;
                            } catch (Exception e) {
                                error = e;
                                break handleError;
                            }
                        }
                        // With flowSeed odd, as every write keeps it, flowSeed + 89 is even, so
                        // the parity is 0 and the priority is set; starting from 1, the seed is
                        // 90.
                        int seed = flowSeed + 89;
                        flowState = seed % 128;
                        int parity = seed % 2;
                        try {
                            if (parity != 0) {
                                // An odd parity would send a priority call to the unknown-method
                                // report.
                                break unsupported;
                            }
                            CommandBuilder.getBuilderResult(commandBuilder).setPriority(((Integer) ArgUtils.getArgument(args, 0, Integer.class)).intValue());
                        } catch (Exception e) {
                            error = e;
                            break handleError;
                        }
                        // Runs only after the priority was set without an exception.
                        flowState = (flowSeed + 21) % 128;
                        return this;
                    }
                    flowState = (flowSeed + 97) % 128;
                    try {
                        // Class matchers, like interface and superclass ones, stay in the matcher
                        // builder until build.
                        this.matcherBuilder.addClass((Class) ArgUtils.getArgument(args, 0, Class.class));
                        return this;
                    } catch (Exception e) {
                        error = e;
                        break handleError;
                    }
                }
                // The report carries the session, the context, a decoded label and the method
                // name, and is filed under the session's name.
                try {
                    new UnknownMethodReport(session, context,
                            decodeShift((ViewConfiguration.getFadingEdgeLength() >> 16) + 22, true,
                            154 - TextUtils.indexOf("", '0'),
                            "",
                            (ViewConfiguration.getEdgeSlop() >> 16) + 19).intern(), method).report(session.getName());
                    // Null stops a fluent chain, so the caller can tell that the call had no
                    // effect.
                    return null;
                } catch (Exception e) {
                    error = e;
                }
            }
            // The message is a decoded prefix, the method name and a decoded suffix, logged with
            // the exception under the session's name.
            LogHelper.logError(session.getName(),
                    new StringBuilder()
                    .append(decodeShift(KeyEvent.keyCodeFromString("") + 60, true, Color.rgb(0, 0, 0) + 16777365,
                    "",
                    ExpandableListView.getPackedPositionType(0L) + 49).intern()).append(method)
                    .append(decodeShift(1 - View.MeasureSpec.makeMeasureSpec(0, 0), true,
                    (byte) KeyEvent.getModifierMetaStateMask() + 93, "",
                    1 - (ViewConfiguration.getScrollDefaultDelay() >> 16)).intern()).toString(), error);
            return null;
        }

        /**
         * Stores the chain in the same CommandBuilder this Dispatcher keeps using, so later handle
         * calls still change its config builder, and a second build replaces the stored chain.
         */
        public final CommandBuilder build() {
            int seed = flowSeed + 63;
            flowState = seed % 128;
            // With flowSeed odd the seed is even, so this branch is skipped; starting from 1 the
            // seed is 64.
            if (seed % 2 != 0) {
                CommandBuilder.setStateResult(this.commandBuilder, this.matcherBuilder.build());
                throw null;
            }
            CommandBuilder.setStateResult(this.commandBuilder, this.matcherBuilder.build());
            CommandBuilder commandBuilder = this.commandBuilder;
            // Sets flowSeed to the even flowState plus 37, keeping it odd; from flowState 64 it
            // becomes 101.
            flowSeed = (flowState + 37) % 128;
            return commandBuilder;
        }
    }
}
