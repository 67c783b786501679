/*
 * Tracks the device's active SIM subscriptions and whether more than one is active, and refreshes
 * them on subscription-change and screen-off callbacks once the constructor has registered this
 * object as a listener. updateSubscriptions rebuilds the shared subscriptions list under the
 * object lock. It marks the entry holding the default data, voice and SMS subscription, and logs
 * the entries as tags only when the rebuilt set differs from the previous snapshot. appendTo,
 * hasService and the getters only read that list, and reportSubscriptions logs it again on
 * request. sdkVersion is static, so each construction overwrites it for every instance.
 */
package com.tm.dualsim;

import android.telephony.SubscriptionInfo;

import com.tm.config.CoreMediator;
import com.tm.device.SystemInfo;
import com.tm.listeners.ScreenObserver;
import com.tm.listeners.ScreenStateListener;
import com.tm.listeners.SubscriptionListener;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.SubscriptionProxy;
import com.tm.platform.services.TelephonyProxy;
import com.tm.service.ServiceState;

import java.util.List;

public final class DualSimInfo implements SubscriptionListener, ScreenStateListener {

	public boolean dualSimEnabled = false;
	public List<IccSimInfo> subscriptions = new java.util.ArrayList<>();
	/**
	 * Holds a copy of the last rebuilt list; it stays null until the first complete update, so
	 * that update always logs.
	 */
	private List<IccSimInfo> previousSubscriptions = null;
	private String networkName = "";
	/**
	 * Stays -1 until a constructor runs; at -1, updateSubscriptions returns at once and
	 * isDualSimActive is false.
	 */
	private static int sdkVersion = -1;

	public DualSimInfo() {
		sdkVersion = PlatformRegistry.getSdkVersion();
		CoreMediator.instance.getSensorRegistry().addListener(this);
	}

	private void logSubscriptions() {
		if (this.subscriptions == null) {
			return;
		}

		for (IccSimInfo s : this.subscriptions) {
			CoreMediator.instance.putTag("SubInf", s.describe(0));
		}
	}

	@Override
	public void onScreenOn(ScreenObserver.ScreenState state) {
	}

	@Override
	public void onScreenOff(ScreenObserver.ScreenState state) {
		// A screen-off event triggers a full refresh; screen-on does nothing.
		updateSubscriptions();
	}

	/**
	 * Produces a brace-delimited record; with dual SIM off and an empty state name it yields
	 * "dualSIMInf{v{1}ds{0}dst{}}".
	 */
	public void appendTo(StringBuilder builder) {
		if (builder == null) {
			return;
		}

		builder.append("dualSIMInf{v{1}");
		builder.append("ds{");
		builder.append(this.dualSimEnabled ? 1 : 0);
		builder.append("}dst{");
		builder.append(this.networkName);
		builder.append("}");

		// Entries are written only in dual-SIM mode, each tagged with its position in the list,
		// e.g. e0, e1.
		if (this.dualSimEnabled && !this.subscriptions.isEmpty()) {
			for (int i = 0; i < this.subscriptions.size(); i++) {
				builder.append(this.subscriptions.get(i).describe(i));
			}
		}

		builder.append("}");
	}

