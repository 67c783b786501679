/*
 * Marker interface fixing ActionNode's type argument to LoadShowPhase, adding no members.
 */
package com.weldedor.android.xmediator.core.internal;

public interface DataListener extends ActionDispatcher.ActionNode<LoadShowPhase> {
}
