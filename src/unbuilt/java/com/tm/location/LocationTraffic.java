/*
 * Decides whether the device is at home, at work, out, or roaming, and charges usage to that place
 * by day. Home and work are recognised by a Wi-Fi BSSID or by cells learned while on that BSSID.
 * Cell and Wi-Fi events call determinePlace and setPlace. When the place changes, rollDayIfNeeded
 * takes the usage since the last baseline from the UsageTracker and adds it to the store of the
 * place being left. isReady also rolls, saves the place settings to preferences and prepares the
 * four stores; restore reads them back from preferences and the database.
 */
package com.tm.location;

import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.PersistTask;
import com.tm.db.TrafficDatabase;
import com.tm.device.NetworkUtil;
import com.tm.device.SystemInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.listeners.CellChangeListener;
import com.tm.listeners.ObserverHub;
import com.tm.listeners.WifiListener;
import com.tm.platform.services.WifiProxy;
import com.tm.prefs.AppPrefs;
import com.tm.prefs.PreferencesWriter;
import com.tm.signal.SignalStrength2;
import com.tm.trace.TrafficSnapshot;
import com.tm.trace.model.UsageTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public final class LocationTraffic implements WifiListener, CellChangeListener,
		PersistTask {
	/**
	 * The order here is not used for storage; DailyTrafficStore maps each value to its own type
	 * code.
	 */
	public enum PlaceType {
		SPENT_OUT, HOME, WORK, ROAMING
	}

	/**
	 * Current place type
	 */
	public PlaceType currentPlace;
	/**
	 * Home BSSID
	 */
	private String homeBssid;
	/**
	 * Work BSSID
	 */
	private String workBssid;
	/**
	 * Home name
	 */
	private String homeName;
	/**
	 * Work name
	 */
	private String workName;
	/**
	 * Home cells list
	 */
	private ArrayList<CellBase> homeCells;
	/**
	 * Work cells list
	 */
	private ArrayList<CellBase> workCells;

	/**
	 * Scratch calendar holding "now" inside rollDayIfNeeded.
	 */
	private final Calendar calendar = new GregorianCalendar();

	/**
	 * Last cell seen. Non-Wi-Fi place matching uses it, and a Wi-Fi match on a home or work BSSID
	 * adds it to that place's cell list.
	 */
	private CellBase lastCell;

	/**
	 * Network type from the previous determinePlace call; updatePlace reuses it because a cell
	 * event carries no type.
	 */
	private int lastNetType;

	private final UsageTracker repository;

	private final WifiProxy cellManagerRef;

	private final DailyTrafficStore homeTraffic;
	private final DailyTrafficStore workTraffic;
	private final DailyTrafficStore spentOutTraffic;
	private final DailyTrafficStore roamingTraffic;

	/**
	 * Time of the last roll; its day of year tells rollDayIfNeeded whether the day has changed.
	 */
	private Calendar dayCalendar;

	/**
	 * Cumulative usage at the last roll. Each roll charges only the amount above this baseline.
	 */
	private TrafficSnapshot dayTraffic;

	public LocationTraffic(UsageTracker repository) {
		this.currentPlace = PlaceType.SPENT_OUT;
		this.homeCells = new ArrayList<CellBase>(5);
		this.workCells = new ArrayList<CellBase>(5);
		this.cellManagerRef = PlatformRegistry.telephony();

		this.repository = repository;

		this.homeTraffic = new DailyTrafficStore(PlaceType.HOME);
		this.workTraffic = new DailyTrafficStore(PlaceType.WORK);
		this.spentOutTraffic = new DailyTrafficStore(PlaceType.SPENT_OUT);
		this.roamingTraffic = new DailyTrafficStore(PlaceType.ROAMING);

		this.dayCalendar = new GregorianCalendar();
		this.dayCalendar.setTimeInMillis(SystemInfo.getPrimaryCounter());

		// Starts the baseline at the current cumulative usage, so traffic from before construction
		// is not charged to any place.
		this.dayTraffic = this.repository.getUsage(this.dayCalendar);

		ObserverHub sensorServices = CoreMediator.instance
				.getSensorRegistry();
		// Without a registry no cell or Wi-Fi callbacks arrive, and the place stays SPENT_OUT
		// until resetHome or resetWork calls updatePlace.
		if (sensorServices != null) {
			sensorServices.addCellInfoListener(this);
			sensorServices.addConnectionListener(this);
		}
	}

	/**
	 * Charges usage to currentPlace. Rolls happen before currentPlace changes, so this is the
	 * place being left.
	 */
	private void addToPlace(long date, TrafficSnapshot usage) {
		switch (this.currentPlace) {
		case HOME:
			this.homeTraffic.addTraffic(date, usage);
			break;

		case WORK:
			this.workTraffic.addTraffic(date, usage);
			break;

		case SPENT_OUT:
			this.spentOutTraffic.addTraffic(date, usage);
			break;

		case ROAMING:
			this.roamingTraffic.addTraffic(date, usage);
			break;
		}
	}

	/**
	 * Adds the cell unless an equal one is already listed. Places other than HOME and WORK have no
	 * list and are ignored.
	 */
	private void rememberCell(CellBase cellSpecs, PlaceType place) {
		boolean isKnownServerCell = false;

		if (place == PlaceType.HOME) {
			for (Iterator<CellBase> iter = this.homeCells.iterator(); iter
					.hasNext();)
				if (iter.next().equals(cellSpecs)) {
					isKnownServerCell = true;
					break;
				}

			if (!isKnownServerCell) {
				this.homeCells.add(cellSpecs);
			}
		} else if (place == PlaceType.WORK) {
			for (Iterator<CellBase> iter = this.workCells.iterator(); iter
					.hasNext();)
				if (iter.next().equals(cellSpecs)) {
					isKnownServerCell = true;
					break;
				}

			if (!isKnownServerCell) {
				this.workCells.add(cellSpecs);
			}
		}
	}

	/**
	 * Rolls only on an actual change. Example: at HOME, switching to WORK first charges usage
	 * since the last roll to home, then sets WORK.
	 */
	private void setPlace(PlaceType place) {
		if (place != this.currentPlace)
			this.rollDayIfNeeded();

		this.currentPlace = place;
	}

	/**
	 * For each counter: today becomes today minus yesterday, floored at 0, and yesterday becomes
	 * the old today. So the first argument ends up as the new cumulative baseline and the second
	 * as the delta. Example: baseline rx 1000, new 1500 gives a delta of 500 and a baseline of
	 * 1500. If the new value is 800, the delta is 0 and the baseline drops to 800.
	 */
	private static void computeDelta(TrafficSnapshot yesterday,
			TrafficSnapshot today) {

		final long rxBytes = today.rxBytes;
		today.rxBytes = today.rxBytes > yesterday.rxBytes ? today.rxBytes
				- yesterday.rxBytes : 0;
		yesterday.rxBytes = rxBytes;

		final long txBytes = today.txBytes;
		today.txBytes = today.txBytes > yesterday.txBytes ? today.txBytes
				- yesterday.txBytes : 0;
		yesterday.txBytes = txBytes;

		final long rxPackets = today.rxPackets;
		today.rxPackets = today.rxPackets > yesterday.rxPackets ? today.rxPackets
				- yesterday.rxPackets : 0;
		yesterday.rxPackets = rxPackets;

		final long txPackets = today.txPackets;
		today.txPackets = today.txPackets > yesterday.txPackets ? today.txPackets
				- yesterday.txPackets
				: 0;
		yesterday.txPackets = txPackets;
	}

	@Override
	public final void onNetworkInfoChanged(NetworkInfo networkInfo) {

	}

	private static boolean containsCell(ArrayList<CellBase> list, CellBase cell) {
		if (list == null || cell == null){
			return false;
		}
		for (CellBase location : list)
			if (cell.equals(location)) {
				return true;
			}
		return false;
	}

	@Override
	public final void onCellInfo(CellRecord cellInfoRecord) {
	}

	@Override
	public final void onCellLocation(CellBase newLocation) {
		// Only cells that report data service change the place.
		if (newLocation.supportsService(CellRecord.ServiceType.DATA)) 
			this.updatePlace(newLocation);
	}

	@Override
	public final void onSignalChanged(SignalStrength2 signalStrengthInfo) {
	}

	@Override
	public final void serialize(TrafficDatabase database) throws Exception {
		// Each store writes its own pendingTraffic, which is filled in isReady.
		this.spentOutTraffic.serialize(database);
		this.workTraffic.serialize(database);
		this.homeTraffic.serialize(database);
		this.roamingTraffic.serialize(database);
	}

	@Override
	public final void onScanResults(List<ScanResult> results) {

	}

	@Override
	public final void onRssiChanged() {

	}

	private void updatePlace(CellBase newcell) {
		try 
		{
			CellBase tmp = newcell;
			if (tmp == null)
				tmp = CoreMediator.fromNetworkInfo(PlatformRegistry.roaming());
			
			// An ignored cell forces ROAMING. This does not touch lastCell.
			if (NetworkUtil.isCurrentCellIgnored())
				this.setPlace(PlaceType.ROAMING);
			else {
				// Setting SPENT_OUT first clears a sticky ROAMING, so determinePlace can evaluate
				// again. It also charges usage to the place being left.
				this.setPlace(PlaceType.SPENT_OUT);
				this.setPlace(determinePlace(lastNetType));
				// lastCell is updated only after determinePlace, so that call still matches
				// against the previously stored cell.
				lastCell = tmp;
			}
		} catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

	private PlaceType determinePlace(int networkType) {
		PlaceType place = PlaceType.SPENT_OUT;
		String wifiCell = null;
		WifiInfo con = this.cellManagerRef.getConnectionInfo();
		if (con != null){
			wifiCell = con.getBSSID();
		}

		// ROAMING is sticky here; only updatePlace leaves it, through its SPENT_OUT step.
		if (currentPlace == PlaceType.ROAMING)
			return PlaceType.ROAMING;
		
		// network type 3 is the wifi case, where the BSSID decides the place
		if (networkType != 3) {

			// Non-Wi-Fi: the place comes from the learned cell lists, with home checked before
			// work.
			if (lastCell == null) {
				lastCell = CoreMediator.fromNetworkInfo(PlatformRegistry
						.roaming());
			}

			if (containsCell(homeCells, lastCell))
				place = PlaceType.HOME;
			else if (containsCell(workCells, lastCell))
				place = PlaceType.WORK;
			else
				place = PlaceType.SPENT_OUT;

		} else if (wifiCell != null) {
			// On Wi-Fi the BSSID decides, with home checked first. No match, or a null BSSID,
			// leaves SPENT_OUT and learns nothing.
			if (wifiCell.equals(this.homeBssid))
				place = PlaceType.HOME;
			else if (wifiCell.equals(this.workBssid))
				place = PlaceType.WORK;

			if (lastCell != null){
				rememberCell(lastCell, place);
			}
		}
		// Recorded even when the Wi-Fi path did not match, so later cell events evaluate with this
		// type.
		lastNetType = networkType;
		return place;
	}

	@Override
	public final void onWifiStateChanged(int networkType) {
		try {
			PlaceType place = determinePlace(networkType);
			setPlace(place);
		}
		catch (Exception e) {
			CoreMediator.reportException(e);
		}
	}

	/**
	 * On a new day: usage for the stored day, minus the baseline, goes to that day. Then the full
	 * cumulative usage for today goes to today and becomes the new baseline. On the same day: only
	 * the delta since the baseline goes to today. The stores copy or accumulate snapshots, so
	 * keeping today as dayTraffic does not alias a stored entry.
	 */
	private void rollDayIfNeeded() {
		final long currentDate = SystemInfo.getPrimaryCounter();

		this.calendar.setTimeInMillis(currentDate);

		if (this.dayCalendar.get(Calendar.DAY_OF_YEAR) != this.calendar
				.get(Calendar.DAY_OF_YEAR)) {
			final TrafficSnapshot yesterday = this.repository
					.getUsage(this.dayCalendar);

			computeDelta(this.dayTraffic, yesterday);
			addToPlace(this.dayCalendar.getTimeInMillis(), yesterday);

			final TrafficSnapshot today = this.repository
					.getUsage(this.calendar);

			addToPlace(this.calendar.getTimeInMillis(), today);

			this.dayTraffic = today;
		} else {
			final TrafficSnapshot today = this.repository
					.getUsage(this.calendar);

			computeDelta(this.dayTraffic, today);
			addToPlace(this.calendar.getTimeInMillis(), today);
		}

		this.dayCalendar.setTimeInMillis(currentDate);
	}

	public final TreeMap<Long, TrafficSnapshot> getTraffic(PlaceType place,
			long fromDay, long toDay) {
		DailyTrafficStore bundle = null;
		
		switch (place) {
		case HOME:
			bundle = this.homeTraffic;
			break;

		case WORK:
			bundle = this.workTraffic;
			break;

		case SPENT_OUT:
			bundle = this.spentOutTraffic;
			break;

		case ROAMING:
			bundle = this.roamingTraffic;
			break;
		}

		// Returns an empty map when no store matches the place.
		TreeMap<Long, TrafficSnapshot> data = new TreeMap<Long, TrafficSnapshot>();

		if (bundle != null)
			data = bundle.getRange(fromDay, toDay);

		return data;
	}

	/**
	 * Reset home cells
	 */
	public final void resetHome() {
		// Clears the stored home days and identifiers, then re-evaluates the place so the device
		// can leave HOME right away.
		this.homeTraffic.dailyTraffic.clear();
		
		this.homeBssid = null;
		this.homeName = null;
		this.homeCells.clear();
		this.updatePlace(lastCell);
	}

	/**
	 * Reset roaming data
	 */
	public final void clearRoaming() {
		this.roamingTraffic.dailyTraffic.clear();
	}

	/**
	 * Reset spent out cells
	 */
	public final void resetSpentOut() {
		this.spentOutTraffic.dailyTraffic.clear();
	}

	/**
	 * Reset work cells
	 */
	public final void resetWork() {
		this.workTraffic.dailyTraffic.clear();
		
		this.workBssid = null;
		this.workName = null;
		this.workCells.clear();
		this.updatePlace(lastCell);
	}

	/**
	 * Restore location traffic from the preferences and the database
	 * 
	 * @param db
	 *            the database.
	 */
	public final void restore(TrafficDatabase db) {
		this.homeBssid = AppPrefs.getString("loctraffic.bssid_home", null);
		this.homeName = AppPrefs.getString("loctraffic.name_home", null);
		
		String tmp = AppPrefs.getString(
				"loctraffic.servingcells_home", "");
		// Cells are stored as strings each followed by '|'. Empty tokens are skipped.
		if (tmp != null && tmp.length() > 0) {
			for (String cellRef : tmp.split("\\|")) {
				if (cellRef != null && cellRef.length() > 0) {
					final CellBase cellSpecs = CellBase.fromString(cellRef);
					
					this.homeCells.add(cellSpecs);
				}
			}
		}
		
		this.workBssid = AppPrefs.getString("loctraffic.bssid_work", null);
		StringBuilder log = new StringBuilder("Restore_DB BSSID_WORK: ");
		log.append(this.workBssid == null ? "null" : this.workBssid);
		this.workName = AppPrefs.getString("loctraffic.name_work", null);
		tmp = AppPrefs.getString(
				"loctraffic.servingcells_work", "");
				
		if (tmp != null && tmp.length() > 0) {
			for (String cellRef : tmp.split("\\|")) {
				if (cellRef != null && cellRef.length() > 0) {
					final CellBase cellSpecs = CellBase.fromString(cellRef);
					
					this.workCells.add(cellSpecs);
				}
			}
		}

		// Database failures are swallowed; the stores keep whatever they held before.
		try {
			db.loadTotalTrafficByType(
					this.spentOutTraffic.dailyTraffic, PlaceType.SPENT_OUT);

			db.loadTotalTrafficByType(
					this.workTraffic.dailyTraffic, PlaceType.WORK);

			db.loadTotalTrafficByType(
					this.homeTraffic.dailyTraffic, PlaceType.HOME);

			db.loadTotalTrafficByType(this.roamingTraffic.dailyTraffic,
					PlaceType.ROAMING);
		} catch (Exception e) {
		}
	}

	@Override
	public final boolean isReady() {
		// Rolls first so the stores include usage up to now before each store snapshots its days.
		this.rollDayIfNeeded();
		
		PreferencesWriter prefs = new PreferencesWriter();
		prefs.putString("loctraffic.bssid_home", this.homeBssid);
		prefs.putString("loctraffic.name_home", this.homeName);
		
		// Writes the same '|'-terminated format that restore splits.
		StringBuffer buf = new StringBuffer();
		for (CellBase location : this.homeCells) {
			buf.append(location.toString());
			buf.append('|');
		}
		prefs.putString("loctraffic.servingcells_home", buf.toString());
		prefs.putString("loctraffic.bssid_work", this.workBssid);
		prefs.putString("loctraffic.name_work", this.workName);
		
		buf.setLength(0);
		for (CellBase location : this.workCells) {
			buf.append(location.toString());
			buf.append('|');
		}
		prefs.putString("loctraffic.servingcells_work", buf.toString());
		prefs.apply();

		// Each call prunes that store and fills its pendingTraffic for a later serialize.
		this.spentOutTraffic.isReady();
		this.workTraffic.isReady();
		this.homeTraffic.isReady();
		this.roamingTraffic.isReady();

		return true;
	}

	@Override
	public final void flush() {
		// Drops the prepared copies only; the day maps stay.
		this.spentOutTraffic.pendingTraffic.clear();
		this.workTraffic.pendingTraffic.clear();
		this.homeTraffic.pendingTraffic.clear();
		this.roamingTraffic.pendingTraffic.clear();
	}

	@Override
	public final String getVersionName() {
		return "RO.LocationTraffic";
	}
}