	/**
	 * Returns true if any entry carries the flag for the requested type; any other type, and an
	 * empty list, give false.
	 */
	public boolean hasService(ServiceState.ServiceType service) {

		if (!this.subscriptions.isEmpty()) {
			for (SimInfo sub : this.subscriptions) {
				if (service == ServiceState.ServiceType.DATA && sub.dataActive) {
					return true;
				} else if (service == ServiceState.ServiceType.VOICE && sub.voiceActive) {
					return true;
				} else if (service == ServiceState.ServiceType.SMS && sub.smsActive) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Needs an API level above 21, because on 21 the enabled flag comes only from the telephony
	 * state string.
	 */
	public boolean isDualSimActive() {
		return (sdkVersion > 21) && this.dualSimEnabled;
	}

	/**
	 * Returns the first entry flagged as default for data, or null when none is; the voice and SMS
	 * getters below work the same way.
	 */
	public SimInfo getDataSubscription() {
		if (this.subscriptions != null && !this.subscriptions.isEmpty()) {
			for (IccSimInfo s : this.subscriptions) {
				if (s.dataActive) {
					return s;
				}
			}
		}
		return null;
	}

	public SimInfo getVoiceSubscription() {
		if (this.subscriptions != null && !this.subscriptions.isEmpty()) {
			for (IccSimInfo s : this.subscriptions) {
				if (s.voiceActive) {
					return s;
				}
			}
		}
		return null;
	}

	public SimInfo getSmsSubscription() {
		if (this.subscriptions != null && !this.subscriptions.isEmpty()) {
			for (IccSimInfo s : this.subscriptions) {
				if (s.smsActive) {
					return s;
				}
			}
		}
		return null;
	}

	public void reportSubscriptions() {
		logSubscriptions();
	}

	public void updateSubscriptions() {
		synchronized (this) {
			// API 20 and below have no subscription data, so the state is left untouched.
			if (sdkVersion <= 20) {
				return;
			}

			try {

				// API 21 counts dual SIM as enabled when the state string is non-empty and not
				// "unknown" in any letter case; the list is never rebuilt on this level.
				if (sdkVersion == 21) {
					TelephonyProxy tp = PlatformRegistry.roaming();
					this.networkName = tp.getDualSimState();
					this.dualSimEnabled = (this.networkName != null && this.networkName.length() > 0 && !this.networkName.toLowerCase().equals("unknown"));
				}

				if (sdkVersion <= 21) {
					return;
				}

				SubscriptionProxy sp = PlatformRegistry.power();

				this.networkName = sp.getDualSimState();
				// Dual SIM requires at least two active subscriptions; otherwise the method
				// returns, leaving the list and the snapshot as they were.
				this.dualSimEnabled = sp.getActiveSubscriptionCount() > 1;
				if (!this.dualSimEnabled) {
					return;
				}

				int curVoiceSubId = sp.getDefaultVoiceSubscriptionId();
				int curSmsSubId = sp.getDefaultSmsSubscriptionId();
				int curDataSubId = sp.getDefaultDataSubscriptionId();

				List<SubscriptionInfo> sl = sp.getActiveSubscriptionInfoList();
				// Returns before the clear, so an empty platform answer keeps the previous
				// entries.
				if (sl == null || sl.isEmpty()) {
					return;
				}

				this.subscriptions.clear();

				// One counter value and one opt-out reading are shared by every entry built in
				// this pass.
				final long cts = SystemInfo.getPrimaryCounter();
				final boolean optedOut = CoreMediator.isUserOptedOut();

				// a failure while building or adding an entry aborts the whole update
				for (SubscriptionInfo subInfo : sl) {

					IccSimInfo sub = new IccSimInfo(subInfo, cts);
					// Each flag comes from comparing the subscription id with the platform
					// default: with defaults data=2 and voice=1, the entry with id 1 gets
					// voiceActive only.
					sub.dataActive = (sub.subscriptionId == curDataSubId);
					sub.voiceActive = (sub.subscriptionId == curVoiceSubId);
					sub.smsActive = (sub.subscriptionId == curSmsSubId);
					// Above API 22 the device id of the entry's slot is read; tacCode keeps its
					// first eight characters, or "" when there is no id, while the full device and
					// subscriber ids are filled only when isUserOptedOut returns true.
					if (sdkVersion > 22) {
						try {
							TelephonyProxy tp = PlatformRegistry.roaming();
							if (tp != null) {
								String devId = tp.getDeviceId(sub.simSlotIndex);
								sub.tacCode = ((devId != null && devId.length() > 0) ? devId.substring(0,8) : "");
								if (optedOut) {
									sub.deviceId = devId;
									sub.simId = tp.getSubscriberId(sub.subscriptionId);
								}
							}
						} catch (Exception ex) {
							CoreMediator.reportException(ex);
						}
					}
					// simIdReduced drops the last six characters, so a 15-character subscriber id
					// keeps 9 and an id of six or fewer characters leaves the field "".
					try {
						TelephonyProxy tp = PlatformRegistry.roaming();
						if (tp != null) {
							String siid = tp.getSubscriberId(sub.subscriptionId);
							if (siid != null && siid.length() > 6) {
								sub.simIdReduced = siid.substring(0, siid.length() - 6);
							}
						}
					}catch (Exception ex) {
						CoreMediator.reportException(ex);
					}

					this.subscriptions.add(sub);
				}

				// Equality uses size plus containsAll with IccSimInfo.equals, which includes the
				// default flags, so moving the default data SIM counts as a change and is logged.
				boolean equal = false;

				if (this.subscriptions != null && this.previousSubscriptions != null) {
					equal = (this.subscriptions.size() == this.previousSubscriptions.size() && this.subscriptions.containsAll(this.previousSubscriptions));
				}

				if (!equal) {
					logSubscriptions();
				}

				// Copies the list, so the clear in the next update cannot empty the snapshot.
				this.previousSubscriptions = new java.util.ArrayList<>(this.subscriptions);
			}
			catch (Exception ex) {
				CoreMediator.reportException(ex);
			}
		}
	}

	@Override
	public void onSubscriptionsChanged() {
		updateSubscriptions();
	}
}
