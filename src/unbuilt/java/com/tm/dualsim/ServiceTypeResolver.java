/*
 * Decides which services (data, voice, SMS) an operator serves. When dual SIM is not active, all
 * three are returned. From API 24 the operator code is compared with each service's network
 * operator. Below that, MCC and MNC are matched against the subscription entries of the mediator's
 * DualSimInfo.
 */
package com.tm.dualsim;

import com.tm.config.CoreMediator;
import com.tm.device.monitor.OperatorInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.service.ServiceState;
import com.tm.service.ServiceState.ServiceType;

import java.util.HashSet;

public final class ServiceTypeResolver {
	
	/**
	 * Data is assigned only to a matching entry that is the data default. Voice and SMS also go to
	 * a matching entry when no entry holds that default: with no voice default anywhere, every
	 * matching SIM gets VOICE.
	 */
	private static HashSet<ServiceType> collectServiceTypes(int mcc, int mnc) {
		DualSimInfo dualSimData = CoreMediator.instance.heartbeat;
		HashSet<ServiceType> serviceTypes = new HashSet<>();

		if (dualSimData != null) {
			for (SimInfo info : dualSimData.subscriptions) {
				if ((info.mcc == mcc) && (info.mnc == mnc)) {
					if (info.dataActive) {
						serviceTypes.add(ServiceState.ServiceType.DATA);
					}
					if (info.voiceActive || !dualSimData.hasService(ServiceState.ServiceType.VOICE)) {
						serviceTypes.add(ServiceState.ServiceType.VOICE);
					}
					if (info.smsActive || !dualSimData.hasService(ServiceState.ServiceType.SMS)) {
						serviceTypes.add(ServiceState.ServiceType.SMS);
					}
					// The set accumulates across matching entries, so NOT_IN_SERVICE is added only
					// if nothing was collected by this or an earlier match.
					if (serviceTypes.isEmpty()) {
						serviceTypes.add(ServiceType.NOT_IN_SERVICE);
					}
				}

			}
		}
		// When no entry matches the MCC/MNC pair, all three services are assumed.
		if (serviceTypes.isEmpty()) {
			serviceTypes.add(ServiceType.VOICE);
			serviceTypes.add(ServiceType.DATA);
			serviceTypes.add(ServiceType.SMS);
		}

		return serviceTypes;
	}

	public static HashSet<ServiceType> getServiceTypes(OperatorInfo operator) {
		final HashSet<ServiceType> serviceTypes = new HashSet<>();
		final DualSimInfo dualSimData = CoreMediator.instance.heartbeat;
		if (dualSimData != null && dualSimData.isDualSimActive()) {
			if (PlatformRegistry.getSdkVersion() >= 24) {
				return getServiceTypesByKey(operator.getOperatorCode());
			} else {
				return collectServiceTypes(operator.mcc, operator.mnc);
			}
		}

		serviceTypes.add(ServiceType.VOICE);
		serviceTypes.add(ServiceType.DATA);
		serviceTypes.add(ServiceType.SMS);

		return serviceTypes;
	}

	/**
	 * Each service is added only when its per-service telephony proxy reports the same network
	 * operator as the key, so the result may be empty.
	 */
	private static HashSet<ServiceType> getServiceTypesByKey(String key) {
		HashSet<ServiceType> serviceTypes = new HashSet<>();

		TelephonyProxy tmr = PlatformRegistry.dataRoaming();

		if (tmr != null) {
			String anchorkey = tmr.getNetworkOperator();
			if (key.equals(anchorkey)) {
				serviceTypes.add(ServiceType.DATA);
			}
		}

		tmr = PlatformRegistry.voiceRoaming();

		if (tmr != null) {
			String anchorkey = tmr.getNetworkOperator();
			if (key.equals(anchorkey)) {
				serviceTypes.add(ServiceType.VOICE);
			}
		}

		tmr = PlatformRegistry.smsRoaming();

		if (tmr != null) {
			String anchorkey = tmr.getNetworkOperator();
			if (key.equals(anchorkey)) {
				serviceTypes.add(ServiceType.SMS);
			}
		}


		return serviceTypes;
	}
}
