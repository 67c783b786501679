/*
 * Records the call-specific results of a task: the numbers involved, the call state when the call
 * starts and ends, and the start and end counters. CallTask sets numbers in its constructor,
 * startTime2 and networkType when dialing, and endTime and networkTypeEnd when ending. A value of
 * -1 means it was not recorded.
 */
package com.tm.autotest;

import com.tm.db.DateUtil;

/**
 * Our call task state 
 */
final class CallTaskState extends StateRecord {
	
		// 	recording states
		String[] numbers = new String[]{""};	//writes the number
		int networkType  = -1;
		int networkTypeEnd = -1;
		long startTime2 = -1;
		long endTime = -1;
		
		/**
		 * Our constructor
		 */
		CallTaskState(AutoTask task){
			super(task);
		}
		
		@Override
		final void captureState(AutoTask task){
			super.captureState(task);
		}

		@Override
		final String toLogString(){
			// Log form: numbers and states separated by "|", with formatted timestamps.
			StringBuilder bldr = toLogLine();
			for(String n : numbers)
				bldr.append("|").append(n);
			bldr.append("|").append(networkType).append("|").append(networkTypeEnd);
			bldr.append("|").append(DateUtil.formatTimestamp(startTime2));
			bldr.append("|").append(DateUtil.formatTimestamp(endTime));
			return bldr.toString();
		}
		
		@Override
		final String toDataString(){
			// Data form: ";" before numbers and states, "|" before raw timestamps; for example,
			// numbers {"123"} with nothing recorded append ";123;-1;-1|-1|-1".
			StringBuilder bldr = toDataLine();
			for(String n : numbers)
				bldr.append(";").append(n);
			bldr.append(";").append(networkType).append(";").append(networkTypeEnd);
			bldr.append("|").append(startTime2);
			bldr.append("|").append(endTime);
			return bldr.toString();
		}
	
};
