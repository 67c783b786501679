/*
 * Formats log lines for one ad instance and hands them to the shared XMediatorLogger under this
 * instance's tag. Each log method wraps the caller's message supplier in a second Function0 that,
 * when invoked, prefixes the supplied text with whichever of network name, placement and instance
 * id are non-null. Both prefix and text are built inside that wrapper, so nothing is formatted
 * unless XMediatorLogger invokes it.
 */
package com.drabenex.xmediator.mediation.google_ads.internal;

import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.jvm.functions.Function0;

public final class AdLogger {
    /**
     * networkName, placement and instanceId may each be null; a null one is simply left out of the
     * prefix.
     */
    public final String networkName;
    public final String placement;
    /**
     * Used only as the XMediatorLogger tag; it never appears in the message text.
     */
    public final String tag;
    public final String instanceId;

    /**
     * Layout is '(network) placement (iid:id) ' followed by the supplier's text, e.g. network
     * Google, placement home, instanceId 7 and text loaded give '(Google) home (iid:7) loaded'.
     * With all three null the result is the bare text.
     */
    public static final String debugMessage(final AdLogger adLogger, final Function0 function0) {
        StringBuilder sb = new StringBuilder();
        if (adLogger.networkName != null) {
            sb.append("(");
            sb.append(adLogger.networkName);
            sb.append(") ");
        }
        if (adLogger.placement != null) {
            sb.append(adLogger.placement);
            sb.append(" ");
        }
        if (adLogger.instanceId != null) {
            sb.append("(iid:");
            sb.append(adLogger.instanceId);
            sb.append(") ");
        }
        // The supplier's result is cast to String, so any other type throws ClassCastException
        // here; a null result is appended as the text null.
        sb.append((String) function0.invoke());
        String message = sb.toString();
        return message;
    }

    /**
     * Produces exactly the same layout as debugMessage; the level is chosen by the caller, not
     * here.
     */
    public static final String errorMessage(final AdLogger adLogger, final Function0 function0) {
        StringBuilder sb = new StringBuilder();
        if (adLogger.networkName != null) {
            sb.append("(");
            sb.append(adLogger.networkName);
            sb.append(") ");
        }
        if (adLogger.placement != null) {
            sb.append(adLogger.placement);
            sb.append(" ");
        }
        if (adLogger.instanceId != null) {
            sb.append("(iid:");
            sb.append(adLogger.instanceId);
            sb.append(") ");
        }
        sb.append((String) function0.invoke());
        String message = sb.toString();
        return message;
    }

    /**
     * Same layout as debugMessage.
     */
    public static final String infoMessage(final AdLogger adLogger, final Function0 function0) {
        StringBuilder sb = new StringBuilder();
        if (adLogger.networkName != null) {
            sb.append("(");
            sb.append(adLogger.networkName);
            sb.append(") ");
        }
        if (adLogger.placement != null) {
            sb.append(adLogger.placement);
            sb.append(" ");
        }
        if (adLogger.instanceId != null) {
            sb.append("(iid:");
            sb.append(adLogger.instanceId);
            sb.append(") ");
        }
        sb.append((String) function0.invoke());
        String message = sb.toString();
        return message;
    }

    /**
     * Same layout as debugMessage.
     */
    public static final String warningMessage(final AdLogger adLogger, final Function0 function0) {
        StringBuilder sb = new StringBuilder();
        if (adLogger.networkName != null) {
            sb.append("(");
            sb.append(adLogger.networkName);
            sb.append(") ");
        }
        if (adLogger.placement != null) {
            sb.append(adLogger.placement);
            sb.append(" ");
        }
        if (adLogger.instanceId != null) {
            sb.append("(iid:");
            sb.append(adLogger.instanceId);
            sb.append(") ");
        }
        sb.append((String) function0.invoke());
        String message = sb.toString();
        return message;
    }

    public AdLogger(String tag, String adNetworkName, String placement, String instanceId) {
        this.tag = tag;
        this.networkName = adNetworkName;
        this.placement = placement;
        this.instanceId = instanceId;
    }

    /**
     * The four log methods differ only in the XMediatorLogger level they call; each wrapper
     * captures this instance to build the prefix.
     */
    public final void logInfo(final Function0 message) {
        XMediatorLogger.INSTANCE.info(this.tag, new Function0() {
            public final Object invoke() {
                return AdLogger.infoMessage(AdLogger.this, message);
            }
        });
    }

    public final void logDebug(final Function0 message) {
        XMediatorLogger.INSTANCE.debug(this.tag, new Function0() {
            public final Object invoke() {
                return AdLogger.debugMessage(AdLogger.this, message);
            }
        });
    }

    public final void logWarning(final Function0 message) {
        XMediatorLogger.INSTANCE.warning(this.tag, new Function0() {
            public final Object invoke() {
                return AdLogger.warningMessage(AdLogger.this, message);
            }
        });
    }

    public final void logError(final Function0 message) {
        XMediatorLogger.INSTANCE.error(this.tag, new Function0() {
            public final Object invoke() {
                return AdLogger.errorMessage(AdLogger.this, message);
            }
        });
    }
}
