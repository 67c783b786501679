/*
 * Writes debug diagnostics about the SDK to Android's log, gated by one static flag. setup sets
 * that flag from the caller's choice and whether the app is debuggable. When the flag is on and
 * the core is initialized, setup also registers a lifecycle listener and a transmission listener
 * that turn state changes and message results into log lines. initialize logs a banner with the
 * configuration mode and opt-in status, then any missing location permissions and the usage-access
 * state. Every line goes through DebugLog.log, which does nothing until setup enables the flag, so
 * setup must run before initialize for its output to appear.
 */
package com.tm.db;

import android.content.Context;
import android.util.Log;

import com.tm.config.CoreMediator;
import com.tm.config.StateController;
import com.tm.config.StateMachine;
import com.tm.device.SystemInfo;
import com.tm.message.HttpSender;
import com.tm.message.MessageListener;
import com.tm.message.MessageResult;
import com.ixvoza.netperform.NetPerformContext;

import java.util.List;

public final class NetPerformBootstrap {

	/**
	 * The log tag is "NetPerform." followed by the category name, for example
	 * NetPerform.SPEEDTEST.
	 */
	public static final class DebugLog {

		public static void log(LogCategory category, String message) {
			if (enabled) {
				Log.d("NetPerform." + category.name(), message);
			}
		}

		public enum LogCategory {
			LIFECYCLE, PERMISSIONS, CONFIGURATION, TRANSMISSION, SPEEDTEST
		}

	}

	/**
	 * Shared by DebugLog and both listeners; it stays false until setup turns it on.
	 */
	private static boolean enabled = false;

	public static void initialize() {
		// The production or pre-production label comes from the config key
		// core.config.isproduction, which defaults to pre-production when the key is absent.
		DebugLog.log(DebugLog.LogCategory.CONFIGURATION, " \n#############################################\n" + "## Initializing NetPerform SDK 5.1.1 ##\n"
				+ "#############################################\n" + "## configuration file:   "
				+ (CoreMediator.getConfig().getBoolean("core.config.isproduction", false) ? "production" : "pre-production") + "\n"
				+ "## anonymized opt-in:    " + NetPerformContext.isOptedIn() + "\n" + "## personalized opt-in:  " + NetPerformContext.isPersonalized() + "\n"
				+ "#############################################");
		DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Checking required permissions");
		CoreMediator.getLocationHelper().hasRequiredPermissions();
		List<String> unfulfilledPermissions = CoreMediator.getLocationHelper().getMissingPermissions();
		StringBuilder msgPermissions;
		// With no missing permissions the builder stays empty, and that empty message is still
		// logged.
		if (unfulfilledPermissions.isEmpty()) {
			msgPermissions = new StringBuilder();
		} else {
			msgPermissions = new StringBuilder("Permissions required but not granted: \n");
		}
		for (String perm : unfulfilledPermissions) {
			msgPermissions.append("   -> ").append(perm).append(" \n");
		}
		DebugLog.log(DebugLog.LogCategory.PERMISSIONS, msgPermissions.toString());
		DebugLog.log(DebugLog.LogCategory.PERMISSIONS, "Checking \"usage access\" permission");
		// The message stays empty if the state matches none of the three cases.
		String usageAccessMsg = "";
		switch (NetPerformContext.Permissions.getUsageAccessState()) {
		case GRANTED:
			usageAccessMsg = "\"Usage access\" is granted.";
			break;
		case MISSING_MANIFEST_DECLARATION:
			usageAccessMsg = "\"Usage access\" not granted due to missing manifest declaration.";
			break;
		case PERMISSION_NOT_GRANTED:
			usageAccessMsg = "\"Usage access\" not granted by the user.";
			break;
		}
		DebugLog.log(DebugLog.LogCategory.PERMISSIONS, usageAccessMsg);
	}

	public static void setup(Context context, boolean enabledFlag) {
		// Both conditions are required, so a non-debuggable build stays silent even when the
		// caller passes true.
		enabled = enabledFlag && SystemInfo.isDebuggable(context);
		// If the core is not initialized yet, no listeners are registered, and only direct calls
		// such as initialize produce output.
		if (enabled && CoreMediator.isInitialized()) {
			StateController.addListener(new LifecycleListener());
			HttpSender.addListener(new TransmissionListener());
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	private static final class LifecycleListener implements StateMachine.StateListener {
		@Override
		public final void onEnter(StateMachine.State state) {
			String nameState = "";
			switch (state) {
			case ACTIVE:
				nameState = "active";
				break;
			case HEARTBEAT:
			// HEARTBEAT falls through and is reported the same as INACTIVE.
			case INACTIVE:
				nameState = "inactive";
				break;
			case STARTING:
				nameState = "starting";
				break;
			case UNKNOWN:
				nameState = "unknown";
				break;
			case WAITING_FOR_PERMISSIONS:
				nameState = "waiting for permissions";
				break;
			// Any other state leaves the name empty, so the line ends after "is now ".
			default:
				break;
			}
			DebugLog.log(DebugLog.LogCategory.LIFECYCLE, "NetPerform is now " + nameState);
		}

		@Override
		public final void onExit(StateMachine.State state) {
		}

		@Override
		public final void onNoTransition() {
		}
	}

	/**
	 * Only received, error and complete results are logged; sent and retry callbacks do nothing.
	 */
	private static final class TransmissionListener implements MessageListener {
		@Override
		public final void onSent(long messageId) {
		}

		@Override
		public final void onReceived(MessageResult result) {
			DebugLog.log(DebugLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.key + " started!");
		}

		@Override
		public final void onRetry(long messageId) {
		}

		@Override
		public final void onError(MessageResult result) {
			DebugLog.log(DebugLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.key + " failed!");
		}

		@Override
		public final void onComplete(MessageResult result) {
			DebugLog.log(DebugLog.LogCategory.TRANSMISSION, "Message transmission to: " + result.key + "  successful!");
		}
	}
}
