/*
 * Attaches a nested-scroll connection through composed, using the caller's dispatcher or a
 * remembered default when none is passed. The final remember rebuilds NestedScrollModifierLocal
 * only when the connection, dispatcher or coroutine scope changes.
 */
package androidx.compose.ui.input.nestedscroll

import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.platform.debugInspectorInfo

fun Modifier.nestedScroll(
    connection: NestedScrollConnection,
    dispatcher: NestedScrollDispatcher?
): Modifier = composed(
    inspectorInfo = debugInspectorInfo {
        throw NullPointerException()
    },
    factory = {
        var localDispatcher: NestedScrollDispatcher
        val scope = rememberCoroutineScope()

        if (dispatcher == null) {
            // remember keeps one default dispatcher across recompositions; a fresh one each time
            // would change the key below and rebuild the modifier local.
            val defaultDispatcher = remember { NestedScrollDispatcher() }
            localDispatcher = defaultDispatcher
        } else {
            localDispatcher = dispatcher
        }
        remember(connection, localDispatcher, scope) {
            // Runs only when a key changes, and before the modifier local is built.
            localDispatcher.h(scope)
            NestedScrollModifierLocal(localDispatcher, connection)
        }
    }
)
