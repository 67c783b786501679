/*
 * Collects proximity, light, signal, network type and cell id over a fixed window and reports a
 * time-weighted summary to a named handler. Message 1 on the computation scheduler's looper clears
 * the samples, registers sensor and cell listeners, and schedules message 2 after 10000 ms with
 * the same obj. Sensor events and signal changes each append a Sample under samplesLock. Message 2
 * unregisters the listeners and summarises a copy of the samples. It then sends "io{v{1}det{...}}"
 * to the handler stored in handlersByName under the name in msg.obj, with the what value from
 * handlerWhat.
 */
package com.tm.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.DateUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.listeners.CellChangeListener;
import com.tm.listeners.ObserverHub;
import com.tm.platform.services.ConnectivityProxy;
import com.tm.platform.services.SensorProxy;
import com.tm.platform.services.TelephonyProxy;
import com.tm.scheduler.Schedulers2;
import com.tm.signal.SignalStrength2;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public final class SensorTracker
		implements
		SensorEventListener,
		Handler.Callback,

		CellChangeListener {

	/**
	 * A snapshot of the current readings at one counter time.
	 */
	final class Sample {
		long	timestamp;
		int		prox;
		int		light;
		int networkType;
		int		signal;
		int cellId;

		public Sample(long timestamp, int prox, int light, int signal, int network,
				int cellId) {
			this.timestamp = timestamp;
			this.prox = prox;
			this.light = light;
			this.signal = signal;
			this.networkType = network;
			this.cellId = cellId;
		}

		/**
		 * Copy constructor used by copySamples, so buildSummary works on objects that later
		 * recordSample calls cannot touch.
		 */
		public Sample(Sample s) {
			this.timestamp = s.timestamp;
			this.prox = s.prox;
			this.light = s.light;
			this.signal = s.signal;
			this.networkType = s.networkType;
			this.cellId = s.cellId;
		}

		@Override
		public final String toString() {
			return new StringBuilder(DateUtil.formatDateTime(timestamp)).append(" | ")
					.append(prox).append(" | ").append(light).append(" | ")
					.append(signal).append(" | ").append(networkType).append(" | ")
					.append(cellId).toString();
		}
	}

	/**
	 * Guards every read and write of the samples list, which the sensor callbacks and the handler
	 * both use.
	 */
	private final Object samplesLock = new Object();
	
	private List<Sample> samples;

	private int proxEventCount;
	private int lightEventCount;
	final private String separator = ",";
	Sensor proximitySensor;
	int currentProx = 0;
	int maxProxRange = 0;
	Sensor lightSensor;
	int currentLight = 0;
	int maxLightRange = 0;
	/**
	 * Stored as both the current value and the range when a sensor is missing.
	 */
	private final int unknownValue = -9999;
	private int networkType = -1;
	private int signalLevel = 99;
	private long lastLightTime;
	private long lastProxTime;
	/**
	 * Compared with SensorEvent.timestamp, which is in nanoseconds, so readings from one sensor
	 * are taken at most every 200 ms.
	 */
	private long minSensorInterval = 200000000;

	ConnectivityProxy cellManager;
	TelephonyProxy settings;
	private Context context;
	public Handler handler;
	/**
	 * Callers register the reply handler under a name, and its message what in handlerWhat, before
	 * sending message 1 with that name as obj.
	 */
	public ConcurrentHashMap<String, Handler> handlersByName;
	public ConcurrentHashMap<String, Integer> handlerWhat;
	private long totalDuration;

	/**
	 * Types of sensors
	 */
	enum SensorType {
		UNKNOWN(-1), PROX(0), LIGHT(1), GYRO(2), ACC(3), ROT(4), MAGN(5), SIG(6), WIFI(
				7), BtnLoc(8), BtnMob(9);

		private final int	code;

		private SensorType(int code) {
			this.code = code;
		}
	}

	public SensorTracker(Context context) {
		super();
		this.samples = new ArrayList<Sample>(10);
		this.context = context;
		this.handler = new Handler(Schedulers2.computation().getHandlerThread().getLooper(), this);
		this.handlersByName = new ConcurrentHashMap<String, Handler>();
		this.handlerWhat = new ConcurrentHashMap<String, Integer>();
		cellManager = PlatformRegistry.connectivity();
		settings = PlatformRegistry.roaming();
	}

	/**
	 * Builds a comma separated summary of the samples:
	 * {wifi sample count, proximity*duration, light*duration, signal*duration,
	 * sum of cell ids, total duration, maximum proximity range}
	 * @param samps 
	 * @return the summary string
	 */
	private String buildSummary(List<Sample> samps) {
		if (samps == null){
			return "";
		}
		if (samps.size() <= 0){
			return "";
		}

		@SuppressWarnings("synthetic-access")
		Sample firstSample = samps.get(0);

		long latestTimestamp = firstSample.timestamp;
		int latestProx = firstSample.prox;
		int latestProxRange = maxProxRange;
		int latestLight = firstSample.light;
		int latestSignal = firstSample.signal;
		int latestNetwork = firstSample.networkType;
		int latestCell = firstSample.cellId;
		int[] arr = new int[]{0,0,0,0,0,0,0};

		// Each value is weighted by the time until the next sample, so the last sample's readings
		// and cell are never counted. Example with samples (t0, prox 5, light 100, signal -90, net
		// 1, cell 7), (t400, 0, 50, -85, 0, 7), (t1000): 1,2000,70000,-87000,14,1000, then the
		// proximity range. Sums and products use int.
		for (int i = 1; i < samps.size(); i++){
			@SuppressWarnings("synthetic-access")
			Sample nextSample = samps.get(i);
			int duration = (int) (nextSample.timestamp - latestTimestamp);
			// Counts intervals that start on network type 1, Android's
			// ConnectivityManager.TYPE_WIFI.
			arr[0] = latestNetwork == 1?arr[0]+1:arr[0];
			arr[1] += (latestProx * duration);
			arr[2] += (latestLight * duration);
			arr[3] += (latestSignal * duration);

			arr[4] += latestCell;

			arr[5] += duration;
			latestTimestamp = nextSample.timestamp;
			latestProx = nextSample.prox;
			latestLight = nextSample.light;
			latestSignal = nextSample.signal;
			latestNetwork = nextSample.networkType;
			latestCell = nextSample.cellId;
		}
		arr[6] = (int) latestProxRange;
		String buffer = new StringBuilder(String.format("%d", arr[0])).append(separator)
				.append(String.format("%d", arr[1])).append(separator)
				.append(String.format("%d", arr[2])).append(separator)
				.append(String.format("%d", arr[3])).append(separator)
				.append(String.format("%d", arr[4])).append(separator)
				.append(String.format("%d", arr[5])).append(separator)
				.append(String.format("%d", arr[6])).toString();

		// Saves the summed duration as a side effect; message 1 resets it.
		this.totalDuration = arr[5];

		return buffer;
	}

	private void recordSample() {
		final long timestamp = SystemInfo.getPrimaryCounter();
		final Sample newSample = this.new Sample(timestamp, this.currentProx,
				this.currentLight, this.signalLevel, this.networkType, currentCellId());
		synchronized (samplesLock) {
			samples.add(newSample);
		}
	} 
	
	/**
	 * Returns deep copies taken under the lock. The list is null only before message 1 has created
	 * it.
	 */
	private ArrayList<Sample> copySamples(){
		if (this.samples == null){
			return null;
		}
		synchronized (samplesLock) {
			ArrayList<Sample> tmp = new ArrayList<Sample>(this.samples.size());
			for (Sample s : this.samples){
				tmp.add(new Sample(s));
			}
			return tmp;
		}
	}
	
	private static int currentCellId(){
		return CoreMediator.instance.getConfigSnapshot().cellId;
	}

	/**
	 * @see com.tm.listeners.CellChangeListener#onCellInfo(com.tm.cell.CellRecord)
	 */
	@Override
	public final void onCellInfo(CellRecord cellInfo) {
		// nothing to do
	}

	/**
	 * @see com.tm.listeners.CellChangeListener#onCellLocation(com.tm.cell.CellBase)
	 */
	@Override
	public final void onCellLocation(CellBase cell) {
		// nothing to do
	}

	/**
	 * @see com.tm.listeners.CellChangeListener#onSignalChanged(com.tm.signal.SignalStrength2)
	 */
	@Override
	public final void onSignalChanged(SignalStrength2 signalStrength2) {
		// A null reading also clears busy and records nothing.
		if (signalStrength2 == null){
			this.busy = false;
			return;
		}
		
		try {
			// currently busy working ? then leave
			if (this.busy) {
				return;
			}

			// set status busy
			this.busy = true;
	
			this.signalLevel = signalStrength2.dbm;
			NetworkInfo tmpNw = this.cellManager.getActiveNetworkInfo();
			// -1 means no active network.
			this.networkType = tmpNw == null ? -1
					: tmpNw.getType();
			
			this.recordSample();

		} 
		catch (Exception e) {
			CoreMediator.reportException(e);
		} 
		finally {
			this.busy = false;
		}
	}

	/**
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		/*
		 * what 1: starts sampling; what 2: stops sampling and sends the
		 * summary to the handler registered under the name in obj
		 */
		try {
			final SensorProxy sensorManager = PlatformRegistry.jobs();
			final ObserverHub si = CoreMediator.instance.getSensorRegistry();
			switch (msg.what) {
			case 1:
				
				// Starts a fresh window: previous samples and duration are discarded.
				totalDuration = 0;
				
				synchronized (samplesLock){
					if (this.samples == null)
						this.samples = new ArrayList<Sample>(10);
					this.samples.clear();
				}
				
				proximitySensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (proximitySensor == null){
					this.currentProx = SensorTracker.this.unknownValue;
					this.maxProxRange = SensorTracker.this.unknownValue;
				}
				else {
					sensorManager.registerListener(this,
							this.proximitySensor,
							SensorManager.SENSOR_DELAY_NORMAL);
					// A zero last time lets the first proximity event pass the interval gate.
					lastProxTime = 0;
					// Proximity starts at the maximum range. Light keeps its previous value, which
					// is 0 on the first run.
					this.currentProx = (int) this.proximitySensor.getMaximumRange();
					this.maxProxRange = (int) this.proximitySensor.getMaximumRange();
				}
				
				lightSensor = sensorManager
						.getDefaultSensor(Sensor.TYPE_LIGHT);
				if (lightSensor == null){
					this.currentLight = SensorTracker.this.unknownValue;
					this.maxLightRange = SensorTracker.this.unknownValue;
				}
				else {
					sensorManager.registerListener(this,
							this.lightSensor,
							SensorManager.SENSOR_DELAY_NORMAL);
					lastLightTime = 0;
					this.maxLightRange = (int) this.lightSensor.getMaximumRange();
				}

				si.addCellInfoListener(this);

				final Message msgStop1 = this.handler.obtainMessage(2);
				msgStop1.obj = msg.obj;
				// The stop message goes to this same handler, so sampling lasts about 10 seconds
				// per request.
				this.handler.sendMessageDelayed(msgStop1, 10000);
				break;

			case 2:
				sensorManager.unregisterListener(this);

				si.removeCellInfoListener(this);

				// buildSummary never returns null, so the det block is always written; it is empty
				// when no samples were taken.
				String result = buildSummary(copySamples());

				final String ioName = (String) msg.obj;
				
				// build string
				final StringBuilder data = new StringBuilder();

				final DecimalFormat df = (DecimalFormat) NumberFormat
						.getInstance(Locale.US);
				df.applyPattern("##.###");

				data.append("io").append('{');
				data.append("v{1}");
				if (result != null) {
					data.append("det").append('{').append(result).append('}');
				}
				data.append('}');

				// send to returning requestor
				final Handler toCallHandler = this.handlersByName
						.get(ioName);
				// With no handler registered under the name, the summary is dropped.
				if (toCallHandler != null) {
					final Message completeMsg = toCallHandler
							.obtainMessage(this.handlerWhat.get(ioName));
					completeMsg.obj = data;
					toCallHandler.sendMessage(completeMsg);
				}

				break;
			default:
				break;
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	/**
	 * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor,
	 *      int)
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor,
			int accuracy) {
		// nothing to do
	}

	/**
	 * Set only by onSignalChanged, to skip overlapping signal readings.
	 */
	boolean	busy	= false;

	/**
	 * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		try {
			SensorType eventType = SensorType.UNKNOWN;
			if ((event.sensor.getType() == Sensor.TYPE_PROXIMITY) && 
					event.timestamp - lastProxTime > minSensorInterval) {
				this.currentProx = (int) event.values[0];
				lastProxTime = event.timestamp;
				eventType = SensorType.PROX;
				proxEventCount++;
			} 
			else if ((event.sensor.getType() == Sensor.TYPE_LIGHT) &&
					event.timestamp - lastLightTime > minSensorInterval) {
				this.currentLight = (int) event.values[0];
				lastLightTime = event.timestamp;
				eventType = SensorType.LIGHT;
				lightEventCount++;
			}
			// A sample is recorded for every event, including throttled ones and other sensor
			// types, carrying the values currently held.
			this.recordSample();
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}
}
