/*
 * Tracks whether the device has validated internet access and keeps the answer in a boolean state
 * flow. The flow starts true. initialize sets it from the active network and registers a callback
 * for networks that have the internet capability. From then on the callback keeps a set of
 * networks whose capabilities report validated internet. Each event that changes the set
 * recomputes online as "set not empty" and passes it to updateConnectivity, which writes the flow
 * only when the value differs. isConnected reads that same flow.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.drabenex.xmediator.core.utils.logging.Category;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.LinkedHashSet;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Emits connectivity changes from network callbacks.
 */
public final class AndroidConnectivitySource implements ConnectivitySource {

    /**
     * Set by the first initialize call only; once it is non-null, later calls log and return
     * without touching the state or registering again.
     */
    @Nullable
    public android.app.Application application;

    @NotNull
    public final MutableStateFlow<Boolean> connectedState;

    /**
     * This is the same flow object as connectedState, assigned in the constructor, so the two
     * fields can never disagree.
     */
    @NotNull
    public final MutableStateFlow<Boolean> connected;

    /**
     * Insertion-ordered set of the networks that currently report validated internet. Connectivity
     * counts as online while at least one remains: if wifi and cellular are both validated and
     * wifi is lost, cellular stays in the set, the state stays true and nothing is written.
     */
    @NotNull
    public final LinkedHashSet<Network> validNetworks;

    @NotNull
    public final ConnectivityManager.NetworkCallback networkCallback = (ConnectivityManager.NetworkCallback) (new ConnectivityManager.NetworkCallback() {

        // Only logs; a newly available network joins the set only once onCapabilitiesChanged
        // reports it as validated.
        @Override
        public void onAvailable(Network network) {
            network.getClass();
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "NetworkCallback.onAvailable(" + network + ").";
            });
        }

        @Override
        public void onLost(Network network) {
            network.getClass();
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "NetworkCallback.onLost(" + network + ").";
            });
            // Removing a network that was never in the set leaves the set unchanged, but the state
            // is still recomputed from what remains.
            validNetworks.remove(network);
            updateConnectivity("onLost", !validNetworks.isEmpty());
        }

        @Override
        public void onUnavailable() {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "NetworkCallback.onUnavailable().";
            });
            // Drops every tracked network, so the recomputed state is offline.
            validNetworks.clear();
            updateConnectivity("onUnavailable", !validNetworks.isEmpty());
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            network.getClass();
            networkCapabilities.getClass();
            boolean hasValidatedInternet = ConnectivityChecks.hasValidatedInternet(networkCapabilities);
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "NetworkCallback.onCapabilitiesChanged(" + network + ") hasValidatedInternet=" + hasValidatedInternet + ".";
            });
            // A network can move in and out of the set repeatedly. One that stays connected but
            // loses validation is removed and no longer counts as online.
            if (hasValidatedInternet) {
                validNetworks.add(network);
            } else {
                validNetworks.remove(network);
            }

            updateConnectivity("onCapabilitiesChanged", !validNetworks.isEmpty());
        }
    });

    /**
     * Until initialize runs, the state is true, so isConnected reports online before any real
     * check has been made.
     */
    public AndroidConnectivitySource() {
        MutableStateFlow<Boolean> state = StateFlowKt.MutableStateFlow(Boolean.TRUE);
        connectedState = state;
        connected = state;
        validNetworks = new LinkedHashSet<>();
    }

    @Override
    public final boolean isConnected() {
        return (Boolean) connectedState.getValue();
    }

    /**
     * Writes and logs only on a real change. Callbacks that repeat the current value leave the
     * flow and the log untouched.
     */
    public final void updateConnectivity(String source, boolean hasConnectivity) {
        if ((boolean) connectedState.getValue() != hasConnectivity) {
            connectedState.setValue(hasConnectivity);
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "Connectivity changed: online=" + hasConnectivity + " (" + source + ").";
            });
        }
    }

    @Override
    public final void initialize(@NotNull android.app.Application application) {
        application.getClass();
        if (this.application != null) {
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "AndroidConnectivitySource already initialized. Skipping re-initialization.";
            });
        } else {
            this.application = application;
            // If the service is missing or not a ConnectivityManager, manager is null. The state
            // is then set to false, no callback is registered, and nothing updates it afterwards.
            Object systemService = application.getSystemService("connectivity");
            ConnectivityManager manager = systemService instanceof ConnectivityManager ? (ConnectivityManager) systemService : null;
            boolean isValidated = manager != null ? ConnectivityChecks.isActiveNetworkValidated(manager) : false;
            connectedState.setValue(isValidated);
            XMediatorLogger logger = XMediatorLogger.INSTANCE;
            Category.Companion companion = Category.Companion;
            String tag = ConnectivityLogTags.TAG;
            companion.getClass();
            logger.debug(tag, () -> {
                return "AndroidConnectivitySource initialize: initialConnected=" + (boolean) connectedState.getValue();
            });

            if (manager == null) {
                logger.warning(tag, () -> {
                    return "AndroidConnectivitySource initialize: ConnectivityManager is null.";
                });
            } else {
                // 12 = NetworkCapabilities.NET_CAPABILITY_INTERNET
                NetworkRequest networkRequest = (new NetworkRequest.Builder()).addCapability(12).build();

                // A registration failure is caught and only logged as a warning. The state then
                // keeps the value from the active-network check and receives no further updates.
                try {
                    manager.registerNetworkCallback((NetworkRequest) networkRequest, networkCallback);
                    logger.debug(tag, () -> {
                        return "AndroidConnectivitySource initialize: registered internet network callback.";
                    });
                } catch (Throwable error) {
                    XMediatorLogger logger1 = XMediatorLogger.INSTANCE;
                    Category.Companion companion1 = Category.Companion;
                    companion1.getClass();
                    logger1.warning(ConnectivityLogTags.TAG, () -> {
                        return "AndroidConnectivitySource initialize: failed to register network callback: " + error.getMessage();
                    });
                }
            }
        }
    }
}
