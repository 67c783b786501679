/*
 * Keeps one process-wide list of attached views and tells registered ViewAttachListeners when
 * views appear or disappear. addListener registers updateTask with FrameTicker. Each time the task
 * runs, it asks ListenerBinder for the currently attached views and diffs them against
 * visibleViews. It then calls onViewAdded for new views and onViewRemoved for views that are gone.
 * A newly added listener also gets every currently tracked view replayed to it on the
 * TaskExecutor, and removeListener unregisters the task once the last listener leaves.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class ViewVisibilityTracker {
    public static ViewVisibilityTracker _instance = null;
    public List visibleViews = new ArrayList();
    public List listeners = new ArrayList();
    /**
     * previousViews is scratch space for one update pass and is emptied at the end of each pass.
     */
    public List previousViews = new ArrayList();
    public Listener updateTask;

    public ViewVisibilityTracker() {
        final ViewVisibilityTracker tracker = this;
        this.updateTask = new Listener() {
            @Override
            public final void onUpdate() {
                List views = ListenerBinder.getAttachedViews();
                // previousViews starts as a copy of visibleViews, and every view still attached is
                // struck from it, so what remains are the views that vanished. Example: visible
                // {A, B} and attached {B, C}. B is struck, C is added and reported shown, and A is
                // left over and reported hidden.
                ViewVisibilityTracker.getPreviousViews(tracker).clear();
                ViewVisibilityTracker.getPreviousViews(tracker).addAll(ViewVisibilityTracker.getVisibleViews(tracker));
                for (int i = 0; i < views.size(); i++) {
                    View view = (View) views.get(i);
                    // List.remove(Object) matches by equals and removes only the first occurrence.
                    ViewVisibilityTracker.getPreviousViews(tracker).remove(view);
                    if (!ViewVisibilityTracker.getVisibleViews(tracker).contains(view)) {
                        ViewVisibilityTracker.getVisibleViews(tracker).add(view);
                        ViewVisibilityTracker.dispatchShown(tracker, view);
                    }
                }
                // The loop removes views from visibleViews, not from the list being indexed, so
                // iterating previousViews by index stays valid.
                for (int i2 = 0; i2 < ViewVisibilityTracker.getPreviousViews(tracker).size(); i2++) {
                    View view2 = (View) ViewVisibilityTracker.getPreviousViews(tracker).get(i2);
                    ViewVisibilityTracker.getVisibleViews(tracker).remove(view2);
                    ViewVisibilityTracker.dispatchHidden(tracker, view2);
                }
                // Clearing previousViews keeps the tracker from holding on to detached views until
                // the next pass.
                ViewVisibilityTracker.getPreviousViews(tracker).clear();
            }
        };
    }

    public static synchronized ViewVisibilityTracker getInstance() {
        ViewVisibilityTracker tracker;
        // Creation happens under the class lock, so concurrent first calls all receive the same
        // instance.
        synchronized (ViewVisibilityTracker.class) {
            if (_instance == null) {
                _instance = new ViewVisibilityTracker();
            }
            tracker = _instance;
        }
        return tracker;
    }

    public final synchronized void notifyShown(View view) {
        // The listener list is iterated directly while holding this tracker's lock. A callback
        // that adds or removes a listener on the same thread would change the list during
        // iteration.
        for (ViewAttachListener listener : (List<ViewAttachListener>) this.listeners) {
            listener.onViewAdded(view);
        }
    }

    public final synchronized void notifyHidden(View view) {
        for (ViewAttachListener listener : (List<ViewAttachListener>) this.listeners) {
            listener.onViewRemoved(view);
        }
    }

    public final void addListener(final ViewAttachListener viewAttachListener) {
        synchronized (this) {
            this.listeners.add(viewAttachListener);
        }
        // The task is registered through TaskExecutor.post rather than directly, and this happens
        // on every addListener call.
        FrameTicker frameTicker = FrameTicker.getInstance();
        Listener task = this.updateTask;
        TaskExecutor.post(new FrameTicker.AddListenerTask(frameTicker, task));
        final ViewVisibilityTracker tracker = this;
        // The replay gives the new listener onViewAdded for each view already tracked, so it does
        // not have to wait for the next change.
        TaskExecutor.execute(new Task3() {
            @Override
            public final void perform() {
                for (View view : (List<View>) ViewVisibilityTracker.getVisibleViews(tracker)) {
                    viewAttachListener.onViewAdded(view);
                }
            }
        });
    }

    /**
     * These static accessors give the anonymous update task access to the tracker's lists and
     * dispatch methods.
     */
    public static List getVisibleViews(ViewVisibilityTracker tracker) {
        return tracker.visibleViews;
    }

    public static List getPreviousViews(ViewVisibilityTracker tracker) {
        return tracker.previousViews;
    }

    public static void dispatchShown(ViewVisibilityTracker tracker, View view) {
        tracker.notifyShown(view);
    }

    public static void dispatchHidden(ViewVisibilityTracker tracker, View view) {
        tracker.notifyHidden(view);
    }

    public final void removeListener(ViewAttachListener viewAttachListener) {
        synchronized (this) {
            this.listeners.remove(viewAttachListener);
            // The update task is unregistered only when the list becomes empty, so it keeps
            // running while any listener remains.
            if (this.listeners.size() == 0) {
                FrameTicker frameTicker = FrameTicker.getInstance();
                Listener task = this.updateTask;
                TaskExecutor.post(new FrameTicker.RemoveListenerTask(frameTicker, task));
            }
        }
    }
}
