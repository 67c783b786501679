/*
 * Converts internal load results into the public LoadResult and folds adapter-reported values into
 * ad details. toLoadResult maps each instance state to a public result variant, keeping their
 * order. applyLoadEcpm and applyImpressionEcpm return updated copies of ad details when an adapter
 * reports an ecpm and return the input itself otherwise. Sub network replacements are logged under
 * the waterfall category through lambdas, so the text is only built when the logger invokes them.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.InstanceInformation;
import com.drabenex.xmediator.core.api.entities.InstanceResult;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterImpressionInfo;
import com.drabenex.xmediator.core.domain.fullscreen.listeners.AdapterLoadInfo;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class AdapterInfoMapper {

    @NotNull
    public static final LoadResult toLoadResult(@NotNull LoadResult2 loadResult2) {
        String id = loadResult2.id;
        Iterable<InstanceState> instances = (Iterable<InstanceState>) loadResult2.instances;
        // Presizes the list to the number of instances when the source is a collection, or to 10
        // otherwise; capacity does not change the result.
        ArrayList arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(instances, 10));
        Iterator<InstanceState> it = instances.iterator();
        while (it.hasNext()) {
            InstanceState instanceState = it.next();
            arrayList.add(toInstanceResult(instanceState));
        }
        // The meta's value and the extras are passed to the public result directly from the input.
        return new LoadResult(id, arrayList, loadResult2.meta.value, loadResult2.extras);
    }

    /**
     * Maps each of the three known states to its public variant; any other subtype throws
     * NoWhenBranchMatchedException, so a new state needs a branch here. Failure and Success get
     * null as their last argument.
     */
    private static InstanceResult toInstanceResult(InstanceState instanceState) {
        if (instanceState instanceof InstanceState.Unused) {
            AdIdentity identity = ((InstanceState.Unused) instanceState).identity;
            return new InstanceResult.Unused(new InstanceInformation(identity.id, identity.name, identity.network, identity.ecpm));
        }
        if (instanceState instanceof InstanceState.Failed) {
            InstanceState.Failed failed = (InstanceState.Failed) instanceState;
            AdIdentity identity2 = failed.identity;
            return new InstanceResult.Failure(new InstanceInformation(identity2.id, identity2.name, identity2.network, identity2.ecpm), failed.time, failed.error, null);
        }
        if (instanceState instanceof InstanceState.AdDetails) {
            InstanceState.AdDetails adDetails = (InstanceState.AdDetails) instanceState;
            AdIdentity identity3 = adDetails.identity;
            return new InstanceResult.Success(new InstanceInformation(identity3.id, identity3.name, identity3.network, identity3.ecpm), adDetails.time, adDetails.subNetwork, adDetails.creativeId, adDetails.ecpm, adDetails.source.value, adDetails.describe(), null);
        }
        throw new NoWhenBranchMatchedException();
    }

    public static final InstanceState.AdDetails applyLoadEcpm(InstanceState.AdDetails adDetails, AdapterLoadInfo adapterLoadInfo) {
        Float f;
        Object obj;
        Map<String, Object> extras = adapterLoadInfo.getExtras();
        // The reported ecpm may be any object and its string form is parsed, so "1.25" or a Double
        // 1.25 both give 1.25f, while "abc" gives null and the details come back unchanged.
        if (extras == null || (obj = extras.get("reported_ecpm")) == null) {
            f = null;
        } else {
            String obj2 = obj.toString();
            f = obj2 != null ? kotlin.text.StringsKt.toFloatOrNull(obj2) : null;
        }
        if (f != null) {
            float floatValue = f.floatValue();
            String subNetwork;
            // A sub network from the load info replaces the current one whenever present, even if
            // equal, and the replacement is logged; otherwise the current one is kept.
            if (adapterLoadInfo.getSubNetwork() != null) {
                XMediatorLogger.INSTANCE.debug(WaterfallCategory.waterfall, () -> subNetworkReplacedMessage(adDetails, adapterLoadInfo));
                subNetwork = adapterLoadInfo.getSubNetwork();
            } else {
                subNetwork = adDetails.subNetwork;
            }
            // A missing creative id keeps the previous one. Example: reported_ecpm "2.0" with null
            // creative id and null sub network gives a copy with ecpm 2.0 and the old creative id
            // and sub network.
            String creativeId = adapterLoadInfo.getCreativeId();
            // Mask 35 keeps the identity, time and source of the original details
            return InstanceState.AdDetails.copy$default(adDetails, null, 0L, subNetwork, creativeId == null ? adDetails.creativeId : creativeId, floatValue, 35);
        }
        return adDetails;
    }

    /**
     * With no reported ecpm the details come back unchanged; the sub network is only looked at
     * once an ecpm exists.
     */
    public static final InstanceState.AdDetails applyImpressionEcpm(InstanceState.AdDetails adDetails, AdapterImpressionInfo adapterImpressionInfo) {
        Float ecpm = adapterImpressionInfo.getEcpm();
        if (ecpm == null) {
            return adDetails;
        }
        float floatValue = ecpm.floatValue();
        Object obj = adapterImpressionInfo.getExtras().get("reported_sub_network");
        String str = null;
        // Only a String value counts as a reported sub network; a missing or non-String value
        // keeps the current one. Example: ecpm 0.8 with reported_sub_network "netB" gives ecpm 0.8
        // and sub network "netB".
        if ((obj instanceof String ? (String) obj : null) != null) {
            XMediatorLogger.INSTANCE.debug(WaterfallCategory.waterfall, () -> subNetworkReplacedMessage(adDetails, adapterImpressionInfo));
            Object obj2 = adapterImpressionInfo.getExtras().get("reported_sub_network");
            if (obj2 instanceof String) {
                str = (String) obj2;
            }
        } else {
            str = adDetails.subNetwork;
        }
        // Mask 43 also keeps the original creative id
        return InstanceState.AdDetails.copy$default(adDetails, null, 0L, str, null, floatValue, 43);
    }

    public static final String subNetworkReplacedMessage(InstanceState.AdDetails adDetails, AdapterLoadInfo adapterLoadInfo) {
        return "subNetwork=" + adDetails.subNetwork + " was replaced by reported_sub_network=" + adapterLoadInfo.getSubNetwork();
    }

    /**
     * Applies the same String check as applyImpressionEcpm, so a non-String value prints as null.
     */
    public static final String subNetworkReplacedMessage(InstanceState.AdDetails adDetails, AdapterImpressionInfo adapterImpressionInfo) {
        StringBuilder sb = new StringBuilder("subNetwork=");
        sb.append(adDetails.subNetwork);
        sb.append(" was replaced by reported_sub_network=");
        Object obj = adapterImpressionInfo.getExtras().get("reported_sub_network");
        if (!(obj instanceof String)) {
            obj = null;
        }
        sb.append((String) obj);
        return sb.toString();
    }
}
