/*
 * An if/then/else node of an expression tree. evaluate computes the condition and resolves the
 * then branch when it is true. Otherwise it resolves the else branch if there is one, and if not
 * it yields a false ResultValue. equals and hashCode both work over the same three fields,
 * condition, then and else, and tolerate nulls in each. toString interleaves decoded keywords with
 * the condition and the branches. The static decodeToken helper shares its lock and its counters
 * with LogCallback.decodeText. Most methods also rewrite the static lastState/flag pair, which is
 * shared by every instance.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;
import android.media.AudioTrack;
import android.text.AndroidCharacter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class ConditionalExpression extends EncodedAppender {
    /**
     * evaluate dereferences condition without a null check. elseBranch may be null, which means
     * the expression has no else part.
     */
    public final Config condition;
    public final BaseOperator thenBranch;
    public final BaseOperator elseBranch;

    /**
     * decodeToken subtracts this value from every character it produces.
     */
    public static int shiftA = 131;
    public static int lastState = 0;
    public static int flag = 1;

    /**
     * The byte argument goes to the superclass unchanged.
     */
    public ConditionalExpression(Config aCondition, BaseOperator aThenBranch, BaseOperator aElseBranch, byte a) {
        super(a);
        this.condition = aCondition;
        this.thenBranch = aThenBranch;
        this.elseBranch = aElseBranch;
    }

    @Override
    public final ResultValue evaluate(ExecutionContext aContext, Session aSessionData) {
        lastState = (flag + 121) % 128;
        // Only the computed value's isTrue() decides the branch. The condition is computed once
        // per call.
        if (condition.compute(aContext, aSessionData).isTrue()) {
            ResultValue result = thenBranch.resolve(aContext, aSessionData);
            int x = lastState + 113;
            flag = x % 128;
            if (x % 2 == 0) {
                throw null;
            }
            return result;
        } else if (elseBranch != null) {
            int x = lastState + 63;
            flag = x % 128;
            if (x % 2 == 0) {
                aContext.visitNode(this);
                elseBranch.resolve(aContext, aSessionData);
                throw null;
            }
            aContext.visitNode(this);
            return elseBranch.resolve(aContext, aSessionData);
        }
        // When the condition is false and there is no else branch, the caller still receives a
        // ResultValue, one holding Boolean.FALSE, rather than null.
        return new ResultValue(Boolean.FALSE);
    }

    @Override
    public final int countParts(ExecutionContext aContext) {
        int x = flag + 79;
        lastState = x % 128;
        if (x % 2 != 0) {
            aContext.hasNode(this);
            throw null;
        }
        // Once the context reports this node, the count comes only from the then branch's type: 1
        // for a BlockOperator and 0 otherwise.
        if (aContext.hasNode(this)) {
            if (thenBranch instanceof BlockOperator) {
                int a3 = lastState + 81;
                flag = a3 % 128;
                if (a3 % 2 == 0) {
                    int hor = 6 / 0;
                }
                return 1;
            } else {
                int a4 = lastState + 77;
                flag = a4 % 128;
                if (a4 % 2 == 0) {
                    throw null;
                }
                return 0;
            }
        }

        // Otherwise the count is the number of pieces the then branch's string splits into around
        // a decoded separator. For example, 3 pieces with a null else branch gives 2, because
        // instanceof is false for null.
        int parts = thenBranch.toString().split(decodeToken(-TextUtils.lastIndexOf("", '0', 0, 0),
                false, 189 - AndroidCharacter.getMirror('0'), "", -(TextUtils.indexOf("", '0')))
                .intern()).length;
        if (!(elseBranch instanceof BlockOperator)) {
            parts--;
        }
        return parts;
    }

    @Override
    public final boolean equals(Object aOther) {
        if (this == aOther) {
            int x = flag + 109;
            lastState = x % 128;
            if (x % 2 != 0) {
                int hor = 46 / 0;
            }
            return true;
        }
        if (aOther != null) {
            lastState = (flag + 31) % 128;
            // An exact class match is required, so an object of any other class is never equal,
            // even when its fields match.
            if (ConditionalExpression.class == aOther.getClass()) {
                final ConditionalExpression other = (ConditionalExpression) aOther;
                // The fields are compared in the order condition, then, else. A null field equals
                // only a null field, and the first mismatch returns false.
                if (condition == null) {
                    if (other.condition != null) {
                        return false;
                    }
                } else if (!condition.equals(other.condition)) {
                    return false;
                }
                if (thenBranch != null) {
                    lastState = (flag + 81) % 128;
                    if (!thenBranch.equals(other.thenBranch)) {
                        return false;
                    }
                } else if (other.thenBranch != null) {
                    return false;
                }
                if (elseBranch != null) {
                    // When this else branch is present, the result is simply that branch's own
                    // equals.
                    return elseBranch.equals(other.elseBranch);
                }
                if (other.elseBranch == null) {
                    int x = flag + 5;
                    lastState = x % 128;
                    return x % 2 == 0;
                }
                return false;
            }
        }
        int x = lastState + 95;
        flag = x % 128;
        if (x % 2 == 0) {
            int hor = 43 / 0;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        flag = (lastState + 69) % 128;
        int result = 0;
        // Each field's hash is folded in with multiplier 31, counting 0 for null. For example,
        // hashes 1, 2 and 3 give 31*(31*1+2)+3 = 1026. The result uses the same fields as equals.
        result = 31 * result + ((condition != null) ? condition.hashCode() : 0);
        int thenHash;
        if (thenBranch != null) {
            thenHash = thenBranch.hashCode();
        } else {
            lastState = (flag + 49) % 128;
            thenHash = 0;
        }
        result = 31 * result + thenHash;
        int elseHash;
        if (elseBranch != null) {
            int x = flag + 25;
            lastState = x % 128;
            if (x % 2 != 0) {
                elseBranch.hashCode();
                throw null;
            }
            elseHash = elseBranch.hashCode();
        } else {
            elseHash = 0;
        }
        result = 31 * result + elseHash;
        int y = lastState + 77;
        flag = y % 128;
        if (y % 2 == 0) {
            int hor = 63 / 0;
        }
        return result;
    }

    @Override
    public final String toString() {
        StringBuilder buder = new StringBuilder();
        // The output is assembled as: an opening keyword, the condition, a keyword, the then
        // branch, and then, only when there is an else branch, a separator, a keyword and the else
        // branch. A null then branch appears as "null".
        buder.append(decodeToken(4 - (ViewConfiguration.getMinimumFlingVelocity() >> 16), false,
                (KeyEvent.getMaxKeyCode() >> 16) + 200, "",
                ExpandableListView.getPackedPositionType(0L) + 3).intern());
        buder.append(condition);
        long packedChild = ExpandableListView.getPackedPositionForChild(0, 0);
        float complexValue = TypedValue.complexToFloat(0);
        buder.append(decodeToken(1 - (packedChild < 0L ? -1 : packedChild == 0L ? 0 : 1), true,
                (complexValue > 0.0F ? 1 : complexValue == 0.0F ? 0 : -1) + 167, "",
                1 - ExpandableListView.getPackedPositionType(0L)).intern());
        buder.append(thenBranch);
        if (elseBranch != null) {
            // The separator depends on whether the then branch is a BlockOperator. Only the
            // non-block path also calls the inherited appendFull with the builder.
            if (thenBranch instanceof BlockOperator) {
                flag = (lastState + 79) % 128;
                float minVolume = AudioTrack.getMinVolume();
                buder.append(decodeToken(1 - (minVolume > 0.0F ? 1 : minVolume == 0.0F ? 0 : -1), true,
                        163 + Color.blue(0), "", 1 + TextUtils.getCapsMode("", 0, 0)).intern());
            } else {
                buder.append(decodeToken(1 + (ViewConfiguration.getMinimumFlingVelocity() >> 16), false,
                        141 - TextUtils.getOffsetBefore("", 0), "",
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED) + 1).intern());
                appendFull(buder);
                lastState = (flag + 41) % 128;
            }
            buder.append(decodeToken(5 - TextUtils.indexOf("", "", 0, 0), true,
                    222 + (ViewConfiguration.getDoubleTapTimeout() >> 16), "",
                    (ViewConfiguration.getScrollDefaultDelay() >> 16) + 5).intern());
            buder.append(elseBranch);
        }
        String text = buder.toString();
        int x = lastState + 59;
        flag = x % 128;
        if (x % 2 == 0) {
            throw null;
        }
        return text;
    }

    // Shifts each character, then optionally rotates and reverses the result.
    public static String decodeToken(int aLength, boolean aReverse, int aOffset, String aSource, int aRotation) {
        char[] source = aSource != null ? aSource.toCharArray() : null;

        // The SharedState3 counters are static and also used by LogCallback.decodeText, so both
        // methods hold this same lock.
        synchronized (SharedState3.lock) {
            char[] re = new char[aLength];
            for (SharedState3.cursorIndex = 0; SharedState3.cursorIndex < aLength; SharedState3.cursorIndex++) {
                SharedState3.blockLength = source[SharedState3.cursorIndex];
                re[SharedState3.cursorIndex] = (char) (SharedState3.blockLength + aOffset);
                re[SharedState3.cursorIndex] -= shiftA;
            }

            // aRotation must not exceed aLength, or the copy length becomes negative and arraycopy
            // throws.
            if (aRotation > 0) {
                SharedState3.rounds = aRotation;
                char[] tamp = new char[aLength];

                System.arraycopy(re, 0, tamp, 0, aLength);
                System.arraycopy(tamp, 0, re, aLength - SharedState3.rounds, SharedState3.rounds);
                System.arraycopy(tamp, SharedState3.rounds, re, 0, aLength - SharedState3.rounds);
            }

            if (aReverse) {
                char[] temp = new char[aLength];
                SharedState3.cursorIndex = 0;
                while (SharedState3.cursorIndex < aLength) {
                    temp[SharedState3.cursorIndex] = re[aLength - SharedState3.cursorIndex - 1];
                    SharedState3.cursorIndex++;
                }
                re = temp;
            }

            return new String(re);
        }
    }
}
