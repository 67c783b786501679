/*
 * Static helpers for walking Android view hierarchies: finding the Activity behind a view,
 * collecting views that pass a type, id list, class-name exclusion and class-name prefix test, and
 * checking screen visibility. Every collecting path ends in collectMatchingViews, a depth-first
 * recursion that appends matches to a caller-owned output list and can stop at the first hit. The
 * callers differ only in where the walk starts and which filters they pass.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewUtils {

    /**
     * Scratch rectangle shared by every isVisibleOnScreen call; each call overwrites it.
     */
    public static Rect visibleRect = new Rect();

    /**
     * Climbs to the content view or the top of the tree, then peels ContextWrapper layers off that
     * view's context until an Activity appears; if none does, it tries a content view found
     * beneath the given view.
     */
    public static Activity findActivity(View view) {
        if (view == null) return null;
        View rootView = view;

        // Stops at android.R.id.content, or at the top view whose parent is a ViewParent that is
        // not a View.
        while (rootView.getId() != android.R.id.content &&
                (rootView.getParent() instanceof View)) {
            rootView = (View) rootView.getParent();
        }

        Context context = rootView.getContext();

        // Each pass unwraps one layer; the loop ends on the first Activity or on a context that is
        // not a wrapper.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }

        View contentView = view.findViewById(android.R.id.content);

        if (contentView != null && contentView.getContext() instanceof Activity) {
            return (Activity) contentView.getContext();
        }

        return null;
    }

    /**
     * Searches below startId first when one is given, then the whole window tree from the content
     * view's topmost ancestor. With stopAtFirst a hit under startId ends the search; without it
     * both passes run, so views below startId can appear twice in outViews.
     */
    public static void collectViewsInActivity(Activity activity, Class<?> type, int startId,
                                              String packageName, boolean stopAtFirst,
                                              boolean deepScan, List<Integer> viewIdFilter,
                                              List<String> classNameExclusions,
                                              List<View> outViews) {
        if (startId != View.NO_ID) {
            // A missing id gives null here; isInstance is then false and collectMatchingViews
            // returns at once for a non-ViewGroup.
            View startView = activity.findViewById(startId);

            if (type.isInstance(startView)) {
                outViews.add(startView);
                if (stopAtFirst) return;
            }

            collectMatchingViews(startView, type, packageName, stopAtFirst, deepScan, viewIdFilter,
                    classNameExclusions, outViews);

            // Tests the list size, so a list that was non-empty on entry also ends the search here
            // when stopAtFirst is set.
            if (outViews.size() > 0 && stopAtFirst) return;
        }

        View contentView = activity.findViewById(android.R.id.content);

        if (contentView != null) {
            collectViewsFromRoot(contentView, type, packageName, stopAtFirst, deepScan, viewIdFilter,
                    classNameExclusions, outViews);
        }
    }

    /**
     * Returns the first match in depth-first order below root, never root itself, or null when
     * nothing matches.
     */
    public static View findFirstView(View root, Class<?> type, boolean deepScan) {
        List<View> views = new ArrayList<>();
        collectViews(root, type, true, deepScan, null, null, views);
        return views.isEmpty() ? null : views.get(0);
    }

    public static View getContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    public static void collectViewsFromRoot(View view, Class<?> type, String packageName,
                                            boolean stopAtFirst, boolean deepScan,
                                            List<Integer> viewIdFilter,
                                            List<String> classNameExclusions,
                                            List<View> outViews) {
        View rootView = view;

        // Climbs to the topmost ViewGroup ancestor, so the same whole tree is searched whichever
        // view is passed in; that top view itself is not tested.
        while (rootView.getParent() != null &&
                rootView.getParent() instanceof ViewGroup) {
            rootView = (View) rootView.getParent();
        }

        collectMatchingViews(rootView, type, packageName, stopAtFirst, deepScan, viewIdFilter,
                classNameExclusions, outViews);
    }

    public static void collectViews(View root, Class<?> type, boolean stopAtFirst,
                                    boolean deepScan, List<Integer> viewIdFilter,
                                    List<String> classNameExclusions,
                                    List<View> outViews) {
        collectMatchingViews(root, type, null, stopAtFirst, deepScan, viewIdFilter,
                classNameExclusions, outViews);
    }

    public static boolean isNullOrEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static View getRootView(View view) {
        View rootView = view;

        while (rootView.getParent() instanceof View) {
            rootView = (View) rootView.getParent();
        }

        return rootView;
    }

    /**
     * Searches the whole window with no start view and no package prefix, collecting every match.
     */
    public static void collectViewsInWindow(Activity activity, Class<?> type,
                                            boolean deepScan,
                                            List<Integer> viewIdFilter,
                                            List<String> classNameExclusions,
                                            List<View> outViews) {
        collectViewsInActivity(activity, type, View.NO_ID, null, false, deepScan,
                viewIdFilter, classNameExclusions, outViews);
    }

    /**
     * Tests only the children of view, never view itself. A matching child is added before its own
     * children, which are searched only with deepScan; a non-matching child is always descended
     * into. Example: a LinearLayout holding a FrameLayout holding a TextView, searched for
     * TextView, yields the TextView through the FrameLayout's else branch.
     */
    public static void collectMatchingViews(View view, Class<?> type, String packageName,
                                            boolean stopAtFirst, boolean deepScan,
                                            List<Integer> viewIdFilter,
                                            List<String> classNameExclusions,
                                            List<View> outViews) {
        if (!(view instanceof ViewGroup)) return;

        ViewGroup group = (ViewGroup) view;

        for (int i = 0; i < group.getChildCount(); ++i) {
            View child = group.getChildAt(i);

            if (matchesView(child, type, packageName, viewIdFilter, classNameExclusions)) {
                outViews.add(child);
                // Returns from this level only; each parent level stops through the size check
                // below.
                if (stopAtFirst) return;
                if (deepScan) {
                    collectMatchingViews(child, type, packageName, stopAtFirst, deepScan,
                            viewIdFilter, classNameExclusions, outViews);
                }
            } else {
                collectMatchingViews(child, type, packageName, stopAtFirst, deepScan,
                        viewIdFilter, classNameExclusions, outViews);

                // With stopAtFirst, a hit anywhere in the child's subtree stops this level too, so
                // the first match ends the whole walk.
                if (outViews != null && outViews.size() > 0 && stopAtFirst) {
                    return;
                }
            }
        }
    }

    /**
     * Single-result lookup with stopAtFirst on, deepScan off and no id filter.
     */
    public static View findFirstViewById(Activity activity, Class<?> type, int startId,
                                  List<String> classNameExclusions, String packageName) {
        List<View> views = new ArrayList<>();
        collectViewsInActivity(activity, type, startId, packageName, true,
                false, null, classNameExclusions, views);
        return views.size() > 0 ? views.get(0) : null;
    }

    /**
     * True when some part of the view is visible on screen, as reported by getGlobalVisibleRect,
     * which leaves the visible area in global coordinates in the shared rectangle.
     */
    public static boolean isVisibleOnScreen(View view) {
        view.getHitRect(visibleRect);
        return view.getGlobalVisibleRect(visibleRect);
    }

    /**
     * All tests must pass; a null or empty id list accepts any id and a null packageName accepts
     * any class. Example: prefix com.foo accepts com.foo.AdView and also com.foobar.View, since it
     * is a plain string prefix.
     */
    public static boolean matchesView(View view, Class<?> type, String packageName,
                                      List<Integer> viewIdFilter,
                                      List<String> classNameExclusions) {
        return type.isInstance(view)
                && (isNullOrEmpty(viewIdFilter) || viewIdFilter.contains(view.getId()))
                && !isExcludedClass(classNameExclusions, view)
                && (packageName == null
                || view.getClass().getName().startsWith(packageName));
    }

    /**
     * Compares fully qualified names exactly, so a subclass of an excluded class is not excluded.
     */
    public static boolean isExcludedClass(List<String> classNameExclusions, View view) {
        return classNameExclusions != null
                && classNameExclusions.contains(view.getClass().getName());
    }
}
