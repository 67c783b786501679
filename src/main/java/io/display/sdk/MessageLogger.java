/*
 * Holds a public text buffer; clear() empties it when non-empty.
 */
package io.display.sdk;

public final class MessageLogger {
    public StringBuffer buffer = new StringBuffer();

    public final void clear() {
        if( buffer.length() > 0 ) {
            buffer.setLength(0);
        }
    }
}
