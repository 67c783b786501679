/*
 * Listens for telephony cell-location changes while it has listeners. Each change becomes a
 * CellBase carrying the network operator code, name and country read from the TelephonyProxy at
 * that moment, and that CellBase goes to every CellLocationListener through onSignalChanged.
 */
package com.tm.listeners;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.tm.cell.CellBase;
import com.tm.device.monitor.OperatorInfo;
import com.tm.device2.PlatformRegistry;
import com.tm.platform.services.TelephonyProxy;

public final class CellLocationObserver extends PhoneStateObserver<CellLocationListener> {

    private TelephonyProxy telephony = PlatformRegistry.roaming();

    CellLocationObserver() {
    }

    @Override
    final void start() {
        addListenFlag(PhoneStateListener.LISTEN_CELL_LOCATION);
    }

    @Override
    public final void onCellLocation(CellLocation location) {
        // The operator details are read on every update, so the CellBase reflects the operator
        // when the update is handled, not when the observer started.
        CellBase cell =
            CellBase.fromLocation(
                location,
                new OperatorInfo(OperatorInfo.Source.NETWORK)
                    .setOperatorCode(telephony.getNetworkOperatorCode())
                    .setOperatorName(telephony.getNetworkOperatorName())
                    .setCountryCode(telephony.getNetworkCountryIso()));

        for (final CellLocationListener listener : getListeners()) {
            listener.onSignalChanged(cell);
        }
    }

    @Override
    final void stop() {
        removeListenFlag(PhoneStateListener.LISTEN_CELL_LOCATION);
    }
}
