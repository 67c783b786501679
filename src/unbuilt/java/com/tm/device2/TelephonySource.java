/*
 * Wraps TelephonyManager behind TelephonyProxy and returns fixed defaults when the manager is
 * missing, phone-state access is absent, or the platform level is too old: an empty string, an
 * empty list, or an idle or unknown constant. The manager is fetched lazily from the context by
 * getTelephonyManager, which nearly every method calls before it reads the telephonyManager field
 * directly. On API 24 and later, forSubscription builds per-subscription instances from
 * createForSubscriptionId, and these carry the subscription id that getNetworkOperator2 uses to
 * choose its path. Calls that the public API lacks are made by method name through Java
 * reflection; failures are reported through reportException and replaced by defaults.
 */
package com.tm.device2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.tm.cell.CellBase;
import com.tm.cell.CellRecord;
import com.tm.config.CoreMediator;
import com.tm.db.ReflectionHelper2;
import com.tm.platform.services.TelephonyProxy;
import com.tm.device.monitor.OperatorInfo;
import com.tm.dualsim.DualSimInfo;
import com.tm.dualsim.SimInfo;
import com.tm.network.NetworkType2;
import com.tm.qos.ServiceStateHolder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static com.tm.config.CoreMediator.getSdkBuild;
import static com.tm.config.CoreMediator.reportException;
import static com.tm.device.SystemInfo.getMemoryUsage;
import static com.tm.device2.PlatformRegistry.getSdkVersion;

/**
 * Provides access to telephony related functions.
 *
 */
@SuppressLint({"NewApi", "PrivateApi"})
public final class TelephonySource implements TelephonyProxy {

	private TelephonyManager telephonyManager;
	private Context context;
	// Stays INVALID_SUBSCRIPTION_ID for the context-based instance; only per-subscription
	// instances hold a real id.
	private int subscriptionId;
	
	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	TelephonySource(Context context) {
		this.subscriptionId = SubscriptionManager.INVALID_SUBSCRIPTION_ID;
		this.context = context;
	}
	
	/**
	 * Constructor. Instance for a subscription.
	 * 
	 * @param manager
	 * @param subId
	 */
	private TelephonySource(TelephonyManager manager, int subId) {
		// No context is stored here, so this instance depends on the given manager being non-null,
		// because getTelephonyManager cannot fetch one again.
		this.telephonyManager = manager;
		this.subscriptionId = subId;
	}
	
	// Needs context to be set whenever the field is still null.
	private TelephonyManager getTelephonyManager() {
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}
	
	// Builds a new reflector on every call from the manager's runtime class. It returns null when
	// there is no manager or the class lookup fails; a lookup failure is ignored silently and
	// other failures are reported.
	private ReflectionHelper2 getReflectiveHandle() {
		ReflectionHelper2 reflector = null;
		if (getTelephonyManager() != null) {
    		try {
    			Class<?> c = Class.forName(telephonyManager.getClass().getName());
    			if (c != null) {
    				reflector = new ReflectionHelper2(telephonyManager, c);
    			}
    		} catch (ClassNotFoundException e) {
				// Ignore
			} catch (Exception e) {
				reportException(e);
			}
		}
		return reflector;
	}
	
