/*
 * Holds the fields shared by every tariff kind and writes them as nested key{value} text. Each
 * subclass constructor sets tariffType, and each subclass appendTo calls this appendTo first and
 * then adds its own fields. TariffCollector wraps each object's text in eN{...} and relies on
 * equals to drop duplicates. Because equals and hashCode ignore the billing dates, two entries
 * that differ only in their dates count as duplicates.
 */
package com.ixvoza.netperform.tariff;

import android.util.Base64;

import com.tm.db.DateUtil;

import java.util.Date;

public abstract class TariffInfo {

    /**
     * The code is what appendTo writes under "type".
     */
    enum TariffType {
        UNKNOWN(-1), VOICE(0), DATA(1), SMS(2);
        final int code;

        TariffType(int code) {
            this.code = code;
        }
    }

    /**
     * Package-private so subclass constructors can assign it. It stays UNKNOWN (-1) unless a
     * subclass sets it.
     */
    TariffType tariffType = TariffType.UNKNOWN;

    /**
     * The name of the tariff
     */
    private String tariffName = null;

    /**
     * The type of the tariff
     */
    private ContractType contractType = ContractType.UNKNOWN;

    /**
     * The region of the contract
     */
    private ContractRegion contractRegion = ContractRegion.UNKNOWN;

    /**
     * Begin of the billing-cycle
     */
    private Date billingCycleStart = null;

    /**
     * End of the billing-cycle
     */
    private Date billingCycleEnd = null;

    /**
     * The basic constructor
     */
    public TariffInfo(ContractType contractType, ContractRegion contractRegion) {
        // Stored as given. A null here makes appendTo throw a NullPointerException when it calls
        // toInteger.
        this.contractType = contractType;
        this.contractRegion = contractRegion;
    }

    /**
     * Appends the serialized form of this object to the given builder
     */
    void appendTo(StringBuilder strBuffer) {
        if (strBuffer == null) {
            return;
        }

        // The type, ctType and ctRegion keys are always written, in this order. For example, a
        // DATA, PREPAID, NATIONAL tariff with nothing else set yields
        // "type{1}ctType{0}ctRegion{0}".
        strBuffer.append("type{").append(
                String.valueOf(tariffType.code)).append("}");
        strBuffer.append("ctType{")
                .append(String.valueOf(contractType.toInteger())).append("}");
        strBuffer.append("ctRegion{")
                .append(String.valueOf(contractRegion.toInteger())).append("}");

        if (tariffName != null) {
            strBuffer.append("name{");
            // The name is cut to its first 50 characters and then Base64-encoded without line
            // wraps. The Base64 alphabet has no braces, so a name cannot break the delimiters.
            // getBytes uses the platform default charset.
            strBuffer.append(android.util.Base64.encodeToString(((tariffName !=null) ? (tariffName.length() >50) ?
                            tariffName.substring(0 , 50) : tariffName : "").getBytes(), Base64.NO_WRAP));
            strBuffer.append("}");
        }

        // Dates are written only when set, as text from DateUtil.formatDate.
        if (billingCycleStart != null) {
            strBuffer.append("sTs{")
                    .append(DateUtil.formatDate(billingCycleStart)).append("}");
        }

        if (billingCycleEnd != null) {
            strBuffer.append("eTs{")
                    .append(DateUtil.formatDate(billingCycleEnd)).append("}");
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares the type, region, contract type and name, but not the billing dates. A null
        // name equals only another null name.
        if (obj instanceof TariffInfo) {
            TariffInfo other = (TariffInfo)obj;
            return other.tariffType == tariffType &&
                   other.contractRegion == contractRegion &&
                   other.contractType == contractType &&
                   (other.tariffName == null ? tariffName == null : other.tariffName.equals(tariffName));
        }

        return false;
    }

    /**
     * End of the billing-cycle
     */
    public Date getBillingCycleEnd() {
        return billingCycleEnd;
    }

    /**
     * Begin of the billing-cycle
     */
    public Date getBillingCycleStart() {
        return billingCycleStart;
    }

    public ContractRegion getContractRegion() {
        return contractRegion;
    }

    public ContractType getContractType() {
        return contractType;
    }

    /**
     * The type of the tariff
     */
    public TariffType getTariff() {
        return tariffType;
    }

    /**
     * The name of the tariff
     */
    public String getTariffName() {
        return tariffName;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal objects get equal hashes.
        int result = tariffType != null ? tariffType.hashCode() : 0;
        result = 31 * result + (tariffName != null ? tariffName.hashCode() : 0);
        result = 31 * result + (contractType != null ? contractType.hashCode() : 0);
        result = 31 * result + (contractRegion != null ? contractRegion.hashCode() : 0);
        return result;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public TariffInfo setBillingCycleEnd(Date billingCycleEnd) {
        this.billingCycleEnd = billingCycleEnd;
        return this;
    }

    public TariffInfo setBillingCycleStart(Date billingCycleStart) {
        this.billingCycleStart = billingCycleStart;
        return this;
    }

    /**
     * The name of the tariff
     */
    public TariffInfo setTariffName(String tariffName) {
        this.tariffName = tariffName;
        return this;
    }

    /**
     * toInteger returns the number written under ctRegion; ContractType works the same way for
     * ctType.
     */
    public enum ContractRegion {
        UNKNOWN(-1), NATIONAL(0), ROAMING(1);
        private final int value;

        ContractRegion(int value) {
            this.value = value;
        }

        public final int toInteger() {
            return value;
        }
    }

    public enum ContractType {
        UNKNOWN(-1), PREPAID(0), POSTPAID(1);
        private final int value;

        ContractType(int value) {
            this.value = value;
        }

        public final int toInteger() {
            return value;
        }
    }
}
