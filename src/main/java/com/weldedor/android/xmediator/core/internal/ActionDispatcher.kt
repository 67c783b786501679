package com.weldedor.android.xmediator.core.internal

import java.util.LinkedHashSet

/**
 * Routes `(node, value)` events to handlers registered for that exact pair.
 * Both node and value are compared with structural equality (`==`).
 */
class ActionDispatcher<Action>(
    var current: ActionNode<Action>,
    val flipOrNullNextPersistsFailure: Boolean,
) {

    /** A position of a sequence. [next] returns the node reached by [action], or null. */
    interface ActionNode<Action> {
        /**
         * Default returns null, so a node without an override has no transition for any action.
         */
        fun next(action: Action): ActionNode<Action>? = null
    }

    /** Registered handlers, invoked with every dispatched `(node, value)` pair. */
    val listeners = LinkedHashSet<(ActionNode<Action>, Any?) -> Unit>()

    /**
     * Registers [listener] to be invoked only when a dispatch with the pair
     * ([atNode], [target]) is performed.
     */
    fun registerNext(
        atNode: ActionNode<Action>,
        target: Enum<*>?,
        listener: () -> Unit,
    ) {
        // Each call adds a new lambda instance, so registering the same pair twice runs the
        // listener twice. Handlers are never removed here.
        listeners.add { node, value ->
            if (atNode == node && target == value) listener()
        }
    }

    /** Emits the pair ([node], [value]) to all registered handlers. */
    fun emitDispatch(node: ActionNode<Action>, value: Any?) {
        // Handlers run synchronously on the caller's thread in registration order.
        listeners.forEach { it(node, value) }
    }
}
