package com.tm.autotest;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.tm.autotest.AutoTestEnums.ConditionResult;
import com.tm.autotest.AutoTestEnums.TaskStatus;
import com.tm.autotest.CallConfig.CallType;
import com.tm.config.CoreMediator;
import com.tm.k.battery.BatteryEntry;
import com.tm.device.SystemInfo;
import com.tm.listeners.CallStateListener;
import com.tm.listeners.ObserverHub;
import com.tm.listeners.ServiceStateListener;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.DeviceStateProvider;

/**
 * Automated call task: starts an outgoing call or answers an expected
 * incoming call and reports the result to the listener
 */

public final class CallTask implements TaskCallback, ServiceStateListener, CallStateListener {
    /** stores our outgoing and destination numbers */
    private String outgoingNumber;
    private String[] targetNumbers;

    // stores our referens to the owner and command
    private AutoTask task;
    private TaskListener listener;
    private TaskLog eventSink; // our event sink is common to all

    // convenience
    private CallConfig config;
    private long durationMs; // Our configured call duration

    /** To react to an incoming call */
    private final CallReceiver receiver = new CallReceiver();
    private IntentFilter phoneFilter;
    private PendingIntent startIntent;
    private PendingIntent stopIntent;

    /** Last known call state */
    private int callState = 0;
    private ServiceState serviceState = new ServiceState();

    /**
     * Serves to hand over call ticket data to the call receiver and back into
     * the calller
     */
    private static CallTicket lastTicket = null;
    /**
     * Static and shared by all instances. It holds the ticket of the most recent started call,
     * which call events log.
     */
    private Context context = CoreMediator.instance.appContext;

    /**
     * Constructor expects the parent task, reference to calllistener
     * 
     * @param listener
     *            Called Back when the call was ended
     * @param task
     *            Parent Task
     * @param eventSink
     *            Receives the call events
     */
    CallTask(TaskListener listener, AutoTask task, TaskLog eventSink) {
	this.task = task;
	this.listener = listener;
	this.eventSink = eventSink;
	
	this.config = task.callConfig;
	CallType type = config.getCallType();
	// Configured durations are in seconds. For example, an MO duration of 30 gives 30000 ms. A
	// missing key gives 0.
	this.durationMs = 1000L
				* (type == CallType.MO_CALL ? config.getLong("core.call.mo.dur", 0) : config.getLong(
						"core.call.mt.dur", 0));

	this.targetNumbers= config.getMtNumbers();
	this.outgoingNumber = config.getMoNumber();
	// MO records the single outgoing number, MT the accepted incoming numbers. The cast requires
	// task.state to be a CallTaskState.
	String[] xNumbs = type == CallType.MO_CALL ? new String[]{this.outgoingNumber} : this.targetNumbers;
	((CallTaskState)this.task.state).numbers=xNumbs;
	
	

	// We always need to listen to the service broadcast / events / state for
	// MO / MT cycles
	phoneFilter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
	phoneFilter.addAction(CallTicket.ACTION_START_CALL_FORCED);
	phoneFilter.addAction(CallTicket.ACTION_START_CALL);
	phoneFilter.addAction(CallTicket.ACTION_STOP_CALL);

        // Intents to start and stop the call
        Intent iStartCall = new Intent(CallTicket.ACTION_START_CALL);
        iStartCall.putExtra(CallTicket.EXTRA_TASK_ID, this.task.taskId);
        iStartCall.putExtra(CallTicket.EXTRA_TASK_CREATION_TS, this.task.state.creationTime);
        // Both use request code 1 but different actions, so they stay separate PendingIntents.
        // FLAG_UPDATE_CURRENT puts the latest task id and timestamp on an existing start intent.
        this.startIntent = PendingIntent.getBroadcast(this.context, 1, iStartCall, PendingIntent.FLAG_UPDATE_CURRENT);
        this.stopIntent = PendingIntent.getBroadcast(this.context, 1, new Intent(CallTicket.ACTION_STOP_CALL),
	    PendingIntent.FLAG_UPDATE_CURRENT);

        ObserverHub sensRegistry = CoreMediator.instance.getSensorRegistry();

        // These stay registered until onCleanup, which only the stop action calls.
        sensRegistry.addCallStateListener(this);
        sensRegistry.addActivityListener(this);

    }

    /**
     * Returns the ticket of the last started call
     * 
     * @return the last call ticket, may be null
     */
    public static CallTicket getLastTicket() {
	return lastTicket;
    }

