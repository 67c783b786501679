/*
 * Event-driven state machine: StateTable builds a graph with one StateNode per State, each mapping
 * events to a next node, and handleEvent follows that map from current. A matched event notifies
 * listeners of exit from the old state, moves current, then notifies entry into the new one. An
 * unmatched event leaves current unchanged and only reports that there was no transition. current
 * must point at a node before the first event arrives.
 */
package com.tm.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StateMachine {

    public StateNode current;
    final List<StateListener> listeners = Collections
            .synchronizedList(new ArrayList<StateListener>());

    private void notifyEnter(State state) {
        for (StateListener listener : snapshotListeners()) {
            listener.onEnter(state);
        }
    }

    private void notifyNoTransition() {
        for (StateListener listener : snapshotListeners()) {
            listener.onNoTransition();
        }
    }

    private void notifyExit(State oldState) {
        for (StateListener listener : snapshotListeners()) {
            listener.onExit(oldState);
        }
    }

    /**
     * Listeners are called on a copy taken under the list's lock, so a callback may add or remove
     * listeners without disturbing the loop in progress.
     */
    private List<StateListener> snapshotListeners() {
        synchronized (listeners) {
            return new ArrayList<StateListener>(listeners);
        }
    }

    /**
     * Synchronized so the exit, switch and enter steps of one event complete before another
     * thread's event reads current.
     */
    public final synchronized void handleEvent(Event event) {
        StringBuilder sb = new StringBuilder();
        sb.append("EVENT: ").append(event.name());

        final StateNode next = current.transitions.get(event);
        if (next == null) {
            notifyNoTransition();

            sb = new StringBuilder();
            sb.append("invalid transition, current state: ")
                    .append(current.state.name());

        } else {
            sb = new StringBuilder();
            sb.append(current.state.name()).append(" --> ")
                    .append(next.state.name());
            notifyExit(current.state);
            current = next;
            notifyEnter(current.state);
        }

    }

    public static final class StateNode {

        public final State state;
        final Map<Event, StateNode> transitions;

        StateNode(State state) {
            this.state = state;
            transitions = new HashMap<Event, StateNode>();
        }
    }

    static final class StateTable {

        private final Map<State, StateNode> states;
        final StateNode initial;
        StateListener listener;

        /**
         * The initial node is put in the map, so addTransition calls naming the initial state
         * attach to this same node.
         */
        StateTable(State initialState, StateListener listener) {
            states = new HashMap<State, StateNode>();
            initial = new StateNode(initialState);

            states.put(initialState, initial);

            this.listener = listener;
        }

        /**
         * Reuses the stored node for each state, so every transition into a state targets one
         * shared node; repeating a state and event pair replaces the earlier target.
         */
        final StateTable addTransition(State initial, Event event, State next) {
            StateNode start = states.get(initial);
            if (start == null) {
                start = new StateNode(initial);
                states.put(initial, start);
            }
            StateNode end = states.get(next);
            if (end == null) {
                end = new StateNode(next);
                states.put(next, end);
            }
            start.transitions.put(event, end);

            return this;
        }
    }

    public interface StateListener {

        void onExit(State oldState);

        void onEnter(State newState);

        void onNoTransition();
    }

    public enum State {
        UNKNOWN, WAITING_FOR_PERMISSIONS, STARTING, ACTIVE, INACTIVE,
        HEARTBEAT
    }

    public enum Event {
        NO_PERMISSIONS, ACTIVATE, MONITOR_STARTED, DEACTIVATE, HEARTBEAT
    }
}
