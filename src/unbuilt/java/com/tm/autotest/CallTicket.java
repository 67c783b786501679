package com.tm.autotest;

import com.tm.prefs.PreferencesWriter;

/**
 * Container for our calls, persisted in the preferences.
 */

public final class CallTicket {
    // Our intents for our app
    public static final String ACTION_START_CALL = "com.tm.qos.Callgenerator.start";
    /**
     * These actions must match those added to the CallTask receiver filter.
     */
    public static final String ACTION_STOP_CALL = "com.tm.qos.Callgenerator.stop";
    public static final String ACTION_START_CALL_FORCED = "com.tm.qos.Callgenerator.start.force";

    // Extras of the start intent
    public static final String EXTRA_TASK_ID = "CALL_INTENT_EXTRA_TASK_ID";
    public static final String EXTRA_TASK_CREATION_TS = "CALL_INTENT_EXTRA_TASK_START_TS";

    // All Data saved to preferences
    private static final String P_CALL_TICKET_TYPE = "CALL_TICKET_TYPE";
    private static final String P_CALL_TICKET_TASK_ID = "CALL_TICKET_TASK_ID";
    private static final String P_CALL_TICKET_TASK_INIT = "CALL_TICKET_TASK_INIT";

    /** Possible types of tickets */
    public enum TicketType {
	MANUAL, AUTOMATIC
    }

    // All fields.

    public TicketType type = TicketType.MANUAL;
    /**
     * 0 means the ticket is manual or the start intent lacked the extra.
     */
    public long taskId = 0;
    public long taskStartTs = 0;

    /**
     * Saves the current ticket of generated call or null if we want to clear
     * all values
     * 
     * @param ticket
     */
    public static void saveTicket(CallTicket ticket) {
	// Null removes all three keys; otherwise all three are overwritten. A single apply commits the
	// change.
	PreferencesWriter prefs = new PreferencesWriter();
	if (ticket != null) {
	    prefs.putInt(P_CALL_TICKET_TYPE, ticket.type.ordinal());
	    prefs.putLong(P_CALL_TICKET_TASK_ID, ticket.taskId);
	    prefs.putLong(P_CALL_TICKET_TASK_INIT, ticket.taskStartTs);
	} else {
	    prefs.remove(P_CALL_TICKET_TASK_ID);
	    prefs.remove(P_CALL_TICKET_TYPE);
	    prefs.remove(P_CALL_TICKET_TASK_INIT);
	}
	prefs.apply();
    };

};