    /**
     * Starts the outgoing call, only up to SDK 26; aborts otherwise
     * 
     * @param outgoingNumber
     * @param intent
     */
    private void startOutgoingCall(String outgoingNumber, Intent intent) {
	// Only supported up to SDK 26
	if(PlatformRegistry.getSdkVersion()<=26)
	{
	    // Above SDK 26 the task aborts instead of dialing.
	    CallTicket ticket = new CallTicket();
	    // Without an intent the ticket stays manual
	    if (intent != null) {
		// The ticket is automatic only when an intent exists. Missing extras leave id and
		// timestamp at 0.
		ticket.type = CallTicket.TicketType.AUTOMATIC;
		// Taskid related to the automatic call
		ticket.taskId = intent.hasExtra(CallTicket.EXTRA_TASK_ID)
			? intent.getLongExtra(CallTicket.EXTRA_TASK_ID, 0) : 0;
		// Time of creation of the task
		ticket.taskStartTs = intent.hasExtra(CallTicket.EXTRA_TASK_CREATION_TS)
			? intent.getLongExtra(CallTicket.EXTRA_TASK_CREATION_TS, 0) : 0;
	    }
	    // We persist the ticket and handover
	    CallTicket.saveTicket(ticket);

	    // We give the ticket to the static reference
	    lastTicket = ticket;
	    
	    //Start the timings of the call
	    if(this.task != null && this.task.state != null && this.task.state instanceof CallTaskState ){
		// Times are taken just before dialing; endCall records the matching end values.
		CallTaskState state = (CallTaskState)this.task.state;
		state.startTime2 = SystemInfo.getPrimaryCounter();
		state.networkType = PlatformRegistry.roaming().getCallState();
	    }
	    
	    // Log the call start and place the call
	    if(this.eventSink != null)
		eventSink.logState(new CallEvent(CallEvent.CallEventType.APC_INVOKE_CALL_START, SystemInfo.getPrimaryCounter(), lastTicket));
	    if(this.listener != null && this.task!=null)
	    	listener.onProgress(task);
	    PlatformRegistry.roaming().dial(outgoingNumber);
	    
	    new StringBuilder("Started outgoing call, end in: ").append( this.durationMs /1000).append(" sec");
	}
	else
	{
	    // Abort for sdk > 26
	    abort();
	}
    }

    /**
     * Ends a call, only up to SDK 26; aborts otherwise
     */
    private void endCall() {
	// Only supported up to SDK 26
	if(PlatformRegistry.getSdkVersion()<=26)
	{
	    //Note end time and network type
	    if(this.task != null && this.task.state != null && this.task.state instanceof CallTaskState ){
		CallTaskState state = (CallTaskState)this.task.state;
		state.endTime = SystemInfo.getPrimaryCounter();
		state.networkTypeEnd = PlatformRegistry.roaming().getCallState();
	    }
	    
	    if(this.listener != null && this.task !=null  )
		listener.onProgress(task);

	    if( this.eventSink != null)
		this.eventSink.logState(new CallEvent(CallEvent.CallEventType.APC_INVOKE_CALL_END, SystemInfo.getPrimaryCounter(),
			lastTicket));

	    PlatformRegistry.roaming().endCall();
	}
	else
	{
	    // Abort for sdk > 26
	    abort();
	}
    }

    /**
     * General reaction on unexpected situations
     */
    private void abort() {
	// Unregistering a receiver that is not registered throws IllegalArgumentException, which is
	// ignored so abort may run more than once.
	try {
	    context.unregisterReceiver(receiver);
	} catch (IllegalArgumentException iaEx) {
	}

	if (task != null) {
	    if (listener != null) {
		// Status is only set when a listener exists to be told.
		task.status = AutoTestEnums.TaskStatus.RUN_CONDITION_FAILED;
		listener.onAborted(task);
	    }
	}

    }

    final class CallReceiver extends BroadcastReceiver {
	@Override
	public final void onReceive(Context context, Intent intent) {
	    try {
		new StringBuilder("CallReceiver: ").append(intent.getAction())
				.append(" ServiceState: ").append(serviceState.getState())
				.append(" CallState: ").append(callState);

		// A null action maps to "", because switching on a null String throws.
		switch ((intent.getAction() != null ? intent.getAction() : "")) {
		case TelephonyManager.ACTION_PHONE_STATE_CHANGED: {
		    // We got incoming call, just answer if expected
		    if (intent.getStringExtra(TelephonyManager.EXTRA_STATE).equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			// Only numbers listed in targetNumbers are answered, with a simulated headset button
			// press. The stop broadcast is then set durationMs after the primary counter.
			String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

			for (String number : CallTask.this.targetNumbers) {
			    if (incomingNumber.equals(number)) {
				// Answer the call with the headset button
				Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
				buttonUp.putExtra(Intent.EXTRA_KEY_EVENT,
					new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
				
				CallTask.this.context.sendOrderedBroadcast(buttonUp, null);
				
				PlatformRegistry.alarms().set(AlarmManager.RTC_WAKEUP, SystemInfo.getPrimaryCounter() + durationMs,
				    CallTask.this.stopIntent);
			    }
			}
		    }
		}
		    break;

		case CallTicket.ACTION_START_CALL_FORCED: {
		    // A forced start skips the call state and service state checks.
		    startOutgoingCall(outgoingNumber, intent);
		}
		    break;

		case CallTicket.ACTION_START_CALL: {
		    int serviceState = CallTask.this.serviceState.getState();
		    int callState = CallTask.this.callState;

		    // if we were invoked while being in a call, we quit
		    int activeState = PlatformRegistry.roaming().getCallState();
					if (activeState > 0) {
						callState = activeState;
					}
					
					if( callState != 0 ) {
		    	endCall();
		    	serviceState = 1; //make <> 0
		    }

		    // We check if everything is fine to go
		    if (serviceState == 0) {
			startOutgoingCall(outgoingNumber, intent);
		    } else {
			abort();
		    }
		}
		    break;

		case CallTicket.ACTION_STOP_CALL: {
		    // Order: end the call, unregister, report SUCCESS, then remove the listeners.
		    endCall();
		    try {
			CallTask.this.context.unregisterReceiver(receiver);
		    } catch (IllegalArgumentException iaEx) {
		    }

		    task.status = TaskStatus.SUCCESS;
		    if (listener != null) {
			listener.onFinished(task);
		    }

		    onCleanup();
		}
		    break;
		}
	    } catch (Exception ex) {
		CoreMediator.reportException(ex);
	    }

	}
    }

