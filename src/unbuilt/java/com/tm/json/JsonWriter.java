/*
 * Serialises JsonObject2 entries into a compact text form: writeKey appends the bare key and
 * writeValue wraps the value in braces, recursing into nested JsonObject2 values. Booleans become
 * 1 or 0, null becomes null, numbers are appended as they are, and anything else goes through its
 * toString with escaping.
 */
package com.tm.json;

/**
 * Low-level writer used internally by {@link JsonObject2}.
 */
final class JsonWriter {

    private int depth = 0;
    private String indent = null;
    private StringBuilder out = new StringBuilder();

    public JsonWriter() {
    }

    private void unindent() {
        --depth;
    }

    private void writeNumber(Number value) {
        out.append(value);
    }

    private void writeBoolean(boolean value) {
        out.append(value ? "1" : "0");
    }

    private void indent() {
        ++depth;
    }

    private void writeString(String input) {
        final int len = input.length();
        for (int i = 0; i < len; ++i) {
            final char chr = input.charAt(i);
            switch (chr) {
                case '{':
                    out.append("#$b1$#");
                    break;
                case '}':
                    out.append("#$b2$#");
                    break;
                default:
                    if (chr <= 0x1F) {
                        out.append(String.format("\\u%04x", (int) chr));
                    } else {
                        out.append(chr);
                    }
            }
        }
    }

    private void writeOpen() {
        out.append("{");
    }

    private void writeClose() {
        out.append("}");
        newLine();
    }

    /**
     * Adds a line break and one indent per depth level only when an indent string is set.
     */
    private void newLine() {
        if (indent != null) {
            out.append("\n");
            for (int i = 0; i < depth; ++i) {
                out.append(indent);
            }
        }
    }

    public final JsonWriter writeValue(Object value) {
        writeOpen();
        if (value instanceof JsonObject2) {
            indent();
            newLine();
            ((JsonObject2) value).writeTo(this);
            unindent();
        } else if (value instanceof Boolean) {
            writeBoolean((Boolean) value);
        } else if (value instanceof Number) {
            writeNumber((Number) value);
        } else if (value == null) {
            out.append("null");
        } else {
            writeString(value.toString());
        }
        writeClose();
        return this;
    }

    public final JsonWriter writeKey(String key) {
        final boolean valid = key != null;
        // JsonObject2.toString turns this exception into an empty result.
        if (!valid) {
            throw new IllegalArgumentException("Key cannot be null!");
        }
        out.append(key);
        return this;
    }

    @Override
    public final String toString() {
        return out.toString();
    }

}