	/**
	 * Identify the best cell fitting a logical SIM.
	 * 
	 * Do a best effort approach while parsing the list of serving cells and return the best cell.
	 * If the passed in list is null or empty, null is returned.
	 * 
	 * @param cells
	 *            list of serving cells
	 * @return A serving cell, or null if no cell was found.
	 */
	@TargetApi(18)
	private static CellInfo selectCellInfo(List<CellInfo> cells) {
		// Null or empty input, or API 17 and below, gives null. A single cell, no DualSimInfo, or
		// no data subscription gives the first cell. Otherwise the first GSM, WCDMA or LTE cell
		// whose MCC and MNC both equal the data SIM's is chosen. For example, with cells 100/1 and
		// 100/2 and a data SIM of 100/2, the second cell is returned. Other cell types never
		// match, and with no match the first cell is returned.
		if (getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR1 && cells != null && !cells.isEmpty()) {
			if (cells.size() == 1) {
				return cells.get(0);
			}
			
			DualSimInfo dSimInfo = CoreMediator.instance.heartbeat;
			if (dSimInfo == null) {
				return cells.get(0);
			}
			
			
			SimInfo simInfo = dSimInfo.getDataSubscription();
			if (simInfo == null) {
				return cells.get(0);
			}

			for (CellInfo currentCell : cells) {
				boolean matchFound = false;

				if (getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR1 && currentCell instanceof CellInfoGsm && simInfo != null && currentCell != null) {
					final CellIdentityGsm identity = ((CellInfoGsm) currentCell).getCellIdentity();
					matchFound = identity != null && identity.getMcc() == simInfo.mcc && identity.getMnc() == simInfo.mnc;
				} else if (getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR1 && currentCell instanceof CellInfoWcdma && simInfo != null && currentCell != null) {
					final CellIdentityWcdma identity = ((CellInfoWcdma) currentCell).getCellIdentity();
					matchFound = identity != null && identity.getMcc() == simInfo.mcc && identity.getMnc() == simInfo.mnc;
				} else if (getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR1 && currentCell instanceof CellInfoLte && simInfo != null && currentCell != null) {
					final CellIdentityLte identity = ((CellInfoLte) currentCell).getCellIdentity();
					matchFound = identity != null && identity.getMcc() == simInfo.mcc && identity.getMnc() == simInfo.mnc;
				}

				if (matchFound) {
					return currentCell;
				}
			}
			return cells.get(0);
		}
		return null;
	}

	/**
	 * @return the IMEI, MEID or empty string if there is no permission
	 */
	@TargetApi(26)
	private static String getDeviceIdentifier(Integer subId, TelephonyManager telephonyManager) {
		// Without a manager or phone-state access the result is an empty string, not null.
		if (telephonyManager == null || !CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			return "";
		}
		
		// for devices with CDMA stack return the MEID
		if (telephonyManager.getNetworkType() == NetworkType2.CDMA.code) {
			// Taken when the current network type equals the CDMA code, so the same device reports
			// MEID or IMEI depending on the network in use; the int overloads receive subId when
			// one is given.
			if (subId != null) {
				return telephonyManager.getMeid(subId);
			} else {
				return telephonyManager.getMeid();
			}
		} else {
			if (subId != null) {
				return telephonyManager.getImei(subId);
			} else {
				return telephonyManager.getImei();
			}
		}
	}

	/**
	 * Invoke method returning a string value.
	 * 
	 * @param methodName method to be invoked
	 * @param subId subscription ID for which to create the instance
	 * @return Result of invoking the method.
	 */
	private String invokeStringMethod(String methodName, Integer subId) {
		try {
			// Looks up a zero-argument method when subId is null and a single int parameter
			// otherwise. An empty name, no reflector, no such method or any exception gives "",
			// while a null returned by the invoked method passes through as null.
			if (methodName != null && !methodName.isEmpty()) {
				ReflectionHelper2 reflector = getReflectiveHandle();
				if (reflector != null) {
		            Method m = null;
		            if (subId == null) {
		            	m = reflector.findMethod(methodName, new Class<?>[0]);
		            } else {
		            	m = reflector.findMethod(methodName, new Class<?>[]{int.class});
		            }
		            if (m != null) {
		            	return subId == null ? ((String) m.invoke(reflector.target)) :
		            		((String) m.invoke(reflector.target, subId));
		            }
				}
			}
		} catch (Exception e) {
			reportException(e);
		}
		return "";
	}

	/**
	 * Create a subscription source model for a subscription ID.
	 * 
	 * @param subId subscription ID for which to create the instance
	 * @return Instance of the model or <code>null</code>.
	 */
	private TelephonySource forSubscription(int subId) {
		if (getTelephonyManager() == null) {
			return null;
		}
		
		// Negative ids, or platforms below API 24, return this unscoped instance. For example,
		// subId -1 reads the default subscription, while subId 2 on API 24 gets a new scoped
		// instance.
		if (subId >= 0 && getSdkVersion() >= Build.VERSION_CODES.N) {
		    return new TelephonySource(telephonyManager.createForSubscriptionId(subId), subId);
		}
		return this;
    }

