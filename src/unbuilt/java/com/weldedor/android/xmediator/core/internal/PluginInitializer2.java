/*
 * Runs plugin initialisation for a set of plugin types on behalf of an EventLogger. It prepares
 * adapter parameters from the owner's registry, and reports the outcome back into the owner's
 * states map under a key. convertParams copies the incoming map and adds consent, economic-area,
 * custom-property and user-id entries. onInitialized notifies the owner once for each plugin type
 * and then marks the key INITIALIZED. onSkipped removes the key.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.UserProperties;
import com.drabenex.xmediator.core.domain.plugin.PluginType;
import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Map;
import java.util.Set;

import kotlin.collections.MapsKt;

public final class PluginInitializer2 extends PluginInitializer {

    /**
     * Key under which this initialiser's state is stored in owner.states.
     */
    public final String key;
    public final EventLogger owner;
    public final Set<PluginType> pluginTypes;

    public PluginInitializer2(EventLogger owner, Set<? extends PluginType> pluginTypes, String key, kotlinx.coroutines.n0 scope) {
        super(scope);
        this.owner = owner;
        // Unchecked cast; the set is stored as given.
        this.pluginTypes = (Set<PluginType>) pluginTypes;
        this.key = key;
    }

    @Override
    public Map<String, Object> convertParams(Map<String, ?> params) {
        params.getClass();
        // The snapshot and the user properties are each read once per call, so all added values
        // come from one point in time.
        var registry = owner.registry;
        var snapshot = registry.snapshotSource.getPluginSnapshot();
        var properties = (UserProperties) registry.userProperties.reference.get();

        // A copy is made so the caller's map is not modified; each put below goes into this copy
        // only.
        Map mutableParams = MapsKt.toMutableMap(params);

        // Consent, do-not-sell, child-directed and economic-area entries are added only when the
        // value is non-null. An unknown value leaves its key absent instead of putting null.
        Boolean hasConsent = snapshot.consentInformation.getHasUserConsent();
        if (hasConsent != null) {
            mutableParams.put("com_drabenex_xmediator_has_user_consent", hasConsent);
        }

        Boolean doNotSell = snapshot.consentInformation.getDoNotSell();
        if (doNotSell != null) {
            mutableParams.put("com_drabenex_xmediator_do_not_sell", doNotSell);
        }

        Boolean isChildDirected = snapshot.consentInformation.isChildDirected();
        if (isChildDirected != null) {
            mutableParams.put("com_weldedor_xmediator_is_child_directed", isChildDirected);
        }

        String area = snapshot.economicArea;
        if (area != null) {
            mutableParams.put("com_drabenex_xmediator_economic_area", area);
        }

        // Runs after the consent entries, so any key it sets with the same name replaces theirs.
        AdapterParams.fill(mutableParams);

        // Custom properties are sent only when this toggle is on.
        if (XMediatorToggles.INSTANCE.getSendUserCustomPropertiesToAdapters()) {
            mutableParams.put("adapter_user_custom_properties", properties.getCustomProperties().getAll());
        }

        var userId = properties.getUserId();
        if (userId != null) {
            mutableParams.put("adapter_user_id", userId);
        }
        return mutableParams;
    }

    @Override
    public void onInitialized(Object source) {
        for (PluginType pluginType : (Iterable<PluginType>) this.pluginTypes) {
            owner.onPluginInitialized(source, pluginType);
        }
        // Set only after every plugin type has been reported to the owner.
        owner.states.put(this.key, EventLogger.State.INITIALIZED);
    }

    @Override
    public void onSkipped() {
        // Clears this key's state, so the owner no longer holds any state for it.
        owner.states.remove(this.key);
    }

}
