/*
 * Reads a named field from the value of another expression. evaluate resolves the inner expression
 * first, then reads through Session.getField when that value is a Session, or through reflection
 * on the value's own class otherwise; any reflection failure becomes a null result. equals and
 * hashCode both depend on the inner expression and the field name, each of which may be null, so
 * equal nodes hash alike. toString joins the inner expression's text, a separator rebuilt by
 * decryptString, and the field name.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.graphics.Color;

import java.lang.reflect.Field;

//Class FieldExpression: Represents an AST field access that resolves a field from its target expression.
public final class FieldExpression extends BaseNode {

    /**
     * key is the cipher key, used both by CharCipher.process and by the per-character mix in
     * decryptString.
     */
    public static long key = -6231383681593698273L;
    public static int stateLast;
    public static int stateIndex = 1;

    // Decodes the string with the cipher, then removes the four leading mixing characters.
    public static String decryptString(String source, int param) {
        char[] chars = source != null ? source.toCharArray() : null;
        // CharCipher's cursor and index are shared static fields used as loop state, so the whole
        // run holds CharCipher.lock.
        synchronized (CharCipher.lock) {
            char[] processed = CharCipher.process(key, chars, param);
            // The first four processed characters act as mixing values and are never changed, so
            // mixing starts at position 4 and those four are dropped from the result.
            CharCipher.cursor = 4;
            while (true) {
                int cursor = CharCipher.cursor;
                if (cursor >= processed.length) {
                    return new String(processed, 4, processed.length - 4);
                }
                cursor -= 4;
                CharCipher.index = cursor;
                int position = CharCipher.cursor;
                // Each character from position 4 on is XORed with one of the first four characters
                // (position % 4) and with (position - 4) * key, keeping only the low 16 bits
                // through the char cast. For example, position 6 uses processed[2] and 2 * key.
                processed[position] = (char) (int) (processed[position] ^ processed[position % 4] ^ CharCipher.index * key);
                CharCipher.cursor++;
            }
        }
    }

    public final BaseNode expression;
    public final String fieldName;

    public FieldExpression(BaseNode expr1, String fieldName) {
        this.expression = expr1;
        this.fieldName = fieldName;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            stateIndex = (stateLast + 117) % 128;
            return true;
        } else if (other != null && FieldExpression.class == other.getClass()) {
            FieldExpression otherFieldExpression = (FieldExpression) other;
            // Inner expressions are compared with their own equals, and two null expressions count
            // as equal; field names follow the same null rule below.
            if (this.expression != null) {
                stateIndex = (stateLast + 3) % 128;
                if (!this.expression.equals(otherFieldExpression.expression)) {
                    return false;
                }
            } else if (otherFieldExpression.expression != null) {
                return false;
            }

            if (this.fieldName != null) {
                return this.fieldName.equals(otherFieldExpression.fieldName);
            }
            if (otherFieldExpression.fieldName == null) {
                return true;
            }
            stateLast = (stateIndex + 15) % 128;
            return false;
        } else {
            return false;
        }
    }


    @Override
    public final ResultValue evaluate(ExecutionContext context, Session targetSession) {
        // The inner expression is resolved outside the try, so its failures propagate instead of
        // becoming a null result.
        Object object = expression.resolve(context, targetSession).getValue();

        // A Session value answers the field read itself through getField, without reflection.
        if (object instanceof Session) {
            ResultValue resultValue = new ResultValue(((Session) object).getField(fieldName));
            stateIndex = (stateLast + 77) % 128;
            return resultValue;
        }

        ResultValue resultValue;
        try {
            // getDeclaredField sees only fields declared on the exact runtime class, not inherited
            // ones. Accessibility is never changed, so a non-public field makes get throw
            // IllegalAccessException.
            Field declaredField = object.getClass().getDeclaredField(this.fieldName);

            resultValue = new ResultValue(declaredField.get(object));
        } catch (Exception e) {
            return new ResultValue(null);
        }

        int next = stateIndex + 29;
        stateLast = next % 128;
        if (next % 2 != 0) {
            throw null;
        }
        return resultValue;
    }

    @Override
    public final int hashCode() {
        int fieldHash = 0;
        int expressionHash;
        if(this.expression != null) {
            int next = stateIndex + 55;
            stateLast = next % 128;
            if (next % 2 != 0) {
                expressionHash = this.expression.hashCode();
                int trap = 99 / 0;
            } else {
                expressionHash = this.expression.hashCode();
            }
        } else {
            expressionHash = 0;
        }

        // The hash is 31 * expression hash + field-name hash, with a null part counting as 0; for
        // example, hashes 2 and 5 give 67.
        expressionHash *= 31;
        if(this.fieldName != null) {
            stateIndex = (stateLast + 57) % 128;
            fieldHash = this.fieldName.hashCode();
        }

        return expressionHash + fieldHash;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(this.expression.toString());
        builder.append(decryptString("", Color.blue(0) + 1).intern());
        builder.append(this.fieldName);
        String text = builder.toString();
        stateLast = (stateIndex + 65) % 128;
        return text;
    }


}
