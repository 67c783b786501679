/*
 * Mutable detail record whose identity is its timestamp, type and direction; value travels along
 * but is kept out of equality and hashing.
 */
package com.tm.config;

public final class CdrData {

    public long timestamp;
    public int type;
    public int direction;
    public int value;

    public CdrData() {
    }

    public CdrData(int type, int dir) {
        this.type = type;
        this.direction = dir;
    }

    public CdrData(long timestamp, int type, int dir, int value) {
        this.timestamp = timestamp;
        this.type = type;
        this.direction = dir;
        this.value = value;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final CdrData cdr = (CdrData) o;
        // Value is left out, so records differing only in value are equal and collapse into one
        // hash-set entry.
        return timestamp == cdr.timestamp && type == cdr.type
                && direction == cdr.direction;
    }

    @Override
    public final int hashCode() {
        final int result = (int) (timestamp ^ (timestamp >>> 32));
        // Timestamp 1, type 2, direction 3 gives 31*(31*1+2)+3 = 1026.
        return 31*((31*result) + type) + direction;
    }

    @Override
    public final String toString() {
        return "CDRData{ts=" + timestamp + ", type=" + type + ", dir="
                + direction + ", value=" + value + "}";
    }
}
