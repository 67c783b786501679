package com.tm.calllog;

import android.net.TrafficStats;
import android.os.Bundle;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.util.Base64;

import com.tm.autotest.CallEvent;
import com.tm.autotest.CallTask;
import com.tm.autotest.CallTicket;
import com.tm.autotest.TaskService;
import com.tm.config.calllog.cell.CellSnapshot;
import com.tm.config.calllog.cell.CellTracker;
import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.cell.info.CdmaCellInfo;
import com.tm.cell.info.CellInfo2;
import com.tm.cell.info.GsmCellInfo;
import com.tm.cell.info.LteCellInfo;
import com.tm.cell.info.WcdmaCellInfo;
import com.tm.config.ConnEvent;
import com.tm.config.ConnectionInfo;
import com.tm.config.CoreConfig;
import com.tm.config.CoreMediator;
import com.tm.config.TraceManager;
import com.tm.db.DateUtil;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.flags.FeatureFlags;
import com.tm.listeners.CellChangeListener;
import com.tm.listeners.IntValueListener;
import com.tm.listeners.ObserverHub;
import com.tm.listeners.VolteListener;
import com.tm.location.LocationTraffic;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.prefs.AppPrefs;
import com.tm.scheduler.Cancelable;
import com.tm.scheduler.Schedulers2;
import com.tm.signal.SignalStrength2;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/**
 * Follows each call as a CellSession through its phases, adds cell and signal samples to it, and
 * closes it on a timer. Closed sessions are queued in finishedCalls and reported under the CaTv2
 * tag.
 */
