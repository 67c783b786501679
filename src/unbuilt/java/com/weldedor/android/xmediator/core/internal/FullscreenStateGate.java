/*
 * Builds an ActionDispatcher over AdState and registers the fullscreen actions permitted in the
 * Load and Show states, each paired with a handler. Every Load entry uses
 * notifyLoadErrorAlreadyUsedRef. In Show, showAction handles the shared actions, stateAction
 * handles StateMapper.instance and resultAction handles ShowResultAction. isAllowed then reads the
 * dispatcher's bypassEnabled and current fields.
 */
package com.weldedor.android.xmediator.core.internal;

import com.drabenex.xmediator.core.utils.XMediatorToggles;

import java.util.Arrays;

import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

/**
 * Registers the fullscreen actions allowed in the load and show states and answers whether
 * the current action is one of a given set.
 */
public final class FullscreenStateGate {
    @NotNull
    public final ActionDispatcher<AdState> stateMachine;

    public FullscreenStateGate(
            @NotNull final NotifyLoadErrorAlreadyUsedRef notifyLoadErrorAlreadyUsedRef,
            @NotNull final Function0 showAction,
            @NotNull final Function0 stateAction,
            @NotNull final Function0 resultAction) {
        // StateMapper.instance is the dispatcher's first argument and is also registered below as
        // a Show action. The bypass toggle is read only once, here.
        stateMachine = new ActionDispatcher<>(
                StateMapper.instance,
                XMediatorToggles.INSTANCE.getFullscreenByPassStateMachine()
        );

        final AdState loadState = AdState.Load;

        stateMachine.register(
                NoOpActionProvider.INSTANCE,
                loadState,
                notifyLoadErrorAlreadyUsedRef
        );
        stateMachine.register(
                DefaultListenerHolder.INSTANCE,
                loadState,
                notifyLoadErrorAlreadyUsedRef
        );

        // The relaxed toggle is also read only at construction. When it is on, AdStateMapper and
        // StrictLoadAction are left out, which shrinks the Load entries from eight to six.
        if (!XMediatorToggles.INSTANCE.getFullscreenRelaxedStateMachineEnabled()) {
            stateMachine.register(
                    AdStateMapper.INSTANCE,
                    loadState,
                    notifyLoadErrorAlreadyUsedRef
            );
            stateMachine.register(
                    StrictLoadAction.INSTANCE,
                    loadState,
                    notifyLoadErrorAlreadyUsedRef
            );
        }

        stateMachine.register(
                AdapterStateMapper.INSTANCE,
                loadState,
                notifyLoadErrorAlreadyUsedRef
        );
        stateMachine.register(
                EmptyProvider.instance,
                loadState,
                notifyLoadErrorAlreadyUsedRef
        );
        stateMachine.register(
                DefaultAdStateMapper.INSTANCE,
                loadState,
                notifyLoadErrorAlreadyUsedRef
        );
        stateMachine.register(
                SharedFullscreenAction.INSTANCE,
                loadState,
                notifyLoadErrorAlreadyUsedRef
        );

        final AdState showState = AdState.Show;

        // These are the same six actions as the unconditional Load entries, all handled by
        // showAction.
        stateMachine.register(NoOpActionProvider.INSTANCE, showState, showAction);
        stateMachine.register(DefaultListenerHolder.INSTANCE, showState, showAction);
        stateMachine.register(AdapterStateMapper.INSTANCE, showState, showAction);
        stateMachine.register(EmptyProvider.instance, showState, showAction);
        stateMachine.register(SharedFullscreenAction.INSTANCE, showState, showAction);
        stateMachine.register(DefaultAdStateMapper.INSTANCE, showState, showAction);

        // Only Show also accepts StateMapper.instance and ShowResultAction, each with its own
        // handler.
        stateMachine.register(
                StateMapper.instance,
                showState,
                stateAction
        );
        stateMachine.register(
                ShowResultAction.INSTANCE,
                showState,
                resultAction
        );
    }

    // Allowed when the bypass is on or the current action is one of the given ones
    public final boolean isAllowed(@NotNull final FullscreenAction... actionSet) {
        final ActionDispatcher<AdState> dispatcher = stateMachine;
        // The varargs are copied into an array of the dispatcher's Action type so Kotlin's
        // contains can compare them with current by equality. An empty set returns false unless
        // bypass is on.
        final ActionDispatcher.Action[] actions = Arrays.copyOf(actionSet, actionSet.length);
        if (dispatcher.bypassEnabled) {
            return true;
        }
        return ArraysKt.contains(actions, dispatcher.current);
    }
}
