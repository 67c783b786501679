/*
 * Frame layout that tracks whether its ad content can be seen and judges whether that content is
 * obstructed. Each lifecycle hook (attach, detach, visibility change, window focus change and
 * setting a hierarchy listener) updates a flag where one applies, recomputes the Shown or Hidden
 * state through onEvent, and passes it to visibilityState, from which beingShownFlow is derived.
 * checkViewability measures the first child of the first child against a ratio or area threshold.
 * It then walks up the hierarchy through isObstructed, checking siblings that may cover it. When a
 * covering view is found, its details are kept in obstructingViewInfo.
 */
package com.weldedor.android.xmediator.core.internal;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ViewabilityFrameLayout extends FrameLayout implements ObstructionChecker {

    /**
     * Derived from visibilityState in the constructor and returned by getBeingShownFlow.
     */
    @NotNull
    public final kotlinx.coroutines.flow.r0 beingShownFlow;
    /**
     * Starts true and changes only when the window-focus toggle is on, so with the toggle off,
     * focus never causes Hidden.
     */
    public boolean hasWindowFocus;

    /**
     * Scratch rects that every check overwrites; results from one call are not kept for the next.
     */
    @NotNull
    public final Rect intersectRect;
    @NotNull
    public final kotlinx.coroutines.flow.d0 visibilityState;

    /**
     * One mutable instance that is updated in place each time an obstruction is found and never
     * cleared in this class.
     */
    @NotNull
    public final ObstructingViewInfo obstructingViewInfo = new ObstructingViewInfo(0);

    @NotNull
    public final Rect visibleRect = new Rect();

    @NotNull
    public final Rect childRect = new Rect();
    /**
     * Set only in the attach and detach hooks.
     */
    public boolean attachedToWindow;

    public ViewabilityFrameLayout(Context context) {
        super(context, null, 0);
        // attachedToWindow is still false here, so the initial state is always Hidden.
        // onEvent(null) also skips logging.
        this.visibilityState = kotlinx.coroutines.flow.t0.a(onEvent(null));
        this.hasWindowFocus = true;
        this.beingShownFlow = kotlinx.coroutines.flow.k.c(visibilityState);
        this.intersectRect = new Rect();
    }

    public static final String windowFocusMessage(boolean hasFocus) {
        return BooleanConcat.concat("###onWindowFocusChanged hasFocus=", hasFocus);
    }

    public static final String detachedMessage() {
        return "###onDetachedFromWindow";
    }

    public static final String visibilityMessage() {
        return "###onVisibilityChanged";
    }

    public static final String hierarchyChangeMessage() {
        return "###setOnHierarchyChangeListener";
    }

    /**
     * Records the covering view's class, its parent's class and its content description. A missing
     * parent or description is stored as null.
     */
    private final void setObstructingViewInfo(View view) {
        ObstructingViewInfo obstructingViewInfo = this.obstructingViewInfo;
        obstructingViewInfo.viewClassName = view.getClass().getName();
        ViewParent parent = view.getParent();
        String str = null;
        obstructingViewInfo.parentClassName = parent != null ? parent.getClass().getName() : null;
        CharSequence contentDescription = view.getContentDescription();
        if (contentDescription != null) {
            str = contentDescription.toString();
        }
        obstructingViewInfo.contentDescription = str;
    }

    @Override
    @NotNull
    public kotlinx.coroutines.flow.r0 getBeingShownFlow() {
        return this.beingShownFlow;
    }

    /**
     * Returns the shared instance, whose data may come from an earlier check, because a later
     * viewable result does not reset it.
     */
    @NotNull
    public final ObstructingViewInfo getObstructingViewInfo() {
        return this.obstructingViewInfo;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        XMediatorLogger.INSTANCE.info(ViewableContainerCategory.TAG, ViewabilityFrameLayout::attachedMessage);
        // The flag is set before onEvent so that the recomputed state sees the new attachment.
        this.attachedToWindow = true;
        AdVisibilityState onEvent = onEvent("onAttachedToWindow");
        this.visibilityState.h(onEvent);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        XMediatorLogger.INSTANCE.info(ViewableContainerCategory.TAG, ViewabilityFrameLayout::detachedMessage);
        this.attachedToWindow = false;
        AdVisibilityState onEvent = onEvent("onDetachedFromWindow");
        this.visibilityState.h(onEvent);
    }

    @Override
    public final void onVisibilityChanged(@NotNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        XMediatorLogger.INSTANCE.info(ViewableContainerCategory.TAG, ViewabilityFrameLayout::visibilityMessage);
        AdVisibilityState onEvent = onEvent("onVisibilityChanged");
        this.visibilityState.h(onEvent);
    }

    @Override
    public final void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the toggle is off, the event is dropped entirely: nothing is logged, no flag
        // changes and no state is published.
        if (!XMediatorToggles.INSTANCE.getViewabilityWindowFocusEnabled()) {
            return;
        }
        XMediatorLogger.INSTANCE.info(ViewableContainerCategory.TAG, () -> windowFocusMessage(hasFocus));
        this.hasWindowFocus = hasFocus;
        AdVisibilityState onEvent = onEvent("onWindowFocusChanged");
        this.visibilityState.h(onEvent);
    }

    /**
     * Publishes a fresh state every time a listener is set, including when the listener is null.
     */
    @Override
    public void setOnHierarchyChangeListener(@Nullable ViewGroup.OnHierarchyChangeListener listener) {
        super.setOnHierarchyChangeListener(listener);
        XMediatorLogger.INSTANCE.info(ViewableContainerCategory.TAG, ViewabilityFrameLayout::hierarchyChangeMessage);
        AdVisibilityState onEvent = onEvent("setOnHierarchyChangeListener");
        this.visibilityState.h(onEvent);
    }

    public static final String attachedMessage() {
        return "###onAttachedToWindow";
    }

    /**
     * Returns NotVisible, Obstructed or Viewable; each return below is a separate exit, checked in
     * order.
     */
    @Override
    @NotNull
    public final ObstructionState checkViewability(@NotNull ThresholdValue thresholdDelimiter) {
        View view = null;
        // Reuses the live Shown or Hidden rule without logging.
        if (onEvent(null) == AdVisibilityState.Hidden) {
            return ObstructionState.NotVisible.INSTANCE;
        }
        // The measured view is the first child of the first child, and only when that first child
        // is a ViewGroup; any other layout counts as NotVisible.
        View childAt = getChildAt(0);
        ViewGroup viewGroup = childAt instanceof ViewGroup ? (ViewGroup) childAt : null;
        if (viewGroup != null) {
            view = viewGroup.getChildAt(0);
        }
        // A visibility value of 0 is View.VISIBLE; a view that is gone, invisible or detached from
        // a parent counts as not visible.
        if (view == null || view.getVisibility() != 0 || view.getParent() == null) {
            return ObstructionState.NotVisible.INSTANCE;
        }
        // With obstruction checks turned off, any visible content counts as Viewable without
        // measuring.
        if (XMediatorToggles.INSTANCE.getViewabilityObstructionDisabled()) {
            return ObstructionState.Viewable.INSTANCE;
        }
        // false means no part of the view is visible on screen, which counts as Obstructed.
        if (!view.getGlobalVisibleRect(this.visibleRect)) {
            return ObstructionState.Obstructed.INSTANCE;
        }
        long minVisibleArea;
        // A ratio threshold scales the view's full size. For example, a 300×250 view with a ratio
        // of 0.5 needs about 37500 visible pixels. A MinArea threshold uses its area as given.
        if (thresholdDelimiter instanceof ThresholdValue.Ratio) {
            minVisibleArea = kotlin.math.c.f((long) view.getWidth() * view.getHeight() * ((ThresholdValue.Ratio) thresholdDelimiter).ratio);
        } else {
            if (!(thresholdDelimiter instanceof ThresholdValue.MinArea)) {
                throw new NoWhenBranchMatchedException();
            }
            minVisibleArea = ((ThresholdValue.MinArea) thresholdDelimiter).area;
        }
        Rect rect = this.visibleRect;
        // Multiplying as long avoids int overflow. If the on-screen rect is 300×100 (30000)
        // against 37500, the result is Obstructed before any sibling is checked; otherwise
        // covering views decide.
        return ((long) rect.width()) * ((long) rect.height()) < minVisibleArea ? ObstructionState.Obstructed.INSTANCE : isObstructed(view, minVisibleArea) ? ObstructionState.Obstructed.INSTANCE : ObstructionState.Viewable.INSTANCE;
    }

    /**
     * Shown only when the view is attached, isShown is true for it and all its ancestors, and the
     * window has focus. A null event computes the state without logging.
     */
    public final AdVisibilityState onEvent(final String event) {
        final boolean attached = this.attachedToWindow;
        final boolean shown = isShown();
        final boolean windowFocused = this.hasWindowFocus;
        final AdVisibilityState adVisibilityState = attached && shown && windowFocused ? AdVisibilityState.Shown : AdVisibilityState.Hidden;
        if (event != null) {
            XMediatorLogger.INSTANCE.debug(ViewableContainerCategory.TAG,
                    () -> visibilityLogMessage(event, adVisibilityState, attached, shown, windowFocused));
        }
        return adVisibilityState;
    }

    public static final String visibilityLogMessage(String event, AdVisibilityState state, boolean attached, boolean shown, boolean windowFocused) {
        return BooleanAppender.appendAndGet(new StringBuilder("View visibility called from ").append(event).append(" is ").append(state)
                .append(" (isAttached: ").append(attached).append(", shown: ").append(shown).append(", hasWindowFocus: "), windowFocused,
                ')');
    }

    // Checks the siblings drawn above the view, then repeats for each ancestor.
    public final boolean isObstructed(View view, long j) {
        ViewParent parent = view.getParent();
        View view2 = parent instanceof View ? (View) parent : null;
        if (view2 instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view2;
            // Only siblings after the view in child order are checked; views before it are
            // skipped.
            int i = viewGroup.indexOfChild(view) + 1;
            int childCount = viewGroup.getChildCount();
            for (; i < childCount; i++) {
                View childAt = viewGroup.getChildAt(i);
                boolean covering;
                // A sibling with no on-screen area never covers the view.
                if (childAt.getGlobalVisibleRect(this.childRect)) {
                    XMediatorToggles toggles = XMediatorToggles.INSTANCE;
                    // Restrictive mode needs a shown view with nonzero alpha and a non-null,
                    // non-transparent background. Disabled mode needs only a shown view. The
                    // default mode needs a shown view that reports itself opaque.
                    if (toggles.getViewabilityTransparencyRestrictiveEnabled()) {
                        covering = childAt.isShown() && childAt.getAlpha() > 0.0F && childAt.getBackground() != null
                                && childAt.getBackground().getAlpha() > 0;
                    } else if (toggles.getViewabilityTransparencyDisabled()) {
                        covering = childAt.isShown();
                    } else {
                        covering = childAt.isShown() && childAt.isOpaque();
                    }
                } else {
                    covering = false;
                }
                // Overlap is measured against the measured view's on-screen rect, not against this
                // view's rect.
                if (covering && this.intersectRect.setIntersect(this.visibleRect, this.childRect)) {
                    Rect rect = this.visibleRect;
                    // Each sibling is judged alone, and overlaps are not added together. For
                    // example, visible 300×250 (75000) minus a 300×150 overlap (45000) leaves
                    // 30000, which is below 37500, so the view is obstructed.
                    if ((((long) rect.width()) * ((long) rect.height())) - (((long) this.intersectRect.width()) * ((long) this.intersectRect.height())) < j) {
                        setObstructingViewInfo(childAt);
                        return true;
                    }
                }
            }
            // Moves up one level, so the parent's later siblings are checked with the same visible
            // rect and threshold.
            return isObstructed(view2, j);
        }
        // Reached when the parent is not a ViewGroup, which ends the walk with no obstruction
        // found.
        return false;
    }
}
