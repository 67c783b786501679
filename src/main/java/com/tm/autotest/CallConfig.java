package com.tm.autotest;

import org.json.JSONObject;

import com.tm.config.CoreMediator;
import com.tm.db.PropertyBag;

/**
 * automatically helps us to extract values out of the incoming configuration data
 */
public final class  CallConfig extends PropertyBag {
	/** Values for allowed call types */
	public enum CallType {
		MO_CALL, MT_CALL
	}

	/** Default call type */
	private static final int scDefaultCallType = CallType.MO_CALL.ordinal();

	/**
	 * The default MT list holds a single empty string, so matching always loops at least once.
	 */
	private static final String[] scDefaultNumbers = new String[]{""};	
	
	/** Getter for the configured call type */
	public CallType getCallType() {
		// Stores the ordinal: 0 is MO_CALL, 1 is MT_CALL. Any other stored value throws
		// ArrayIndexOutOfBoundsException.
		return CallType.values()[getInt("core.call.gen", scDefaultCallType)];
	}

	/**
	 * setter for the call type
	 * 
	 * @param i
	 */
	private void setCallType(CallType i) {
		putValue("core.call.gen", i.ordinal());
	}

	/**
	 * setter for the MO call duration
	 * 
	 * @param l
	 */
	private void setMoDuration(long l) {
		putValue("core.call.mo.dur", l);
	}

	/**
	 * setter for the MT call duration
	 * 
	 * @param l
	 */
	private void setMtDuration(long l) {
		putValue("core.call.mt.dur", l);
	}

	
	/**
	 * setter for the mute flag
	 * 
	 * @param l
	 */
	private void setMute(boolean l) {
		putValue("core.call.mute", l);
	}

	
	/**
	 * setter for the battery limit
	 * 
	 * @param l
	 */
	private void setBatteryLimit(int l) {
		putValue("core.call.battlimit", l);
	}

	
	
	/**
	 * Reads the call properties out of the given configuration
	 * @param jCallBC
	 */
	public final void applyJson(JSONObject jCallBC) {
			// A null or empty object leaves the configuration unchanged. Only keys that are
			// present are written. An error stops at that key, and earlier keys remain set.
			try {
				// Evaluate each key and assign to our properties
				if (jCallBC == null || jCallBC.length() <= 0)
					return;

				// Call properties
				if(jCallBC.has("core.call.gen"))
					setCallType(CallType.values()[jCallBC.optInt("core.call.gen", scDefaultCallType)]);
				if(jCallBC.has("core.call.mo.dur"))
					setMoDuration(jCallBC.optLong("core.call.mo.dur", 0));
				if(jCallBC.has("core.call.mo.num"))
					putValue("core.call.mo.num", jCallBC.optString("core.call.mo.num", ""));
				if(jCallBC.has("core.call.mt.dur"))
					setMtDuration(jCallBC.optLong("core.call.mt.dur", 0));
				if(jCallBC.has("core.call.mt.num")){
					try{
						// Only a String[] value is kept. Any other type, including a JSONArray,
						// stores the single-empty-string default.
						putValue("core.call.mt.num", (String[])jCallBC.opt("core.call.mt.num"));
					}catch(Exception ex){
						putValue("core.call.mt.num", scDefaultNumbers);
						
					}
				}
				// Only 1 means mute; toJson writes it back as 1 or 0.
				if(jCallBC.has("core.call.mute"))
					setMute((jCallBC.optInt("core.call.mute") == 1));	
				if(jCallBC.has("core.call.battlimit"))
					setBatteryLimit(jCallBC.optInt("core.call.battlimit", -1));		
			} catch (Exception jSonEx) {
				CoreMediator.reportException(jSonEx);
			}
	}
	
	/**
	 * Program reads out the MO number
	 * 
	 * @return the MO number
	 */
	final String getMoNumber() {
		return getString("core.call.mo.num", "");
	}

	/**
	 * Program reads out the MT number
	 * 
	 * @return the MT numbers
	 */
	final String[] getMtNumbers() {
		return getStringArray("core.call.mt.num", scDefaultNumbers);
	}

	/**
	 * Getter for the Json Data
	 * 
	 * @return the call configuration as JSON
	 */
	final JSONObject toJson() {
		// Writes every key, using the defaults where nothing is set.
		JSONObject jobOps = new JSONObject();
		try {
			jobOps.put("core.call.gen", getCallType().ordinal());
			jobOps.put("core.call.mo.dur", getLong("core.call.mo.dur", 0));
			jobOps.put("core.call.mo.num", getMoNumber());
			jobOps.put("core.call.mt.dur", getLong("core.call.mt.dur", 0));
			jobOps.put("core.call.mt.num", getMtNumbers());
			jobOps.put("core.call.mute", getBoolean("core.call.mute", false)?1:0 );
			jobOps.put("core.call.battlimit", getInt("core.call.battlimit", -1));
		} catch (Exception jex) {
			CoreMediator.reportException(jex);
		}

		return jobOps;

	}

};
