/*
 * Implements EventListener by choosing, for each ad opportunity, app or purchase event, between
 * the router built by the supplied factory and an UninitializedTrackingLogger. The choice depends
 * on the Boolean that the flag function returns at that moment. A flag that changes at runtime
 * moves later events to the other router, while each router, once built, is reused.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.api.entities.AdOpportunityEvent;
import com.drabenex.xmediator.core.api.entities.AppEvent;
import com.drabenex.xmediator.core.api.entities.PurchaseEvent;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Event listener that forwards each event either to the new router or to the legacy one.
 *
 * The flag is read on every event; both routers are created lazily on first use.
 */
public final class EventRouterSwitch implements EventListener {
    @NotNull
    public final Lazy legacyRouter$delegate = LazyKt.lazy(() -> createLegacyRouter());
    @NotNull
    public final Lazy newRouter$delegate;
    @NotNull
    public final Function0 newRouterFactory;
    @NotNull
    public final Function0 useNewRouterFlag;

    public EventRouterSwitch(@NotNull Function0 useNewRouterFlag, @NotNull Function0 newRouterFactory) {
        this.useNewRouterFlag = useNewRouterFlag;
        this.newRouterFactory = newRouterFactory;
        // This delegate is set up in the constructor because its initializer reads
        // newRouterFactory, which is only assigned here. The factory runs on the first event seen
        // while the flag is true.
        this.newRouter$delegate = LazyKt.lazy(() -> createNewRouter(this));
    }

    public static final UninitializedTrackingLogger createLegacyRouter() {
        return new UninitializedTrackingLogger();
    }

    public static final EventListener createNewRouter(EventRouterSwitch routerSwitch) {
        return (EventListener) routerSwitch.newRouterFactory.invoke();
    }

    @Override
    public void onEvent(@NotNull final AdOpportunityEvent event) {
        // The flag must yield a Boolean and the factory an EventListener. Otherwise the cast
        // throws ClassCastException, and a null flag value throws when it is unboxed.
        EventListener router = ((Boolean) this.useNewRouterFlag.invoke()).booleanValue() ? (EventListener) this.newRouter$delegate.getValue() : (EventListener) this.legacyRouter$delegate.getValue();
        router.onEvent(event);
    }

    @Override
    public void onEvent(@NotNull final AppEvent event) {
        EventListener router = ((Boolean) this.useNewRouterFlag.invoke()).booleanValue() ? (EventListener) this.newRouter$delegate.getValue() : (EventListener) this.legacyRouter$delegate.getValue();
        router.onEvent(event);
    }

    @Override
    public void onEvent(@NotNull final PurchaseEvent event) {
        EventListener router = ((Boolean) this.useNewRouterFlag.invoke()).booleanValue() ? (EventListener) this.newRouter$delegate.getValue() : (EventListener) this.legacyRouter$delegate.getValue();
        router.onEvent(event);
    }
}
