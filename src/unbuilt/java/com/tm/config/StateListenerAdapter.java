/*
 * Bridges state-machine entries to a NetPerformStateListener, posting each callback on the
 * Schedulers2 instance rather than calling it inline. ACTIVE maps to onStarted and INACTIVE to
 * onStopped. WAITING_FOR_PERMISSIONS and HEARTBEAT map to onError with different codes, and other
 * states give no callback. The adapter is one-shot: it unregisters after the first entered state
 * other than STARTING, or when an event causes no transition.
 */
package com.tm.config;

import com.tm.config.StateMachine.State;
import com.tm.scheduler.Schedulers2;
import com.ixvoza.netperform.NetPerformStateListener;

public final class StateListenerAdapter implements StateMachine.StateListener {

    private final StateController controller;
    final NetPerformStateListener listener;

    public StateListenerAdapter(StateController controller, NetPerformStateListener listener) {
        this.controller = controller;
        this.listener = listener;
    }

    @Override
    public final void onEnter(final State state) {
        // The captured state is switched on inside the posted task, so the callback runs later on
        // the scheduler.
        Schedulers2.getInstance().post(new Runnable() {
            public final void run() {
                switch (state) {
                    case ACTIVE:
                        listener.onStarted();
                        break;
                    case INACTIVE:
                        listener.onStopped();
                        break;
                    case WAITING_FOR_PERMISSIONS:
                        listener.onError(NetPerformStateListener.Error.MISSING_PERMISSIONS);
                        break;
                    case HEARTBEAT:
                        listener.onError(NetPerformStateListener.Error.DEACTIVATED_REMOTELY);
                        break;
                }
            }
        });

        // STARTING is only a step toward ACTIVE, so the adapter stays registered to report the
        // state that follows.
        if (state != State.STARTING) {
            StateController.removeListener(this);
        }
    }

    @Override
    public final void onNoTransition() {
        StateController.removeListener(this);
    }

    @Override
    public final void onExit(State state) {}
}
