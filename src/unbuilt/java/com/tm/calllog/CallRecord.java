package com.tm.calllog;

import com.tm.db.DateUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one call phase segment: samples, traffic, subscription and wifi values at its start and
 * end.
 */
public class CallRecord {

    private ArrayList<SignalSnapshot> entries;
    long startTime;
    long rxBytesStart;
    long txBytesStart;
    long rxBytesEnd;
    long txBytesEnd;
    int statusEnd;
    int statusStart;
    StringBuilder wifiStart;
    StringBuilder wifiEnd;
    long endTime;
    public boolean mrabFlag;
    private List<Long> connectedCells;
    private int simState;

    CallRecord(long rxBytesAtStart, long txBytesAtStart, List<SignalSnapshot> snapshot, int sim, StringBuilder wifiAtStart, int wifiState) {
        entries = new ArrayList<>();

        if(snapshot != null) {
            entries.addAll(snapshot);
        }

        // -1 marks a time that has not been set yet.
        startTime = -1;
        endTime = -1;
        
        rxBytesStart = rxBytesAtStart;
        // The end values start equal to the start values, so a segment that is never closed shows
        // zero traffic change.
        rxBytesEnd = rxBytesAtStart;        
        txBytesStart = txBytesAtStart;
        txBytesEnd = txBytesAtStart;

        statusStart = sim;
        statusEnd = sim;

        wifiStart = wifiAtStart;
        wifiEnd = null;
        
        // simState holds the wifiState argument and is written as WS.
        simState = wifiState;

        connectedCells = new ArrayList<>();
        mrabFlag = false;
    }

    public final void addSample(final SignalSnapshot info) {
        entries.add(info);
    }

    public final void addCell(Long timestamp) {
        connectedCells.add(timestamp);
    }

    /**
     * "start" writes the start fields and samples, and "end" writes the end fields. Any other type
     * writes nothing, and a null type throws.
     */
    protected final void appendTo(final StringBuilder buffer, String type) {

    	if(type.equals("start")) {
		buffer.append("Ts{").append(DateUtil.formatTimestamp(startTime)).append("}");
		buffer.append("RBs{").append(rxBytesStart).append("}");		
		buffer.append("TBs{").append(txBytesStart).append("}");
		buffer.append("STs{").append(statusStart).append("}");
		if(wifiStart !=null) {          
		    buffer.append("Ws{").append(wifiStart).append("}");
		}
		buffer.append("WS{").append(simState).append("}");
        
        for (SignalSnapshot tup : entries) {
            buffer.append("H{");
            buffer.append("i{");
            StringBuilder inner = new StringBuilder();
            String status = "|" + ((tup.valid) ? "1" : "0") + "|" + tup.cell.toString() + "|" + tup.cellVersion;

            inner.append(DateUtil.formatTimestamp(tup.timestamp)).append("|").append(tup.mccMnc).append(status);
            buffer.append(inner.toString()).append("}");

            if(tup.gsmBitErrorRate != null) {
            	buffer.append("ber{").append(tup.gsmBitErrorRate).append("}");
            }
            
            // Save cellInfo and SignalStrength object if available
            
            if (tup.signal != null) {
            	buffer.append("sigop{").append(tup.signal.cellInfo.toLogString()).append("}");
            	buffer.append(tup.signal.toLogString());
            }

            buffer.append(tup.formatServiceTypes()).append("}");
            
        }
        
        if(connectedCells.size() > 0) {
        	buffer.append("CCT{");
        	
        	for (Long item : connectedCells) {
        		buffer.append(DateUtil.formatTimestamp(item)).append("|");
        	}
        	
        	buffer.append("}");
        }        
        
        buffer.append("MRAB{").append(mrabFlag ? "1" : "0").append("}");
        
    	} else if(type.equals("end")) {
    		buffer.append("Te{").append(DateUtil.formatTimestamp(endTime)).append("}");
    		buffer.append("RBe{").append(rxBytesEnd).append("}");		
    		buffer.append("TBe{").append(txBytesEnd).append("}");
    		buffer.append("STe{").append(statusEnd).append("}");
    		if(wifiEnd !=null) {          
    		    buffer.append("We{").append(wifiEnd).append("}");
    		}
    	}
    }

    /**
     * Gives seconds, rounded. Example: start 1000, end 3600 gives 2.6, which rounds to 3. With
     * both times still -1 it gives 0.
     */
    public final int duration() {
    	return Math.round((endTime - startTime) / 1000f);
    }
}
