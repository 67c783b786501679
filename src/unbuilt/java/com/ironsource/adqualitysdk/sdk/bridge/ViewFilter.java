/*
 * View predicate that runs a handler on each view and accepts the view when the handler's result
 * reads as true.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import android.view.View;

import java.util.Collections;

public final class ViewFilter implements ViewPredicate {

    public Session session;
    public InvokableHandler handler;

    public ViewFilter(Session session, InvokableHandler handler) {
        this.session = session;
        this.handler = handler;
    }

    @Override
    public final boolean accepts(View view) {
        // The view is passed as the single argument, together with the session's context.
        final ResultValue value = handler.invoke(Session.getContext(session), session, Collections.<Object>singletonList(view));
        return value.asBoolean();
    }
}
