/*
 * Records one call-related event with its time, an optional value and the call it belongs to.
 * toString renders it as a JSON array of single-key objects: a version marker, epoch and formatted
 * times, the event name, the optional value and the call id.
 */
package com.tm.autotest;

import java.text.SimpleDateFormat;

import com.tm.config.CoreMediator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CallEvent
{
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS");
	private long timestamp = 0L;
	private CallEventType eventType = CallEventType.UNDEFINED;
	private String eventValue = null;
	private CallTicket callInfo;

	public CallEvent(final CallEventType eventType, final long timestamp, final CallTicket call)
	{
		this.timestamp = timestamp;
		this.eventType = eventType;
		this.eventValue = null;
		this.callInfo = call;
	}

	public CallEvent(final CallEventType eventType, final long timestamp, final String eventValue, final CallTicket call)
	{
		this.timestamp = timestamp;
		this.eventType = eventType;
		this.eventValue = eventValue;
		this.callInfo = call;
	}

	@Override
	public final String toString()
	{
		// Stays empty if building the JSON throws, so callers get an empty string rather than an
		// exception.
		String rv = "";
		
		try
		{
			JSONArray outer = new JSONArray();
			
			outer.put(new JSONObject().put("v",1));
			outer.put(new JSONObject().put("t_epoch",String.valueOf(timestamp)));
			outer.put(new JSONObject().put("t_human",dateFormat.format(timestamp)));
			outer.put(new JSONObject().put("event",  eventType.toString()));
			
			// The value entry is left out entirely when the value is null or empty.
			if((eventValue != null) && (eventValue.length() > 0))
			{
				outer.put(new JSONObject().put("event_val",  eventValue));
			}
			// With no ticket the id is the string "-1"; a present ticket contributes its
			// taskStartTs value.
			if(this.callInfo != null)
			{
				outer.put(new JSONObject().put("call_id",  this.callInfo.taskStartTs));
			}
			else
			{
				outer.put(new JSONObject().put("call_id",  "-1"));
			}
			
			rv = outer.toString();
		}
		catch(final JSONException ex)
		{
			CoreMediator.reportException(ex);
		}
		return rv;
	}

	public enum CallEventType
	{
		CALL_STATE_CHANGED,
		
		CALL_RIL_ALERT,
		
		CALL_RIL_CONNECT,
		
		APC_INVOKE_CALL_START,

		APC_INVOKE_CALL_END,
		
		UNDEFINED
	}
}
