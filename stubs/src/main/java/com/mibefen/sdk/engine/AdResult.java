// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.engine;

import java.util.Collections;
import java.util.List;

public class AdResult {
    private final AdStateResult adStateResult;
    private final List<String> blockReasons;

    public AdResult(AdStateResult adStateResult, List<String> blockReasons) { this.adStateResult = adStateResult; this.blockReasons = blockReasons; }
    public AdStateResult getAdStateResult() { return adStateResult; }
    public List<String> getBlockReasons() { return blockReasons; }

    static AdResult verified() { return new AdResult(AdStateResult.VERIFIED, Collections.emptyList()); }
}
