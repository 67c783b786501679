/*
 * A two-operand comparison that computes the left operand and then the right, in that order. Both
 * values are parsed as BigDecimal from their toString text, and the sign of compareTo is handed to
 * the subclass's matchesOrdering. If parsing fails, the comparison falls back to the subclass's
 * string or object comparison.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.math.BigDecimal;

public abstract class DecoderBase extends BaseCipher {

    public DecoderBase(Config aLeft, Config aRight) {
        super(aLeft, aRight);
    }

    /**
     * ordering is BigDecimal.compareTo's result, which is -1, 0 or 1. Scale is ignored, so "1.0"
     * against "1" gives 0. Numeric order also differs from text order: "10" against "9" gives 1.
     */
    public abstract boolean matchesOrdering(int ordering);

    @Override
    public final ResultValue evaluate(ExecutionContext aContext, Session aSessionData) {

        Object x = getLeft().compute(aContext, aSessionData).getValue();
        Object y = getRight().compute(aContext, aSessionData).getValue();

        // Every exception is caught here, including the NullPointerException raised by a null
        // value's toString. In that case the pair goes to compareObjects unless both values are
        // Strings.
        try {
            BigDecimal lhs = new BigDecimal(x.toString());
            BigDecimal rhs = new BigDecimal(y.toString());
            return new ResultValue(matchesOrdering(lhs.compareTo(rhs)));
        } catch (Exception e) {
            // not numeric: fall back to string or object comparison
            if (x instanceof String && y instanceof String) {
                return new ResultValue(compareStrings((String) x, (String) y));
            } else {
                return new ResultValue(compareObjects(x, y));
            }
        }

    }

    public abstract boolean compareStrings(String aLeftString, String aRightString);

    public abstract boolean compareObjects(Object aLeftObject, Object aRightObject);
}
