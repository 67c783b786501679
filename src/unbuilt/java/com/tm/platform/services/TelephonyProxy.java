/*
 * Declares the telephony queries the program relies on: data state and activity, network type and
 * signal strength, cell information including a current CellBase and a refresh call, device and
 * subscriber identifiers, operator and country codes, SIM and call state, roaming, and
 * PhoneStateListener registration through listen with an event mask.
 */
package com.tm.platform.services;

import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;

import com.tm.cell.CellBase;
import com.tm.qos.ServiceStateHolder;

import java.util.List;

/**
 * Suppresses the lint missing-permission warning for the whole interface.
 */
@SuppressWarnings("MissingPermission")
public interface TelephonyProxy {

    int getDataState();
    int getNetworkType();
    int getSignalStrength();

    CellBase getCurrentCell();
    void refreshCells();
    List<CellInfo> getAllCellInfo();
    List<CellInfo> getCellInfoList();
    List<NeighboringCellInfo> getNeighboringCellInfo();

    String getDeviceId();
    String getDeviceIdForSlot(int slot);

    int getDataActivity();
    String getNetworkCountryIso();
    String getSimOperator();
    String getNetworkOperator();
    String getNetworkOperatorForSlot(int slot);

    boolean isDataEnabled();

    String getSubscriberId();

    String getVoiceMailNumber();

    int getPhoneType();

    int getSimState();

    String getSimCountryIso();

    int getCallState();

    boolean hasIccCard();

    ServiceStateHolder getServiceStateHolder();

    void setOperatorName(String nwOp);

    void listen(PhoneStateListener listener, final int events);

    Boolean isNetworkRoaming();

    String getSimSubscriber();

    String getNetworkClassName();

    /**
     * Returns a TelephonyProxy for the given SIM slot index.
     */
    TelephonyProxy getTelephonyForSlot(int slot);

    boolean hasCellSupport();

    String getLine1Number();

    boolean isVoiceCapable();

}
