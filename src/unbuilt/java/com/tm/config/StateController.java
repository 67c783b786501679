/*
 * Wires up a monitoring state machine and decides which event to feed it. The constructor builds
 * the transition table starting in UNKNOWN, registers the given listener and stores the machine in
 * the static instance. It must therefore run before updateState, addListener, removeListener or
 * refreshState is used. ACTIVATE and HEARTBEAT requests are not passed on directly: refreshState
 * works out the event again from opt-in, location permissions and the heartbeat preference.
 */
package com.tm.config;

import com.tm.config.StateMachine.Event;
import com.tm.config.StateMachine.State;
import com.tm.config.StateMachine.StateListener;
import com.tm.config.StateMachine.StateTable;
import com.tm.db.LogUtil;
import com.tm.db.OptInManager;
import com.tm.prefs.AppPrefs;

public final class StateController {

	/**
	 * STARTING leaves only on MONITOR_STARTED, which leads to ACTIVE. ACTIVE has no ACTIVATE entry
	 * and INACTIVE has no DEACTIVATE entry. WAITING_FOR_PERMISSIONS and HEARTBEAT each have a
	 * self-loop.
	 */
	StateController(final StateListener listener) {
		// @formatter:off
		StateTable stateTable = new StateTable(State.UNKNOWN, listener)
					.addTransition(State.UNKNOWN, Event.NO_PERMISSIONS, State.WAITING_FOR_PERMISSIONS)
					.addTransition(State.UNKNOWN, Event.ACTIVATE, State.STARTING)
					.addTransition(State.UNKNOWN, Event.DEACTIVATE, State.INACTIVE)
					.addTransition(State.UNKNOWN, Event.HEARTBEAT, State.HEARTBEAT)
					.addTransition(State.WAITING_FOR_PERMISSIONS, Event.ACTIVATE, State.STARTING)
					.addTransition(State.WAITING_FOR_PERMISSIONS, Event.NO_PERMISSIONS, State.WAITING_FOR_PERMISSIONS)
					.addTransition(State.WAITING_FOR_PERMISSIONS, Event.DEACTIVATE, State.INACTIVE)
					.addTransition(State.WAITING_FOR_PERMISSIONS, Event.HEARTBEAT, State.HEARTBEAT)
					.addTransition(State.INACTIVE, Event.ACTIVATE, State.STARTING)
					.addTransition(State.INACTIVE, Event.NO_PERMISSIONS, State.WAITING_FOR_PERMISSIONS)
					.addTransition(State.INACTIVE, Event.HEARTBEAT, State.HEARTBEAT)
					.addTransition(State.ACTIVE, Event.DEACTIVATE, State.INACTIVE)
					.addTransition(State.ACTIVE, Event.NO_PERMISSIONS, State.WAITING_FOR_PERMISSIONS)
					.addTransition(State.ACTIVE, Event.HEARTBEAT, State.HEARTBEAT)
					.addTransition(State.STARTING, Event.MONITOR_STARTED, State.ACTIVE)
					.addTransition(State.HEARTBEAT, Event.DEACTIVATE, State.INACTIVE)
					.addTransition(State.HEARTBEAT, Event.NO_PERMISSIONS, State.WAITING_FOR_PERMISSIONS)
					.addTransition(State.HEARTBEAT, Event.ACTIVATE, State.STARTING)
					.addTransition(State.HEARTBEAT, Event.HEARTBEAT, State.HEARTBEAT);
		// @formatter:on
		StateMachine machine = new StateMachine();
		machine.currentState = stateTable.initial;
		machine.listeners.add(stateTable.listener);

		instance = machine;
	}

	/**
	 * Replaced each time a StateController is constructed, so the static methods act on whichever
	 * machine was built last.
	 */
	public static StateMachine instance;

	public final void updateState(final Event event) {
		final Class<?> cls = getClass();
		new StringBuilder().append("updateState:").append(event.name());
		LogUtil.getTag(cls);
		// DEACTIVATE, NO_PERMISSIONS and MONITOR_STARTED are forwarded unchanged. ACTIVATE and
		// HEARTBEAT both go through refreshState, which may send a different event.
		switch (event) {
		case ACTIVATE:
			refreshState();
			break;
		case DEACTIVATE:
			StateController.instance.handleEvent(Event.DEACTIVATE);
			break;
		case NO_PERMISSIONS:
			StateController.instance.handleEvent(Event.NO_PERMISSIONS);
			break;
		case MONITOR_STARTED:
			StateController.instance.handleEvent(Event.MONITOR_STARTED);
			break;
		case HEARTBEAT:
			StateController.refreshState();
			break;

		default:
			break;
		}
	}

	public static void addListener(StateListener listener) {
		instance.listeners.add(listener);
	}

	public static void removeListener(StateListener listener) {
		instance.listeners.remove(listener);
	}

	/**
	 * Refreshes the current monitoring state
	 */
	private static void refreshState() {
		// Not opted in sends DEACTIVATE, and opted in without permissions sends NO_PERMISSIONS.
		// Otherwise the heartbeat preference picks HEARTBEAT over ACTIVATE. Example: an opted-in
		// user with permissions and no heartbeat flag gives ACTIVATE, which moves INACTIVE to
		// STARTING.
		if (OptInManager.isOptedIn()) {
			if (!canActivate()) {
				instance.handleEvent(Event.NO_PERMISSIONS);
			} else {

				if (AppPrefs.isHeartBeatState()) {
					instance.handleEvent(Event.HEARTBEAT);
				} else {
					instance.handleEvent(Event.ACTIVATE);
				}
			}
		} else {
			instance.handleEvent(Event.DEACTIVATE);
		}
	}

	/**
	 * @return returns whether monitoring can start
	 */
	private static boolean canActivate() {
		// Permission status comes only from the location helper's required-permission check.
		return CoreMediator.getLocationHelper().hasRequiredPermissions();
	}
}
