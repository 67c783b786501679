package com.ixvoza.netperform.tariff;

/**
 * SMS tariff. Counts stay null until set and are then written after the parent fields.
 */
public class TariffInfoSMS extends TariffInfo {
    /**
     * Total number of possible sent SMS within billing cycle
     */
    private Integer totalMessagesSent = null;
    /**
     * Total number of sent SMS
     */
    private Integer usedMessagesSent = null;
    /**
     * Total number of possible received SMS within billing cycle
     */
    private Integer totalMessagesReceived = null;
    /**
     * Total number of received SMS
     */
    private Integer usedMessagesReceived = null;

    /**
     * The basic constructor for this object
     *
     * @param contractType   The contract type of this tariff
     * @param contractRegion The contract region of this tariff
     */
    public TariffInfoSMS(ContractType contractType, ContractRegion contractRegion) {
        super(contractType, contractRegion);
        this.tariffType = TariffType.SMS;
    }

    @Override
    final void appendTo(StringBuilder strBuffer) {
        // Keys are tMs, uMs, tMr and uMr, each written only when its count is set, for example
        // tMs{100}uMs{12}.
        super.appendTo(strBuffer);

        if (totalMessagesSent != null)
            strBuffer.append("tMs{")
                    .append(String.valueOf(totalMessagesSent)).append("}");

        if (usedMessagesSent != null)
            strBuffer.append("uMs{")
                    .append(String.valueOf(usedMessagesSent)).append("}");

        if (totalMessagesReceived != null)
            strBuffer.append("tMr{").append(String.valueOf(totalMessagesReceived)).append(
                    "}");

        if (usedMessagesReceived != null)
            strBuffer.append("uMr{").append(String.valueOf(usedMessagesReceived)).append(
                    "}");
    }

    /**
     * Total number of possible received SMS within billing cycle
     */
    public int getTotalMessagesReceived() {
        // Unboxes the stored Integer, so this throws NullPointerException if the matching setter
        // was never called. The same holds for the other getters.
        return totalMessagesReceived;
    }

    /**
     * Total number of possible sent SMS within billing cycle
     */
    public int getTotalMessagesSent() {
        return totalMessagesSent;
    }

    /**
     * Total number of received SMS
     */
    public int getUsedMessagesReceived() {
        return usedMessagesReceived;
    }

    public int getUsedMessagesSent() {
        return usedMessagesSent;
    }

    /**
     * Total number of possible received SMS within billing cycle
     */
    public TariffInfoSMS setTotalMessagesReceived(int totalMessagesReceived) {
        this.totalMessagesReceived = totalMessagesReceived;
        return this;
    }

    /**
     * Total number of possible sent SMS within billing cycle
     */
    public TariffInfoSMS setTotalMessagesSent(int totalMessagesSent) {
        this.totalMessagesSent = totalMessagesSent;
        return this;
    }

    /**
     * Total number of received SMS
     */
    public TariffInfoSMS setUsedMessagesReceived(int usedMessagesReceived) {
        this.usedMessagesReceived = usedMessagesReceived;
        return this;
    }

    public TariffInfoSMS setUsedMessagesSent(int usedMessagesSent) {
        this.usedMessagesSent = usedMessagesSent;
        return this;
    }
}
