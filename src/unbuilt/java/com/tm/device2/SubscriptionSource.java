/*
 * Wraps the platform SubscriptionManager behind SubscriptionProxy and turns a missing permission,
 * an old platform level or a thrown exception into a fixed fallback: an empty list, 0, the invalid
 * subscription id, or a no-op. Every public method first calls getSubscriptionManager, which
 * re-checks phone-state access each time and fetches the system service lazily. It caches the
 * service in a field that the methods then read directly. Default subscription ids come from the
 * static platform calls on API 24 and later, and below that from a call by method name that the
 * constructor prepares.
 */
package com.tm.device2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.SubscriptionManager.OnSubscriptionsChangedListener;

import com.tm.config.CoreMediator;
import com.tm.db.ReflectionHelper2;
import com.tm.platform.services.SubscriptionProxy;

import java.util.ArrayList;
import java.util.List;

import static com.tm.config.CoreMediator.reportException;
import static com.tm.device2.PlatformRegistry.getSdkVersion;

/**
 * Provides access to subscription related functions.
 *
 */
@SuppressLint("NewApi")
public final class SubscriptionSource implements SubscriptionProxy {

	/**
	 * Cached service; it is reset to null whenever phone-state access is missing, so a later call
	 * fetches it again once access returns.
	 */
	private SubscriptionManager subscriptionManager;
	private Context context;
	/**
	 * Built only below API 24 and only when the manager was available at construction; otherwise
	 * it stays null and the by-name fallback for default ids is skipped.
	 */
	private ReflectionHelper2 reflector;
	
	/**
	 * Constructor.
	 *
	 * @param context
	 */
	SubscriptionSource(Context context) {
		this.context = context;
		if (getSdkVersion() < 24 && getSubscriptionManager() != null) {
			reflector = new ReflectionHelper2(new Object(), subscriptionManager.getClass());
		}
	}

	private SubscriptionManager getSubscriptionManager() {
		try {
			// Checked on every call, so revoked access clears the cache instead of leaving an old
			// manager in use.
			if (!CoreMediator.getLocationHelper().hasPhoneStateAccess()) {
				subscriptionManager = null;
			} else if (subscriptionManager == null && getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP_MR1) {
				subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
			}
		} catch (Exception e) {
			// The failure is reported and yields null, which callers treat like an unavailable
			// service.
			reportException(e);
			return null;
		}
		return subscriptionManager;
	}

	/**
	 * Returns an empty list when the service is unavailable or the call throws; otherwise the
	 * platform result is passed through unchanged.
	 */
	@Override
	public final List<SubscriptionInfo> getActiveSubscriptions() {
		try {
			if (getSubscriptionManager() != null) {
				return subscriptionManager.getActiveSubscriptionInfoList();
			}
		} catch (Exception e) {
			reportException(e);
		}
		return new ArrayList<>();
	}
	
	@Override
	public final void addSubscriptionListener(OnSubscriptionsChangedListener listener) {
		try {
			if (getSubscriptionManager() != null) {
				subscriptionManager.addOnSubscriptionsChangedListener(listener);
			}
		} catch (Exception e) {
			reportException(e);
		}
	}
	
	/**
	 * Yields 0 when the service is unavailable, and getSimMode maps that to "UNKNOWN".
	 */
	@Override
	public final int getMaxSubscriptionCount() {
		try {
			if (getSubscriptionManager() != null) {
				return subscriptionManager.getActiveSubscriptionInfoCountMax();
			}
		} catch (Exception e) {
			reportException(e);
		}
		return 0;
	}
	
	@Override
	public final void removeSubscriptionListener(OnSubscriptionsChangedListener listener) {
		try {
			if (getSubscriptionManager() != null) {
				subscriptionManager.removeOnSubscriptionsChangedListener(listener);
			}
		} catch (Exception e) {
			reportException(e);
		}
	}
	

	@Override
	public final int getDefaultVoiceSubId() {
		try {
			if (getSdkVersion() >= Build.VERSION_CODES.N && getSubscriptionManager() != null) {
				return SubscriptionManager.getDefaultVoiceSubscriptionId();
			} else if (reflector != null && getSubscriptionManager() != null) {
				// Below API 24 the id is fetched by method name; a null result fails the unboxing
				// cast, is reported, and ends in INVALID_SUBSCRIPTION_ID.
				return (Integer) reflector.invoke("getDefaultVoiceSubId", subscriptionManager);
			}
		} catch (Exception e) {
			reportException(e);
		}
		return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
	}

	@Override
	public final int getDefaultSmsSubId() {
		try {
			if (getSdkVersion() >= Build.VERSION_CODES.N && getSubscriptionManager() != null) {
				return SubscriptionManager.getDefaultSmsSubscriptionId();
			} else if (reflector != null && getSubscriptionManager() != null) {
				return (Integer) reflector.invoke("getDefaultSmsSubId", subscriptionManager);
			}
		} catch (Exception e) {
			reportException(e);
		}
		return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
	}

	@Override
	public final int getDefaultDataSubId() {
		try {
			if (getSdkVersion() >= Build.VERSION_CODES.N && getSubscriptionManager() != null) {
				return SubscriptionManager.getDefaultDataSubscriptionId();
			} else if (reflector != null && getSubscriptionManager() != null) {
				return (Integer) reflector.invoke("getDefaultDataSubId", subscriptionManager);
			}
		} catch (Exception e) {
			reportException(e);
		}
		return SubscriptionManager.INVALID_SUBSCRIPTION_ID;
	}
	
	/**
	 * Identify potential Android SIM mode
	 * based on the number of supported SIM Cards.
	 * 
	 * @return SIM mode
	 */
	@Override
	public final String getSimMode() {
		// Maps a maximum count of 1, 2 or 3 to a fixed label; any other count, including 0 from an
		// unavailable service, gives "UNKNOWN".
		switch (getMaxSubscriptionCount()) {
		case 1:
			return "DSS";
		case 2:
			return "DSDSA";
		case 3:
			return "TSTS";
		default:
			return "UNKNOWN";
		}
	}
}