    @Override
    public final void onStart() {
	ConditionResult eCondRes = ConditionResult.PASSED;

	// If our battery level is low and we are not charging, the task fails
	if (!SystemInfo.hasPermission(Manifest.permission.CALL_PHONE)) {
	    eCondRes = ConditionResult.FAILED_PERMISSION_REQUIRED;
	} else {

	    // -1 disables the battery check. The task fails only below the limit and when not plugged
	    // into AC, USB or wireless. For example, limit 20 and level 15 on battery fail, while the
	    // same level on USB passes.
	    int batLimit = -1;
	    if (this.config != null) {
		batLimit = this.config.getInt("core.call.battlimit", -1);
	    }

	    if (batLimit != -1) {
		BatteryEntry batEntry = CoreMediator.instance.getConfigSnapshot();
		int plugged = batEntry.plugged;
		if (batEntry.level < batLimit) {
		    if ((plugged != BatteryManager.BATTERY_PLUGGED_AC
			    && plugged != BatteryManager.BATTERY_PLUGGED_USB 
			    && plugged != BatteryManager.BATTERY_PLUGGED_WIRELESS)) {
			eCondRes = ConditionResult.FAILED_REASON_BATTERY_LEVEL;
		    }
		}
	    }
	}
	
	
	if (eCondRes != ConditionResult.PASSED) {
	    if (task != null) {
	        task.status = TaskStatus.RUN_CONDITION_FAILED;
		task.result = eCondRes;
		if (listener != null) {
		    listener.onAborted(task);
		}
	    }
	    return;
	}

	try {
	    // Only senders holding CALL_PHONE can deliver to this receiver.
	    context.registerReceiver(receiver, phoneFilter, Manifest.permission.CALL_PHONE, null);
	} catch (IllegalArgumentException iaEx) {
	}

	if (startIntent != null) {
	    // set the stream volumes, muted if configured
	    try {
			DeviceStateProvider audManager = PlatformRegistry.audio();
			
			final int[] streams = {
					AudioManager.STREAM_ALARM, AudioManager.STREAM_DTMF,
					AudioManager.STREAM_MUSIC, AudioManager.STREAM_NOTIFICATION,
					AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM,
					AudioManager.STREAM_VOICE_CALL
			};
				
			// All seven streams get 5, or 0 when mute is configured.
			int volume = 5;
			boolean doMute = false; 
				
			//Test if we want to mute at all
			if(this.config != null){
				doMute = this.config.getBoolean("core.call.mute",false);
			}
				
			if( doMute ){
				volume = 0;
			}
				
			for( int stream : streams){
		        int targetVol = volume;
		        audManager.setStreamVolume(stream ,  targetVol , 0);
		    }
		        
			// Start goes at offset 1 and stop at durationMs + 1, so stop trails start by the call
			// duration.
			SystemInfo.scheduleIntent(startIntent, 1);

			SystemInfo.scheduleIntent(stopIntent, durationMs + 1);

			if (listener != null) {
				listener.onStarted(task);
			}
	    } catch (Exception ex) {
			CoreMediator.reportException(ex);
			// Dereferences task, so task must not be null here.
			task.status = TaskStatus.INNER_EXCEPTION;
			if (listener != null)
				listener.onAborted(task);
	    }

	}
    }

    @Override
    public final void onCallState(int callState, String number) {
	this.callState = callState;
    }

    @Override
    public final void onServiceStateChanged(ServiceState serviceState) {
	// A null is replaced so the receiver can always call getState.
	this.serviceState = serviceState == null ? new ServiceState() : serviceState;
    }

    @Override
    public final void onCleanup() {
	ObserverHub sensRegistry = CoreMediator.instance.getSensorRegistry();
	sensRegistry.removeCallStateListener(this);
	sensRegistry.removeActivityListener(this);
    }

    @Override
    public final void onFinish() {
	// Ends the call only; it neither unregisters the receiver nor removes the listeners.
	endCall();
    }

    

}
