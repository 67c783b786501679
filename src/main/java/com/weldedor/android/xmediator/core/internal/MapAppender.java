package com.weldedor.android.xmediator.core.internal;

import java.util.Map;

public final class MapAppender {
    /**
     * Appends [map] to [builder] and then appends [separator], returning the updated string.
     */
    public static String appendMapWithSeparator(StringBuilder builder, Map map, char separator) {
        // Mutates the builder in place; a null map appends "null".
        builder.append(map);
        builder.append(separator);
        return builder.toString();
    }
}