	/**
	 * Get the subscriber ID of the subscription.
	 * 
	 * @param subId subscription ID for which to get the ID
	 * @return Subscriber ID or empty string.
	 */
	private String getSubscriberIdForSub(int subId) {
		// Looks up getSubscriberId(int) by name on the manager's runtime class and makes it
		// accessible; any failure is reported and gives "".
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			try {
				Method m = Class.forName(telephonyManager.getClass().getName())
						.getDeclaredMethod("getSubscriberId", int.class);
				if (m != null) {
					m.setAccessible(true);
					return (String) m.invoke(telephonyManager, subId);
				}
			} catch (Exception e) {
				reportException(e);
			}
		}
		return "";
	}

	@Override
	public final void endCall() {
		// Acts only with phone-state access and at API 26 or below; in every other case the call
		// does nothing.
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			if (getSdkVersion() <= 26) {
				try {
	            	Method m = telephonyManager.getClass().getDeclaredMethod("endCall");
	            	if (m != null) {
	            		m.setAccessible(true);
	            		m.invoke(telephonyManager);
	            	}
				} catch (Exception e) {
					reportException(e);
				}
			}
		}
	}

	@Override
	public final ServiceStateHolder getServiceState2() {
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			// Never returns null: below API 26, or without a manager or access, an empty
			// ServiceStateHolder is returned instead.
			if (getSdkVersion() >= Build.VERSION_CODES.O) {
				ServiceState serviceState = getTelephonyManager().getServiceState();
				return new ServiceStateHolder(serviceState);
			} else {
				return new ServiceStateHolder();
			}
		} else {
			return new ServiceStateHolder();
		}
	}

	@Override
	public final String getNetworkOperator2() {
		// Scoped instances with dual-SIM data support below API 26 read the operator through
		// getNetworkOperator(int) by reflection. All other cases use the manager's own value,
		// including the default instance, whose id is INVALID_SUBSCRIPTION_ID.
		int subId = getSubscriptionId();
		if (subId >= 0) {
			int sdkVersion = getSdkVersion();
			if (isDataSupported() && sdkVersion < Build.VERSION_CODES.O) {
				return invokeStringMethod("getNetworkOperator", subId);
    		} else if (getTelephonyManager() != null) {
				return telephonyManager.getNetworkOperator();
			}
		} else if (getTelephonyManager() != null) {
			return telephonyManager.getNetworkOperator();
		}
		return "";
	}

	@Override
	public final String getOperatorForSub(int subId) {
		// On API 23 the id is read by reflection for subId; on API 24 and later a scoped instance
		// is built and asked for its subscriber ID; older platforms give "". forSubscription
		// cannot return null here because the manager was checked first.
		if (getSdkVersion() == Build.VERSION_CODES.M) {
        	return getSubscriberIdForSub(subId);
        } else if (getSdkVersion() >= Build.VERSION_CODES.N) {
			if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
				return forSubscription(subId).getSubscriberId();
			} else {
				return "";
			}
		} else {
			return "";
    	}
	}

	@Override
	public final void listen(PhoneStateListener listener, int events) {
		if (getTelephonyManager() != null) {
			telephonyManager.listen(listener, events);
		}
	}

	@Override
	public final void call(String phoneNumber) {
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			// From API 18 the reflective call takes two strings, the getSdkBuild value followed by
			// the number; below API 18 it takes only the number. Above API 26 nothing happens.
			if (getSdkVersion() <= 26) {
				// Presentation parameters
				Class<?>[] callParams = new Class<?>[]{String.class};
				if (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
					callParams = new Class<?>[]{String.class, String.class};
				}
	            try {
	            	Method m = telephonyManager.getClass().getDeclaredMethod("call", callParams);
	            	if (m != null) {
	            		m.setAccessible(true);
	            		// Invoke correct method
	    				if (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
	    					m.invoke(telephonyManager, getSdkBuild(), phoneNumber);
	    				} else {
	    					m.invoke(telephonyManager, phoneNumber);
	    				}
	            	}
	            } catch (Exception e) {
					reportException(e);
				}
			}
		}
	}
	
	@Override
	public final String getSimOperator() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getSimOperator();
		}
		return "";
	}

	@Override
	public final String getDeviceIdForSub(int subId) {
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			// Below API 23 the result is "", from API 26 the IMEI or MEID comes from
			// getDeviceIdentifier, and in between getDeviceId(int) is used.
			if (getSdkVersion() < Build.VERSION_CODES.M) {
				return "";
			}
			if (getSdkVersion() >= Build.VERSION_CODES.O) {
				return getDeviceIdentifier(subId, telephonyManager);
			} else {
				return telephonyManager.getDeviceId(subId);
			}
		}
		return "";
	}

	// Returns a boxed value so that a missing manager shows as null; callers must check for null
	// before unboxing.
	@Override
	public final Boolean isRoaming() {
		if (getTelephonyManager() != null) {
			return telephonyManager.isNetworkRoaming();
		}
		return null;
	}

	@Override
	public final CellBase getCellLocation2() {
		// Get cell info for data service
		if (isDataSupported()) {
			// With dual-SIM data support, the first cell in PlatformRegistry.roaming()'s cell list
			// that supports the DATA service type is preferred. If none qualifies, control falls
			// through to the registered-cell lookup below.
			final CellRecord.ServiceType dataService = CellRecord.ServiceType.DATA;
			final List<CellRecord> cellRecords = new ArrayList<CellRecord>();
			if (getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				TelephonyProxy telManager = PlatformRegistry.roaming();
				if (telManager != null) {
					for (CellInfo cellInfo : telManager.getAllCellInfo()) {
						CellRecord cellRecord = new CellRecord(getMemoryUsage(), cellInfo, CellRecord.RecordType.CELL_INFO);
						if (cellRecord.cell.supportsService(dataService)) {
							cellRecords.add(cellRecord);
						}
					}
				}
			}
			final CellBase cell;
			if (!cellRecords.isEmpty()) {
				cell = cellRecords.get(0).cell;
			} else {
				cell = null;
			}
			if (cell != null) {
				return cell;
			}
		}
		
		// Get registered cell for UI display
		if (getSdkVersion() >= Build.VERSION_CODES.O) {
			// From API 26 the registered cells go through selectCellInfo, and its possibly null
			// result goes straight to CellBase.fromCellInfo. Below API 26 the legacy cell location
			// is combined with the network operator code, name and country.
			CellInfo registeredCell = selectCellInfo(getRegisteredCellInfo());
			return CellBase.fromCellInfo(registeredCell);
		} else {
			OperatorInfo operatorInfo = new OperatorInfo(OperatorInfo.OperatorSource.NETWORK)
					.setOperatorCode(getTelephonyManager().getNetworkOperator())
					.setOperatorName(getTelephonyManager().getNetworkOperatorName())
					.setCountryCode(getTelephonyManager().getNetworkCountryIso());
			return CellBase.fromLocation(getTelephonyManager().getCellLocation(), operatorInfo);
		}
	}

	@Override
	public final TelephonyProxy getSubscriptionSource(int subId) {
		return forSubscription(subId);
	}

	@Override
	public final boolean isDataSupported() {
		// False unless the shared DualSimInfo exists and reports dual SIM as enabled; in that case
		// true from API 18.
		DualSimInfo dSimInfo = CoreMediator.instance.heartbeat;
		if (dSimInfo == null || !dSimInfo.dualSimEnabled) {
			return false;
		} else {
			// API level 18
			return getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR2;
		}
	}

	@Override
	public final String getSubscriberId() {
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			return telephonyManager.getSubscriberId();
		}
		return "";
	}

	@Override
	public final String getDeviceId() {
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			if (getSdkVersion() >= Build.VERSION_CODES.O) {
				return getDeviceIdentifier(null, telephonyManager);
			} else {
				return telephonyManager.getDeviceId();
			}
		}
		return "";
	}

	@Override
	public final int getDataActivity() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getDataActivity();
		}
		return TelephonyManager.DATA_ACTIVITY_NONE;
	}

	@SuppressLint("MissingPermission")
	@Override
	public final int getSimState() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getSimState();
		}
		return TelephonyManager.SIM_STATE_UNKNOWN;
	}

	@SuppressLint("MissingPermission")
	@Override
	public final String getSimCountryIso() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getSimCountryIso();
		}
		return "";
	}

	@SuppressLint("MissingPermission")
	@Override
	public final String getSimOperatorName() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getSimOperatorName();
		}
		return "";
	}

	@Override
	public final String getNetworkCountryIso2() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getNetworkCountryIso();
		}
		return "";
	}

	@Override
	public final String getNetworkOperatorName2() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getNetworkOperatorName();
		}
		return "";
	}

	@Override
	public final int getCallState() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getCallState();
		}
		return TelephonyManager.CALL_STATE_IDLE;
	}

	@Override
	public final List<CellInfo> getAllCellInfo() {
		// A null platform list is turned into an empty one so callers can iterate without a null
		// check.
		if (getTelephonyManager() != null) {
			List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();
			if (cellInfo != null) {
				return cellInfo;
			}
		}
		return new ArrayList<CellInfo>(0);
	}

	@Override
	public final int getPhoneType() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getPhoneType();
		}
		return TelephonyManager.PHONE_TYPE_NONE;
	}

	@SuppressLint("MissingPermission")
	@Override
	public final String getDeviceSoftwareVersion() {
		if (getTelephonyManager() != null && CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
			return telephonyManager.getDeviceSoftwareVersion();
		}
		return "";
	}

	@SuppressLint("MissingPermission")
	@Override
	public final boolean hasIccCard() {
		return getTelephonyManager() != null && telephonyManager.hasIccCard();
	}

	@Override
	public final List<NeighboringCellInfo> getNeighboringCellInfo() {
		if (getTelephonyManager() != null) {
			List<NeighboringCellInfo> neighboringCells = telephonyManager.getNeighboringCellInfo();
			if (neighboringCells != null) {
				return neighboringCells;
			}
		}
		return new ArrayList<NeighboringCellInfo>(0);
	}

	@Override
	public final int getDataState() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getDataState();
		}
		return TelephonyManager.DATA_DISCONNECTED;
	}

	@Override
	public final int getNetworkType() {
		if (getTelephonyManager() != null) {
			return telephonyManager.getNetworkType();
		}
		return NetworkType2.UNKNOWN.code;
	}

	@Override
	public final String getMultiSimConfiguration() {
		// Works only at API 26 or below and returns the invoked result's toString; any failure
		// gives "".
		if (getTelephonyManager() != null && getSdkVersion() <= 26) {
			try {
				Method m = Class.forName(telephonyManager.getClass().getName())
						.getDeclaredMethod("getMultiSimConfiguration");
				if (m != null) {
					m.setAccessible(true);
					return m.invoke(telephonyManager).toString();
				}
			} catch (Exception e) {
				reportException(e);
			}
			return "";
		}
		return "";
	}

	@Override
	public final List<CellInfo> getRegisteredCellInfo() {
		final List<CellInfo> registeredServing = new ArrayList<>();
		// Requires an API level above 16. Only cells marked as registered are kept, and when
		// nothing qualifies the list is empty, not null.
		if (getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN && getTelephonyManager() != null) {
			List<CellInfo> cellInfo = telephonyManager.getAllCellInfo();

			if (cellInfo != null && !cellInfo.isEmpty()) {
				for (CellInfo cell : cellInfo) {
					if (cell.isRegistered()) {
						registeredServing.add(cell);
					}
				}
			}
		}
		return registeredServing;
	}

	@Override
	public final int getSubscriptionId() {
		return subscriptionId;
	}

	@Override
	public final boolean isDataEnabled() {
		// False below API 26 or without a manager.
		return getSdkVersion() >= Build.VERSION_CODES.O && getTelephonyManager() != null
				? telephonyManager.isDataEnabled() : false;
	}

	@Override
	public final boolean hasCarrierPrivileges() {
		// False below API 22 or without a manager.
		return getTelephonyManager() != null && getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP_MR1
				? telephonyManager.hasCarrierPrivileges() : false;
	}
}
