package com.ixvoza.netperform.tariff;

/**
 * Data tariff. The boxed fields stay null until set, and null fields are left out of the
 * serialized form.
 */
public class TariffInfoData extends TariffInfo {
    /**
     * Total amount of in- and outgoing data-traffic in bytes  (sums up to download + upload)
     * within billing cycle
     */
    private Long totalBytes = null;
    /**
     * Total amount of consumed in- and outgoing data-traffic in bytes (up and download) within billing cycle
     */
    private Long usedBytes = null;
    /**
     * Current downstream capacity
     */
    private Long maximumBitRateDownload = null;
    /**
     * Current upstream capacity
     */
    private Long maximumBitRateUpload = null;
    /**
     * The current state regarding to a throttled traffic (true if throttling is active)
     */
    private Boolean throttled = null;

    /**
     * The basic constructor for this object
     *
     * @param contractType   The contract type of this tariff
     * @param contractRegion The contract region of this tariff
     */
    public TariffInfoData(ContractType contractType, ContractRegion contractRegion) {
        super(contractType, contractRegion);
        this.tariffType = TariffType.DATA;
    }

    @Override
    final void appendTo(StringBuilder strBuffer) {
        // Parent fields come first, then tB, uB, capdl, capul and thr in that order.
        super.appendTo(strBuffer);

        if (totalBytes != null) {
            strBuffer.append("tB{")
                    .append(String.valueOf(totalBytes)).append("}");
        }

        if (usedBytes != null) {
            strBuffer.append("uB{")
                    .append(String.valueOf(usedBytes)).append("}");
        }

        if (maximumBitRateDownload != null) {
            strBuffer.append("capdl{")
                    .append(String.valueOf(maximumBitRateDownload)).append("}");
        }

        if (maximumBitRateUpload != null) {
            strBuffer.append("capul{")
                    .append(String.valueOf(maximumBitRateUpload)).append("}");
        }

        if (throttled != null) {
            // Serialized as thr{1} when throttled and thr{0} otherwise.
            strBuffer.append("thr{").append(throttled ? "1" : "0").append(
                    "}");
        }
    }

    /**
     * Current downstream capacity
     */
    public long getMaximumBitRateDownload() {
        // Unboxes the stored Long, so calling this before setMaximumBitRateDownload throws
        // NullPointerException. The same holds for every getter of this class.
        return maximumBitRateDownload;
    }

    /**
     * Current upstream capacity
     */
    public long getMaximumBitRateUpload() {
        return maximumBitRateUpload;
    }

    /**
     * Total amount of in- and outgoing data-traffic in bytes  (sums up to download + upload)
     * within billing cycle
     */
    public long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Total amount of consumed in- and outgoing data-traffic in bytes (up and download) within billing cycle
     */
    public long getUsedBytes() {
        return usedBytes;
    }

    /**
     * The current state regarding to a throttled traffic (true if throttling is active)
     */
    public boolean isThrottled() {
        return throttled;
    }

    /**
     * Current downstream capacity
     */
    public TariffInfoData setMaximumBitRateDownload(long maximumBitRateDownload) {
        // Because the setters take primitives, a field cannot be set back to null once it has been
        // given a value.
        this.maximumBitRateDownload = maximumBitRateDownload;
        return this;
    }

    /**
     * Current upstream capacity
     */
    public TariffInfoData setMaximumBitRateUpload(long maximumBitRateUpload) {
        this.maximumBitRateUpload = maximumBitRateUpload;
        return this;
    }

    /**
     * The current state regarding to a throttled traffic (true if throttling is active)
     */
    public TariffInfoData setThrottled(boolean throttled) {
        this.throttled = throttled;
        return this;
    }

    /**
     * Total amount of in- and outgoing data-traffic in bytes  (sums up to download + upload)
     * within billing cycle
     */
    public TariffInfoData setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        return this;
    }

    /**
     * Total amount of consumed in- and outgoing data-traffic in bytes (up and download) within billing cycle
     */
    public TariffInfoData setUsedBytes(long usedBytes) {
        this.usedBytes = usedBytes;
        return this;
    }
}
