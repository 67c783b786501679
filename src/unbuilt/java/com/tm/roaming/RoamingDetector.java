package com.tm.roaming;

import com.tm.device.NetworkUtil;
import com.tm.device.monitor.OperatorInfo;
import com.tm.platform.services.TelephonyProxy;

import java.util.Hashtable;

/**
 * Detects roaming status from the roaming flag of the telephony proxy and the operator codes of two sources.
 */
public final class RoamingDetector
{
    /**
     * Codes reported to callers: UNKNOWN is -1, ROAMING is 0 and NON_ROAMING is 1.
     */
    public enum RoamingState
    {
        /**
         * Unknown
         */
        UNKNOWN(-1),
        /**
         * Roaming
         */
        ROAMING(0),
        /**
         * Non roaming
         */
        NON_ROAMING(1);

        public final int code;

        RoamingState(int code)
        {
            this.code = code;
        }
    }

    /**
     * Group ids for OPERATOR_GROUPS. Matching compares Integer references, so every group array
     * must reuse these shared constants rather than new Integer objects.
     */
    private static final Integer TYPE_1 = 1;
    private static final Integer TYPE_2 = 2;
    private static final Integer TYPE_3 = 3;
    private static final Integer TYPE_4 = 4;
    private static final Integer TYPE_5 = 5;
    private static final Integer TYPE_6 = 6;
    private static final Integer TYPE_7 = 7;
    private static final Integer TYPE_8 = 8;
    private static final Integer TYPE_9 = 9;
    private static final Integer TYPE_10 = 10;
    private static final Integer TYPE_11 = 11;

    /**
     * Operator codes mapped to the groups they belong to; codes sharing a group do not count as roaming.
     */
    static final Hashtable<Integer, Integer[]> OPERATOR_GROUPS = new Hashtable<>();

    /**
     * A code with several groups, such as 338, is treated as a home network for each of them.
     * Example: 310 and 311 share TYPE_4, so they do not count as a mismatch. 310 and 404 share
     * nothing, so they do.
     */
    static
    {
        OPERATOR_GROUPS.put(338, new Integer[] {TYPE_1, TYPE_2, TYPE_5, TYPE_7, TYPE_10});
        OPERATOR_GROUPS.put(344, new Integer[] {TYPE_1});
        OPERATOR_GROUPS.put(350, new Integer[] {TYPE_2});
        OPERATOR_GROUPS.put(282, new Integer[] {TYPE_3});
        OPERATOR_GROUPS.put(289, new Integer[] {TYPE_3});
        OPERATOR_GROUPS.put(310, new Integer[] {TYPE_4, TYPE_11});
        OPERATOR_GROUPS.put(311, new Integer[] {TYPE_4, TYPE_11});
        OPERATOR_GROUPS.put(372, new Integer[] {TYPE_5});
        OPERATOR_GROUPS.put(404, new Integer[] {TYPE_6});
        OPERATOR_GROUPS.put(405, new Integer[] {TYPE_6});
        OPERATOR_GROUPS.put(346, new Integer[] {TYPE_7});
        OPERATOR_GROUPS.put(220, new Integer[] {TYPE_8});
        OPERATOR_GROUPS.put(297, new Integer[] {TYPE_8});
        OPERATOR_GROUPS.put(212, new Integer[] {TYPE_9});
        OPERATOR_GROUPS.put(293, new Integer[] {TYPE_9});
        OPERATOR_GROUPS.put(376, new Integer[] {TYPE_10});
        OPERATOR_GROUPS.put(200, new Integer[] {TYPE_11});
        OPERATOR_GROUPS.put(316, new Integer[] {TYPE_11});
        OPERATOR_GROUPS.put(890, new Integer[] {TYPE_11});
    }

    /**
     * Holds the last computed state. It is returned unchanged when the proxy or its roaming flag
     * is null, and it starts as UNKNOWN.
     */
    private RoamingState roamingState = RoamingState.UNKNOWN;

    /**
     * Compares the operator codes to detect if operators are compatible
     *
     * @param mcc1 first operator code
     * @param mcc2 second operator code
     * @return true if the codes are valid, differ and share no group
     */
    private static boolean areOperatorsCompatible(int mcc1, int mcc2)
    {
        // A code of zero or below on either side means no mismatch.
        if (mcc1 > 0 && mcc2 > 0)
        {
            if (mcc1 != mcc2)
            {
                // If either code is missing from the table, differing codes count as a mismatch.
                // Example: 999 against 310 returns true.
                if (OPERATOR_GROUPS.containsKey(mcc2))
                {
                    Integer[] g2 = OPERATOR_GROUPS.get(mcc2);
                    Integer[] g1 = OPERATOR_GROUPS.get(mcc1);
                    if (g1 != null)
                    {
                        for (Integer i : g2)
                        {
                            for (Integer j : g1)
                            {
                                if (i == j)
                                {
                                    return false;
                                }
                            }
                        }
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the operator codes of the two sources to detect if there is an operator mismatch
     *
     * @return true if there is mismatch
     */
    private static boolean isOperatorMismatch(TelephonyProxy telephony)
    {
        // The first code comes from createNetworkCell, the second from resolveCell. Swapping them
        // gives the same result.
        final OperatorInfo operatorInfo = NetworkUtil.resolveCell(telephony);
        return areOperatorsCompatible(NetworkUtil.createNetworkCell(telephony).mcc, operatorInfo.mcc);
    }

    /**
     * Checks if roaming is detected
     *
     * @return true if roaming detected
     */
    public boolean isRoaming(TelephonyProxy telephony)
    {
        return getRoamingState(telephony) == RoamingState.ROAMING;
    }

    /**
     * Returns roaming status
     *
     * @return Roaming status
     */
    public RoamingState getRoamingState(TelephonyProxy telephony)
    {
        // A null proxy or a null roaming flag leaves roamingState untouched.
        if (telephony != null)
        {
            final Boolean r = telephony.isNetworkRoaming();
            if (r != null)
            {
                // The operator lookup runs only when the platform flag is false, because of
                // short-circuit evaluation.
                if ((r) || isOperatorMismatch(telephony))
                {
                    roamingState = RoamingState.ROAMING;
                }
                else
                {
                    roamingState = RoamingState.NON_ROAMING;
                }
            }
        }
        return roamingState;
    }

}
