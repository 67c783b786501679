/*
 * Builds a log message on demand describing the mediation name mappings loaded from the datastore.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.LinkedHashMap;

public final class MappingsLogMessage implements kotlin.jvm.functions.a {
    public final LinkedHashMap mappings;

    public MappingsLogMessage(LinkedHashMap linkedHashMap) {
        this.mappings = linkedHashMap;
    }

    @Override
    public final Object invoke() {
        // The map's toString is taken when invoke runs, so any changes made to the map before then
        // appear in the text.
        return "Loaded mediation names mappings from datastore. Content is: " + this.mappings;
    }
}
