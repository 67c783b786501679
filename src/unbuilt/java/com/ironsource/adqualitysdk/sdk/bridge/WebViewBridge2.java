/*
 * Exposes view lookups through the same positional-argument scheme: visibility on screen, an
 * activity's content view, a class-based search below a view, and a WebView search in an activity,
 * each delegating to ViewUtils.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

/**
 * WebView 함수 브릿지 클래스 이다.
 */
public final class WebViewBridge2 extends ArgUtils {

    public static boolean isViewShown(List<Object> args) {
        return ViewUtils.isVisibleOnScreen((View) getArg(args, 0, View.class));
    }

    /**
     * Nothing is created here: the method returns the first matching WebView found by
     * ViewUtils.findFirstViewById.
     */
    public static WebView createWebView(List<Object> args) {
        final Activity activity = (Activity) getArg(args, 0, Activity.class);
        String viewId = null;
        int viewIndex = -1;
        List<String> hierarchy = new ArrayList<String>();

        // Optional arguments are read in order, each only when the previous one is present: the
        // index needs two arguments, the id three, and the hierarchy four. Absent ones default to
        // -1, null and an empty list.
        if(args.size() > 1) {
            viewIndex = (Integer) getArg(args, 1, Integer.class);
            if(args.size() > 2) {
                viewId = (String) getArg(args, 2, String.class);
                if(args.size() > 3) {
                    hierarchy = (List<String>) getArg(args, 3, List.class);
                }
            }
        }

        return (WebView) ViewUtils.findFirstViewById(activity, WebView.class, viewIndex, hierarchy, viewId);
    }

    public static View getActivityRootView(List<Object> args) {
        return ViewUtils.getContentView((Activity) getArg(args, 0, Activity.class));
    }

    /**
     * All three arguments are required: the root view, the class to match, and a Boolean flag
     * passed through unchanged.
     */
    public static View findViewByClass(List<Object> args) {
        return ViewUtils.findFirstView((View) getArg(args, 0, View.class),
                (Class)getArg(args, 1, Class.class),
                (Boolean) getArg(args, 2, Boolean.class));
    }

}
