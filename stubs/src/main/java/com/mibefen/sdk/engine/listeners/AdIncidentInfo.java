// Stand-in for the MibeFen ad-quality SDK (not served; the repo holds none of its public classes): called members only; initialises and passes every ad.
package com.mibefen.sdk.engine.listeners;

import java.util.List;

public class AdIncidentInfo {
    private final String unitId;
    private final List<String> blockReasons;
    public AdIncidentInfo(String unitId, List<String> blockReasons) { this.unitId = unitId; this.blockReasons = blockReasons; }
    public String getUnitId() { return unitId; }
    public List<String> getBlockReasons() { return blockReasons; }
}
