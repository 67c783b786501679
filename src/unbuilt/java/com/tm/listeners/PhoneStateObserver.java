/*
 * Base for telephony observers: one PhoneStateListener per instance receives the platform
 * callbacks. Each callback posts a CallbackRunnable to the Schedulers2 computation scheduler, and
 * that runnable calls an overridable hook such as onCallState or onCellInfo. Subclasses override
 * only the hooks they need, and in start and stop they add or remove the LISTEN flag for their
 * event. The flags in use are tracked in listenFlags and passed to the TelephonyProxy again
 * whenever one is removed. Hooks run wherever the scheduler runs them, not inside the telephony
 * callback.
 */
package com.tm.listeners;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

import com.tm.config.CoreMediator;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;
import com.tm.scheduler.Schedulers2;

import java.util.ArrayList;
import java.util.List;

public abstract class PhoneStateObserver<Listener> extends ObservableListeners<Listener> {

    /**
     * Kept in the order added, with no duplicates because addListenFlag checks first; it is the
     * record used to rebuild the subscription after a removal.
     */
    private final List<Integer> listenFlags = new ArrayList<Integer>();

    /**
     * Shared by every flag this observer requests, so all of its events arrive through this one
     * object.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {

        @Override
        public final void onCallForwardingIndicatorChanged(final boolean callForwarding) {
            super.onCallForwardingIndicatorChanged(callForwarding);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                // do nothing
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onCallStateChanged(final int state, final String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // If scheduling throws, subscribers never see the event and it is only reported
            // through CoreMediator; exceptions inside the hook happen later, outside this try.
            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                onCallState(state, incomingNumber);
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onCellInfoChanged(final List<CellInfo> cellInfo) {
            super.onCellInfoChanged(cellInfo);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                onCellInfo(cellInfo);
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onCellLocationChanged(final CellLocation location) {
            super.onCellLocationChanged(location);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                onCellLocation(location);
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onDataActivity(final int direction) {
            super.onDataActivity(direction);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                onDataActivity2(direction);
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onDataConnectionStateChanged(final int state) {
            super.onDataConnectionStateChanged(state);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                // do nothing
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onDataConnectionStateChanged(final int state, final int networkType) {
            super.onDataConnectionStateChanged(state, networkType);

            try {
                Schedulers2.computation().schedule(new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                    @Override
                    public final void run() {
                        onDataConnectionState(state);
                    }
                }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onMessageWaitingIndicatorChanged(final boolean mwi) {
            super.onMessageWaitingIndicatorChanged(mwi);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                // do nothing
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onServiceStateChanged(final ServiceState serviceState) {
            super.onServiceStateChanged(serviceState);

            try {
                Schedulers2.computation().schedule(new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                    @Override
                    public final void run() {
                        onServiceState(serviceState);
                    }
                }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onSignalStrengthChanged(final int asu) {
            super.onSignalStrengthChanged(asu);

            try {
                Schedulers2
                    .computation()
                    .schedule(
                        new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                            @Override
                            public final void run() {
                                // do nothing
                            }
                        }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }

        @Override
        public final void onSignalStrengthsChanged(final SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            try {
                Schedulers2.computation().schedule(new CallbackRunnable(PhoneStateObserver.this, new Runnable() {
                    @Override
                    public final void run() {
                        onSignalStrength(signalStrength);
                    }
                }));
            } catch (Exception e) {
                CoreMediator.reportException(e);
            }
        }
    };

    PhoneStateObserver() {
    }

    /**
     * Default no-op hooks: an event whose flag is set but whose hook is not overridden is received
     * and discarded.
     */
    public void onCallState(int state, String incomingNumber) {
    }

    public void onCellInfo(List<CellInfo> list) {
    }

    public void onCellLocation(CellLocation location) {
    }

    public void onDataActivity2(int direction) {
    }

    public void onDataConnectionState(int state) {
    }

    public void onServiceState(ServiceState state) {
    }

    public void onSignalStrength(SignalStrength signalStrength) {
    }

    final void addListenFlag(Integer flag) {
        // A flag already in the list is not requested again, so a repeated start for the same flag
        // makes no new listen call.
        if (listenFlags.indexOf(flag) < 0) {
            listenFlags.add(flag);

            // The listen call passes only the new flag; without a TelephonyProxy it is skipped,
            // though the flag is still recorded.
            if (phoneStateListener != null && flag != null) {
                TelephonyProxy telephony = PlatformRegistry.roaming();

                if (telephony != null) {
                    telephony.listen(phoneStateListener, flag);
                }
            }
        }
    }

    final void removeListenFlag(Integer flag) {
        // Unknown flags are ignored. Because flag is typed Integer, remove picks the
        // remove(Object) overload and deletes the value, e.g. 16, not the element at index 16.
        if (listenFlags.indexOf(flag) >= 0) {
            listenFlags.remove(flag);

            TelephonyProxy telephony = PlatformRegistry.roaming();

            if (telephony != null) {
                // The subscription is reset with LISTEN_NONE, and then each remaining flag is
                // passed in its own listen call, in the order it was added.
                telephony.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

                for (Integer localFlag : listenFlags) {
                    telephony.listen(phoneStateListener, localFlag);
                }
            }
        }
    }
}
