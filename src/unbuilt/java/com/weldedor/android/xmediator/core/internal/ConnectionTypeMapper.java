/*
 * Maps an Android NetworkInfo to a connection-status map. It checks for null first, then the
 * network type, and for type 0 it also checks the subtype. Every path returns
 * ConnectionStatusMaps.toMap of exactly one ConnectionStatus value.
 */
package com.weldedor.android.xmediator.core.internal;

import android.net.NetworkInfo;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConnectionTypeMapper {
    @NotNull
    public static Map mapConnectionType(@Nullable NetworkInfo networkInfo) {
        // A null NetworkInfo gives UNAVAILABLE instead of throwing.
        if (networkInfo == null) {
            return ConnectionStatusMaps.toMap(ConnectionStatus.UNAVAILABLE);
        }

        switch (networkInfo.getType()) {
            // Type 1 maps straight to WIFI; its subtype is never read.
            case 1:
                return ConnectionStatusMaps.toMap(ConnectionStatus.WIFI);
            case 0:
                // Subtypes follow the TelephonyManager.NETWORK_TYPE_* values.
                switch (networkInfo.getSubtype()) {
                    // Subtypes 1, 2, 4, 5, 6, 7, 11, 12, 14 and 16 all give MOBILE_2G. Each value
                    // has its own case instead of a grouped label.
                    case 1:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 2:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 3:
                        // Subtypes 3, 8, 9, 10, 15 and 17 give MOBILE_3G. For example, subtype 15
                        // goes to the case below that returns MOBILE_3G.
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_3G);
                    case 4:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 5:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 6:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 7:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 8:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_3G);
                    case 9:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_3G);
                    case 10:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_3G);
                    case 11:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 12:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 13:
                        // 13 is the only subtype that gives MOBILE_4G.
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_4G);
                    case 14:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 15:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_3G);
                    case 16:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_2G);
                    case 17:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_3G);
                    case 18:
                        // Subtype 18 reports WIFI even though the outer type is 0.
                        return ConnectionStatusMaps.toMap(ConnectionStatus.WIFI);
                    // No case exists for 19, so subtype 19 falls through to the default and gives
                    // MOBILE_UNKNOWN.
                    case 20:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_5G);
                    // Any unlisted subtype, such as 0, 19 or a negative value, gives
                    // MOBILE_UNKNOWN.
                    default:
                        return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_UNKNOWN);
                }
            // Outer types other than 0 and 1 give MOBILE_UNKNOWN, not UNAVAILABLE; only a null
            // NetworkInfo yields UNAVAILABLE.
            default:
                return ConnectionStatusMaps.toMap(ConnectionStatus.MOBILE_UNKNOWN);
        }
    }

}
