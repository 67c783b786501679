package com.ixvoza.netperform.tariff;

/**
 * Voice tariff in minutes; fields stay null until set. Outgoing values use the tMo and uMo keys,
 * incoming ones tMt and uMt.
 */
public class TariffInfoVoice extends TariffInfo {
    /**
     * Total number of possible used minutes within billing cycle for all outgoing calls
     */
    private Integer totalMinutesOutgoing = null;
    /**
     * Total number of used minutes for all outgoing calls
     */
    private Integer usedMinutesOutgoing = null;
    /**
     * Total number of possible used minutes within billing cycle for all incoming calls
     */
    private Integer totalMinutesIncoming = null;
    /**
     * Total number of used minutes for all incoming calls
     */
    private Integer usedMinutesIncoming = null;

    /**
     * The basic constructor for this object
     *
     * @param contractType   The contract type of this tariff
     * @param contractRegion The contract region of this tariff
     */
    public TariffInfoVoice(ContractType contractType, ContractRegion contractRegion) {
        super(contractType, contractRegion);
        this.tariffType = TariffType.VOICE;
    }

    @Override
    final void appendTo(StringBuilder strBuffer) {
        // Parent fields come first. Each minute count follows only when set, for example
        // tMo{300}uMo{45}.
        super.appendTo(strBuffer);

        if (totalMinutesOutgoing != null)
            strBuffer.append("tMo{")
                    .append(String.valueOf(totalMinutesOutgoing)).append("}");

        if (usedMinutesOutgoing != null)
            strBuffer.append("uMo{")
                    .append(String.valueOf(usedMinutesOutgoing)).append("}");

        if (totalMinutesIncoming != null)
            strBuffer.append("tMt{").append(String.valueOf(totalMinutesIncoming)).append(
                    "}");

        if (usedMinutesIncoming != null)
            strBuffer.append("uMt{").append(String.valueOf(usedMinutesIncoming)).append(
                    "}");
    }

    /**
     * Total number of possible used minutes within billing cycle for all incoming calls
     */
    public int getTotalMinutesIncoming() {
        // Unboxes the stored Integer, so this throws NullPointerException if the matching setter
        // was never called. The same holds for the other getters.
        return totalMinutesIncoming;
    }

    /**
     * Total number of possible used minutes within billing cycle for all outgoing calls
     */
    public int getTotalMinutesOutgoing() {
        return totalMinutesOutgoing;
    }

    /**
     * Total number of used minutes for all incoming calls
     */
    public int getUsedMinutesIncoming() {
        return usedMinutesIncoming;
    }

    /**
     * Total number of used minutes for all outgoing calls
     */
    public int getUsedMinutesOutgoing() {
        return usedMinutesOutgoing;
    }

    /**
     * Total number of possible used minutes within billing cycle for all incoming calls
     */
    public TariffInfoVoice setTotalMinutesIncoming(int totalMinutesIncoming) {
        // Because the setters take primitives, a field cannot return to null once set.
        this.totalMinutesIncoming = totalMinutesIncoming;
        return this;
    }

    /**
     * Total number of possible used minutes within billing cycle for all outgoing calls
     */
    public TariffInfoVoice setTotalMinutesOutgoing(int totalMinutesOutgoing) {
        this.totalMinutesOutgoing = totalMinutesOutgoing;
        return this;
    }

    /**
     * Total number of used minutes for all incoming calls
     */
    public TariffInfoVoice setUsedMinutesIncoming(int usedMinutesIncoming) {
        this.usedMinutesIncoming = usedMinutesIncoming;
        return this;
    }

    /**
     * Total number of used minutes for all outgoing calls
     */
    public TariffInfoVoice setUsedMinutesOutgoing(int usedMinutesOutgoing) {
        this.usedMinutesOutgoing = usedMinutesOutgoing;
        return this;
    }
}