public final class CallTracker implements
        ConnectionInfo,
        VolteListener,
        IntValueListener,
		CellChangeListener {

    /**
     * notifyCallState picks a constant by its ordinal, so the order must stay idle=0, ringing=1,
     * offhook=2.
     */
    enum CallState {
        CALL_STATE_IDLE, CALL_STATE_RINGING, CALL_STATE_OFFHOOK
    }

    /**
     * The code values run from -1 to 3 in declaration order.
     */
    public enum  CallPhase {
        UNKNOWN(-1), PRECALL(0), INCALL(1), POSTCALL(2), CLOSED(3);

        private final int m_code;

        CallPhase(int code) {
            m_code = code;
        }
    }

    // report tags
    private final static String REPORT_NAME_10_1_5 = "CaTv2";
    private final String VERSION_MAGIC = "v{12}";

    /**
     * callsLock covers the passes over calls in updateCalls and the copy-and-clear in
     * drainFinished.
     */
    private final Object callsLock = new Object();
    private final Object networkLock = new Object();
    private final Object signalLock = new Object();

    private final TelephonyProxy telephonyRef;
    final TraceManager owner;
    private final WifiTracker wifiTracker;

    public final CellTracker cellTracker;

    public CellSession currentCall = new CellSession(LocationTraffic.PlaceType.SPENT_OUT);

    /**
     * The keys are counter timestamps. updateCalls measures each session's age against
     * SystemInfo.getQuaternaryCounter().
     */
    public TreeMap<Long, CellSession> calls = new TreeMap<>();
    
    /**
     * Sessions wait here until drainFinished hands them out and empties the list.
     */
    List<CellSession> finishedCalls = new ArrayList<>();

    private Cancelable timeoutTask;

    private SignalStrength2 signalInfo = null;

	public int subscriptionId;

    public int counter = 0;

    private String lastMsisdn = null;
    private long lastCallTime = -1;
    private int lastDuration = 0;

	final CallLogCache history;

	public LocationTraffic locationTraffic;

    public CallTracker(final TelephonyProxy telephony, final TraceManager owner,
					   final WifiTracker wifiTrack, LocationTraffic locationTraffic) {
        super();

		telephonyRef = telephony;
		subscriptionId = telephony.getSubscriptionManager().getSubscriptionIdForSlot(0);

        this.owner = owner;
        this.wifiTracker = wifiTrack;
		this.locationTraffic = locationTraffic;

        // The last call's id, end time and duration come back from preferences, so redialing can
        // be detected across restarts.
        lastCallTime = AppPrefs.getLastNrHashTimestamp();
        lastMsisdn = AppPrefs.getLastNrHash();
        lastDuration = AppPrefs.getDurationLastCall();

        ObserverHub sensorRegistry  = CoreMediator.instance.getSensorRegistry();
        sensorRegistry.addCellInfoListener(this);

        sensorRegistry.wifiObserver.addListener(this);

		cellTracker = new CellTracker();

		history = new CallLogCache();

        // The call log is loaded off the constructor thread. A startup session holding the whole
        // log is queued only when the log has more than one entry.
        Schedulers2.computation().schedule(new Runnable() {
            @Override
            public void run() {
                history.loadCallLog(true);

                TreeMap<Long, CallLogEntry> entries = history.getEntries();
                int len = 0;
                if (entries !=null) {
                    len = entries.size();

                    if (len > 1) {
                        CallLogEntry lastEntry = entries.lastEntry().getValue();

                        CellSession call = new CellSession(LocationTraffic.PlaceType.SPENT_OUT);
                        call.summaries = entries;
                        call.summary = lastEntry;

                        if (finishedCalls!=null) {
                            finishedCalls.add(call);
                        }

                        owner.requestSend();
                    }
                }

                //startup buffer
                cellTracker.clear();
            }
        });
    }

    /**
     * state must be 0..2. Any other value throws ArrayIndexOutOfBoundsException from values().
     */
    public static void notifyCallState(final int state) {
        final CallState callState = CallState.values()[state];
        TraceManager manager = CoreMediator.getTraceManager();

	if (manager!=null && manager.batteryMonitor!=null) {
	    CallTicket ticket = CallTask.getLastTicket();
	    TaskService service = manager.batteryMonitor;
	    service.logEvent(new CallEvent(CallEvent.CallEventType.CALL_STATE_CHANGED, SystemInfo.getPrimaryCounter(), callState.toString(), ticket ));  
	} 
    }

    private void cancelPendingTask() {
        // The field is read once into a local, so a concurrent reschedule cannot swap it between
        // the null check and cancel().
        Cancelable task = timeoutTask;
        if (task != null) task.cancel();
    }

    /**
     * Each session goes through two stages. At 1 s or more of age it is summarised once. At 60 s
     * or more it is closed and dropped from calls.
     */
    public void updateCalls() {
        if (calls==null)
            return;

        synchronized (callsLock) {
        	List<Long> unused = new ArrayList<>();

        	long ms = SystemInfo.getQuaternaryCounter();
        	
        	//check for time differences (diff in ms)
        	
        	for (Long timestamp : calls.keySet()) {
        		if (timestamp == null) {
        			continue;
        		}

        		// abs() lets a key that lies ahead of the counter still age.
        		long elapsed = Math.abs(ms - timestamp);
        		
        		if(elapsed >= 1000) {
        			
        			// 1) close active entries
		        	CellSession activeCall = calls.get(timestamp);
		        	
		        	if (activeCall == null) {
		        		continue;
		        	}

			        //only calls that have not been processed yet
		            if(activeCall.summary == null && activeCall.signalInfo == null) {
		            	// A session whose baseTime is still -1 is left for a later pass.
		            	if (activeCall.baseTime == -1) {
		            		continue;
		            	}

		            long startTimeStamp = activeCall.baseTime;
		            long endTimeStamp = activeCall.getEndTime();
		            
		            long normalizedTimestamp = activeCall.toAbsoluteTime(timestamp);
		
		            //load the latest records

		            history.loadCallLog(true);
		
		            CallLogEntry callEntry = history.findEntry(startTimeStamp, endTimeStamp);

			        if (callEntry != null) {
			        	// The matched log entry's end is replaced with this session's absolute
			        	// time.
			        	callEntry.timestampEnd = normalizedTimestamp;
			        }
		
		            activeCall.summary = callEntry;
		
		            //concat the rawtables
		            activeCall.summaries = history.getEntries();

		            //a new buffer for the rl events and dump to encode
		            String cellTrackerString = this.cellTracker.getSnapshotString();

		            if (cellTrackerString !=null) {
		                // NO_WRAP keeps the dump on one line inside the report tag.
		                activeCall.rlDump = Base64.encodeToString(cellTrackerString.getBytes(), Base64.NO_WRAP);
		            }
		
		            //snapshot from cellTracker
		            CellSnapshot buffer = this.cellTracker.captureSnapshot(startTimeStamp, normalizedTimestamp);
		
		            activeCall.signalInfo = buffer;
		
		            String lastMSISDN = this.lastMsisdn;
		            long lastCallEndTime = this.lastCallTime;

		            int hashMatch;
		            //empty check
		            if(lastMSISDN == null || lastCallEndTime == -1 || lastMSISDN.equals("19475306dcfaf8")) {
		                activeCall.timespan = -1;
		                hashMatch = 0;
		                activeCall.matchType = hashMatch;
		            } else {
		                String activeMSISDN = activeCall.getCallId();

						/*
						 * Compares 2 MSISDNs for possible matches
						 */
						if(activeMSISDN!=null && lastMSISDN!=null) {
							int activeLen = activeMSISDN.length();
							int lastLen = lastMSISDN.length();

							// For lengths that differ, only the last (shorter length - 2)
							// characters are compared. Example: lengths 12 and 10 compare the last
							// 8 characters. If the shorter id has fewer than 3 characters the
							// result is 0, meaning undecided. 1 means a match and 2 means no
							// match.
							if (activeLen != lastLen) {
								int check = activeLen<lastLen ? activeLen : lastLen;
								if(check >= 3) {
									if (activeMSISDN.substring(activeLen - (check - 2)).equals(lastMSISDN.substring(lastLen - (check - 2)))){
										hashMatch = 1;
									} else {
										hashMatch = 2;
									}
								} else {
									hashMatch = 0;
								}
							} else {
								if (activeMSISDN.equals(lastMSISDN))
									hashMatch = 1;
								else
									hashMatch = 2;
							}
						} else {
							hashMatch = 0;
						}

		                activeCall.matchType = hashMatch;
		
		                if (hashMatch == 1) {
		                    // This is the gap to the previous call's end in whole seconds.
		                    // Example: 125400 - 120000 = 5400 ms, which rounds to 5.
		                    activeCall.timespan = Math.round((activeCall.baseTime - lastCallEndTime) / 1000f);
		                } else {
		                    activeCall.timespan = -1;
		                }
		            }
		
		            // The current call becomes the previous call for the next session's match.
		            this.lastMsisdn = activeCall.getCallId();
		            this.lastCallTime = activeCall.getEndTime();
		
		            //Get duration of last call and timespan between
		            int dur = this.lastDuration;
		            int timespan = activeCall.timespan;
		
		            StringBuilder logDur = new StringBuilder();
		            logDur.append("Call duration previous call: ").append(dur).append(" Timespan to previous call: ").append(timespan);
		
		            // A redialing event is raised only for a matched id, the only case where
		            // timespan is not -1.
		            if (timespan != -1) {
		                Bundle bundle = new Bundle();
		                bundle.putInt("CALL_DUR", dur);
		                bundle.putInt("CALL_TIMESPAN", timespan);
		                ConnEvent redialingEvent = new ConnEvent(ConnEvent.EventType.REDIALING_EVENT, bundle);
		
		                CoreMediator.instance.addEventQueueItem(redialingEvent);
		            }
		
		            this.lastDuration = activeCall.getSummaryCount();

		            AppPrefs.setDurationLastCall(this.lastDuration);
		
		            //send to battery service
		            if (buffer !=null) {
		                TraceManager manager = CoreMediator.getTraceManager();
		                if (manager !=null && manager.batteryMonitor!=null) {
		                	Long ril_connect = buffer.getRilConnectTime();
		     	            Long ril_alert = buffer.getRilAlertTime();
		     	            TaskService service = manager.batteryMonitor;
		     	            CallTicket ticket = CallTask.getLastTicket();
		     	            
		     	            // Each RIL time is logged only if the snapshot has it.
		     	            if (ril_connect !=null) {
		            	        service.logEvent(new CallEvent(CallEvent.CallEventType.CALL_RIL_CONNECT, ril_connect, ticket));
		            	    }
		            	    
		     	            if (ril_alert !=null) {
		            	        service.logEvent(new CallEvent(CallEvent.CallEventType.CALL_RIL_ALERT, ril_alert, ticket));  
		            	    }
		                } 
		            }
		
		            if (finishedCalls!=null){
		                finishedCalls.add(activeCall);
		            }

		            CoreConfig config = CoreMediator.getConfig();
		            // An immediate send happens only when this flag is on. The flag defaults to
		            // false.
		            if (config!=null && config.isFlagEnabled("core.flag.tmplus", false)) {
		            	if(this.owner !=null) {
		                   this.owner.requestSend();
		            	}
		            }
		            
		            if (FeatureFlags.isLoggingEnabled()) {

				        StringBuilder log = new StringBuilder();
				
				        //Dump all values
				        this.cellTracker.appendTimestamp(log, normalizedTimestamp);
				        log.append("TCRL{");
				        
				        log.append("Tabs{").append(DateUtil.formatTimestamp(activeCall.baseTime)).append("}");
				        log.append("Tref{").append(DateUtil.formatTimestamp(activeCall.baseElapsed)).append("}");
				        
				        if (activeCall.summary!=null) {
				            activeCall.summary.appendTo(log);
				        }
				        
				        if (activeCall.signalInfo!=null) {
				            activeCall.signalInfo.appendTo(log);
				        }
				        
				        if (activeCall.matchType==1) {
				            log.append("TR{").append(activeCall.timespan).append("}");
				        }
				
				        // These stored values seed lastMsisdn and lastCallTime in the constructor.
				        // They are written only on this logging path.
				        AppPrefs.setLastNrHashTimestamp(activeCall.postCall.startTime);
				        AppPrefs.setLastNrHash(activeCall.getCallId());		    
				        
				        StringBuilder lastMSISDNAsStringBuilder = new StringBuilder();
				        lastMSISDNAsStringBuilder.append("Last MSISDN stored in LocalPreferences: ");
						
					if (activeCall.getCallId() == null) {
						lastMSISDNAsStringBuilder.append("NULL");
					} else {
						lastMSISDNAsStringBuilder.append(activeCall.getCallId());
					}
						
				        log.append("CT{");
				        // The CT value is sentCount + failCount. sentCount is 2 without a precall
				        // segment and 1 with one. failCount is 10 for a call judged not connected
				        // and otherwise keeps its earlier value. Example: no precall and a failed
				        // call gives 12.
				        if(activeCall.preCall == null) {
				        	activeCall.stats.sentCount = 2;
				        } else {
				        	activeCall.stats.sentCount = 1;
				        }
				        	
				        if(activeCall.inCall == null) {
				     		 activeCall.stats.failCount = 10;
				        } else {
				        	if(activeCall.signalInfo != null && activeCall.summary != null) {
				        		// A RIL connect time of -1 or a logged duration of 0 counts as a
				        		// call that never connected.
				        		if((activeCall.signalInfo.getRilConnectTime() == -1) && (activeCall.summary.duration == 0)) {
				        			activeCall.stats.failCount = 10;
				        		}
				        	} else if(activeCall.signalInfo != null) {
				        		if(activeCall.signalInfo.getRilConnectTime() == -1) {
				        			activeCall.stats.failCount = 10;
				        		}
				        	} else if(activeCall.summary != null) {
				        		if(activeCall.summary.duration == 0) {
				        			activeCall.stats.failCount = 10;
				        		}
				        	}
				        }
				        log.append(activeCall.stats.sentCount + activeCall.stats.failCount);
				        log.append("}");
				        
				        if (activeCall.rlDump!=null) {
				            log.append("sDebugRLdump{").append(activeCall.rlDump).append("}");
				        }
				        log.append("}");

						CoreMediator.instance.putTag(REPORT_NAME_10_1_5, log.toString());
		            }
		            }
        		}
            
            // 2) find 1 minute old calls, to trigger timeout
            if (elapsed >= 60000) {
                CellSession call = calls.get(timestamp);
                if (call != null) {
                    //update active time

                    long normalizedTimestamp = call.toAbsoluteTime(SystemInfo.getQuaternaryCounter());

                    call.postCall.endTime = normalizedTimestamp;

                    // traffic at the end of the call
                    call.postCall.rxBytesEnd = TrafficStats.getMobileRxBytes();
                    call.postCall.txBytesEnd = TrafficStats.getMobileTxBytes();
        
                    // Wifi
		            call.postCall.wifiEnd = this.wifiTracker.buildScanDump();
                    call.postCall.statusEnd = this.subscriptionId;
                    call.phase = CallPhase.CLOSED;

                    // Stops the scheduleUpdate backoff chain for this closed call.
                    cancelPendingTask();
                    logCall(call);

                    unused.add(timestamp);
                }
            }
        }
        
        	// remove closed calls
        	for (Long id : unused) {
        		if (calls.containsKey(id)) {
        			calls.remove(id);
        		}
        	}
        }
    }

    @Override
    public void onValueChanged(int callstate) {
		// 2 is offhook, matching CALL_STATE_OFFHOOK. Polling stops once the call is already in
		// INCALL.
		if (callstate==2) {
			if (currentCall!=null && currentCall.phase==CallPhase.INCALL) {
				CoreMediator.instance.getSensorRegistry().removePollingListener(this);
			}
		}
	}

    /**
     * put event into active call queue
     */
    @Override
    public void onVolteSsi(long timestamp, String ssi) {
        if (currentCall != null && ssi!=null) {
            // The event map is created on first use. A second SSI at the same timestamp replaces
            // the first.
            if (currentCall.eventLog == null) {
                currentCall.eventLog = new TreeMap<>();
            }

            currentCall.eventLog.put(timestamp, ssi);
        }
    }

	// broadcast cells to all active sessions
	final void addCellData(CellInfo2 cellinfo) {
        if (currentCall != null) {
            currentCall.addCellRecord(cellinfo);
        }

        if (calls!=null) {
            for (CellSession call : calls.values()) {
                call.addCellRecord(cellinfo);
            }
        }
    }

    /**
     * Cell changes are handled in onCellLocation. This callback does nothing.
     */
    @Override
    public void onCellInfo(final CellRecord event) {
    }

   	@Override
	public void onCellLocation(final CellBase cellStatus) {
        // Any failure is reported rather than thrown back into the listener hub.
        try {
            CellInfo2 cinfo = CellInfo2.create(cellStatus.cellLocation);

            //broadcast to all active calls a new record
            addCellData(cinfo);

            // Restarts the cell refresh backoff at 100 ms.
            scheduleUpdate(100);

            boolean sampleFlag = NetworkUtil.isCurrentCellIgnored();
            SignalSnapshot signalSnapshot = null;
            synchronized(signalLock) {
                long normalizedTimestamp = currentCall.toAbsoluteTime(SystemInfo.getQuaternaryCounter());
                signalSnapshot = new SignalSnapshot(normalizedTimestamp, sampleFlag, cellStatus, signalInfo);
            }

            // A session in UNKNOWN gets no sample. Only PRECALL and INCALL segments collect
            // samples here.
            if (currentCall.phase!=CallPhase.UNKNOWN) {

                //Current Call Status...
                CallPhase currentPhase = currentCall.phase;

                //..add all cells to current active
                if(currentPhase == CallPhase.PRECALL) {
                    currentCall.preCall.addSample(signalSnapshot);
                }

                if(currentPhase == CallPhase.INCALL) {
                    currentCall.inCall.addSample(signalSnapshot);
                }
            }

            //add to pending calls
            for (Long call : calls.keySet()) {
                CellSession session = calls.get(call);

                //..add all cells to pending
                if(session.phase == CallPhase.POSTCALL) {
                    long normalizedTimestamp = session.toAbsoluteTime(SystemInfo.getQuaternaryCounter());

                    session.postCall.addSample(new SignalSnapshot(normalizedTimestamp, sampleFlag, cellStatus, signalInfo));
                }
            }

            updateCalls();

        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    /**
     * Builds the new phase's segment from cached cell samples. If there are none, it uses one
     * snapshot from telephony. Mobile traffic and wifi are taken at phase start.
     */
    public void onPhaseChanged(final CallPhase phase, String terminal) {
        
        // Phase out
        long normalizedTimestamp = currentCall.toAbsoluteTime(SystemInfo.getQuaternaryCounter());
        
        boolean ping = NetworkUtil.isCurrentCellIgnored();
        /* 
         * Collect current cell information
         */
        //Set common SignalInfo elements here
        List<SignalSnapshot> currentSnapshots = new ArrayList<>();
        List<CellRecord> currentSamples = new ArrayList<>();

        TraceManager manager = CoreMediator.getTraceManager();
        if(manager!=null && manager.cacheTracker!=null) {
            currentSamples = manager.cacheTracker.samples;
        }

        if(currentSamples !=null && !currentSamples.isEmpty()) {
            for (CellRecord currentSample : currentSamples) {
                currentSnapshots.add(new SignalSnapshot(normalizedTimestamp, ping, currentSample.cell, currentSample.signal));
            }

        } //Get current connected Cell info

        else if (telephonyRef !=null) {
            CellBase cell = CoreMediator.fromNetworkInfo(telephonyRef);
            currentSnapshots.add(new SignalSnapshot(normalizedTimestamp, ping, cell, signalInfo));
        }

        // Phase in
        long rxTrafficBytes = TrafficStats.getMobileRxBytes();
        long txTrafficBytes = TrafficStats.getMobileTxBytes();
        StringBuilder wifiBuffer = this.wifiTracker.buildScanDump();
        int wifiState = this.wifiTracker.getWifiState();

        switch (phase) {
            case CLOSED:
            case UNKNOWN:
            default:
                break;

            case PRECALL:
                //Start PRECALL
                currentCall.preCall = new PreCallSegment(rxTrafficBytes, txTrafficBytes, currentSnapshots, terminal, this.subscriptionId, wifiBuffer, wifiState );
                currentCall.preCall.startTime = currentCall.toAbsoluteTime(SystemInfo.getQuaternaryCounter());
                CoreMediator.instance.getSensorRegistry().addPollingListener(this);
                break;

            case INCALL:
                //Start INCALL
                currentCall.inCall = new InCallSegment(rxTrafficBytes, txTrafficBytes, currentSnapshots, this.subscriptionId, wifiBuffer, wifiState);
                currentCall.inCall.startTime = currentCall.toAbsoluteTime(SystemInfo.getQuaternaryCounter());
                
                if(currentCall.preCall != null) {
                	// The incall segment inherits state from the precall segment.
                	CellSession.copySegment(currentCall.preCall, currentCall.inCall);
                }
                currentCall.inCall.stats.updateSignal(signalInfo);
                CoreMediator.instance.getSensorRegistry().addPollingListener(this);
                break;

            case POSTCALL:
                //Start POSTCALL
                currentCall.postCall = new PostCallSegment(rxTrafficBytes, txTrafficBytes, currentSnapshots, this.subscriptionId, wifiBuffer, wifiState );
                currentCall.postCall.startTime = currentCall.toAbsoluteTime(SystemInfo.getQuaternaryCounter());
                
                // A call that never reached INCALL continues from its precall segment.
                if(currentCall.inCall == null) {
                	CellSession.copySegment(currentCall.preCall, currentCall.postCall);
                } else {
                	CellSession.copySegment(currentCall.inCall, currentCall.postCall);
                }
                
                CoreMediator.instance.getSensorRegistry().removePollingListener(this);
                break;
        }

        // The phase changes only after its segment exists. onSignalChanged uses inCall as soon as
        // it sees INCALL.
        currentCall.phase = phase;
        
        if(phase == CallPhase.PRECALL || phase == CallPhase.INCALL) {
    		CoreMediator.instance.refreshHeartbeat();
    	}
        
        scheduleUpdate(100);
    }

    @Override
	public void onSignalChanged(final SignalStrength2 mSignal) {
        try {
            synchronized (networkLock) {
                signalInfo = mSignal;

                if (this.currentCall.phase == CallPhase.INCALL) {
                    currentCall.inCall.stats.updateSignal(signalInfo);
                }
            }

            updateCalls();

        } catch (Exception e) {
            CoreMediator.reportException(e);
        }
    }

    public void dump(StringBuilder builder) {
        //Dump all values
        this.cellTracker.getSnapshotString();

        this.cellTracker.appendTimestamp(builder, SystemInfo.getPrimaryCounter());

        // Call Details
        history.loadCallLog(false);

        history.appendTo(builder, null);
    }

    /**
     * Only one refresh chain runs, because the pending one is cancelled first. The delay doubles
     * up to 3000 ms: 100, 200, 400, 800, 1600, 3000, 3000. The chain ends only when another cancel
     * arrives.
     */
    final void scheduleUpdate(final long millis) {
        cancelPendingTask();

        timeoutTask = Schedulers2.computation().schedule(new Runnable() {
            @Override
			public void run() {

                // API 18 and newer give the full cell list. Older versions fall back to the single
                // cell location.
                if (PlatformRegistry.getSdkVersion() >= 18) {
                    List<CellInfo> all = PlatformRegistry.getInstance().getAllCellInfo();

                    CellInfo2 cinfo2 = new CellInfo2();

                    for (CellInfo info : all) {
                        if (info instanceof CellInfoGsm) {
                            CellInfoGsm infoGsm = (CellInfoGsm) info;
                            cinfo2 = new GsmCellInfo(infoGsm.getCellIdentity());
                        } else if (info instanceof CellInfoWcdma) {
                            CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) info;
                            cinfo2 = new WcdmaCellInfo(cellInfoWcdma.getCellIdentity());
                        } else if (info instanceof CellInfoLte) {
                            CellInfoLte infoLte = (CellInfoLte) info;
                            cinfo2 = new LteCellInfo(infoLte.getCellIdentity());
                        } else if (info instanceof CellInfoCdma) {
                            CellInfoCdma cdmaGsm = (CellInfoCdma) info;
                            cinfo2 = new CdmaCellInfo(cdmaGsm.getCellIdentity());
                        }
                        addCellData(cinfo2);
                    }
                } else {
                    addCellData(CellInfo2.create(PlatformRegistry.getInstance().getCellBase().cellLocation));
                }

                //simple backoff
                scheduleUpdate(Math.min(millis * 2, 3000));

            }
        }, millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Writes a closed session's report only when logging is enabled.
     */
    public void logCall(CellSession call) {

		if (!FeatureFlags.isLoggingEnabled()) {
			return;
		}

		StringBuilder log = new StringBuilder();

		call.appendToReport(log, cellTracker.current.signal);

		CoreMediator.instance.putTag( REPORT_NAME_10_1_5, log.toString());
    }

    public void clearCalls() {
        // clear all tables
        if (calls!=null) {
            calls.clear();
        }
    }

    /**
     * Copying and clearing happen under one lock, so each session is handed out once. The result
     * is an empty array, never null.
     */
    public CellSession[] drainFinished() {
        synchronized(callsLock) {
            if (finishedCalls!=null) {

                CellSession[] finished = new CellSession[finishedCalls.size()];
                finished = finishedCalls.toArray(finished);
                finishedCalls.clear();
                
                return finished;
            }
        }

        return new CellSession[] {};
    }

    /**
     * Implements connection info interface.
     */
     @Override
     public String getVersionName() {
        return REPORT_NAME_10_1_5;
    }

     @Override
     public String getDeviceId() {
        return this.VERSION_MAGIC;
    }

     @Override
     public Details getDetails() {
        return null;
    }

    /*
     * Adds the current timestamp to the postcall segment of each pending postcall session
     */
    public void updateDurations() {
        for (Long cell: calls.keySet()) {
            CellSession call = calls.get(cell);

            if(call != null && call.phase == CallPhase.POSTCALL) {
                long now = call.toAbsoluteTime(SystemInfo.getQuaternaryCounter());
                if(call.postCall != null) {
                	call.postCall.addCell(now);
                }
            }
        }
    }
}
