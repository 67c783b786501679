/*
 * A task record that carries a timestamp and valid and done flags and is built without JSON.
 */
package com.tm.task;

@SuppressWarnings("NullableProblems")
public final class PlaceholderTask extends TaskConfig {

    public long timestamp;
    public boolean valid;
    public boolean done;

    protected PlaceholderTask() {
        super(null);
    }

}
