package com.ixvoza.netperform.tariff;

import com.tm.config.CoreMediator;
import com.tm.db.SharedMessage;
import com.tm.telemetry.apilog.ApiLogger;
import com.ixvoza.netperform.NetPerformContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry point for passing tariff information to the SDK
 */
public class TariffCollector {

    /**
     * This method returns a list with no duplicates
     */
    private static List<TariffInfo> removeDuplicates(List<TariffInfo> list) {
        // Membership uses TariffInfo.equals, so entries that differ only in billing dates or
        // subclass values count as duplicates, and the first one is kept. The nested search is
        // quadratic, but the caller caps the list at 10.
        List<TariffInfo> cleanList = new ArrayList<>(list.size());
        for (TariffInfo value : list) {
            if (!cleanList.contains(value)) {
                cleanList.add(value);
            }
        }
        return cleanList;
    }

    /**
     * Provides information about the actual tariff-boundaries of the user.
     * <p>
     * Each item of type {@link TariffInfoData} or {@link TariffInfoSMS} or  {@link TariffInfoVoice}
     * see {@link TariffInfo}
     *
     * @param list A list of TariffInfo elements - not null! size >= 1 && size <= 10
     * @return True data has been accepted, otherwise false
     */
    public static boolean addTariffInformation(List<TariffInfo> list) {
        long start = ApiLogger.now();
        // only continue if data collection is active
        if (!NetPerformContext.isDataCollectionActive()) {
            // Returns without logging the call when collection is inactive.
            return false;
        }

        // Accepts 1 to 10 entries. The limit is checked before duplicates are removed, so 11
        // entries containing repeats are still rejected.
        if (list == null || list.isEmpty() ||
                list.size() > 10) {
            ApiLogger.logTaggedCallWithDuration(TariffCollector.class.getSimpleName(), "addTariffInformation",
                    (list == null ? "error:list is null" : list.isEmpty() ? "error:empty list" :
                            list.size() > 10 ? "error:list size=" + list.size() : "error:"),
                    start, ApiLogger.now());
            return false;
        }

        try {
            List<TariffInfo> cleanList = removeDuplicates(list);
            sendTariffInfo(cleanList);
            return true;
        } catch (Exception e) {
            CoreMediator.reportException(e);
            return false;
        } finally {
            // Runs after both success and failure. The list cannot be null here because the null
            // case returned above.
            ApiLogger.logTaggedCallWithDuration(TariffCollector.class.getSimpleName(), "addTariffInformation",
                    "size=" + list.size(), start, ApiLogger.now());
        }
    }


    /**
     * Stores the serialized tariff list as a key-value message
     */
    private static void sendTariffInfo(List<TariffInfo> list) throws Exception {
        StringBuilder strBuffer = new StringBuilder(128);

        int i = 0;
        for (TariffInfo entry : list) {
            // Each entry is written as e0{type{1}ctType{0}ctRegion{0}...}. Indices follow the
            // de-duplicated order, so they run from 0 to n-1 without gaps.
            strBuffer.append("e");
            strBuffer.append(String.valueOf(i++));
            strBuffer.append("{");
            entry.appendTo(strBuffer);
            strBuffer.append("}");
        }

        SharedMessage msg = new SharedMessage();
        msg.key = "ti";
        msg.value = strBuffer.toString();
        msg.store();
    }
}
