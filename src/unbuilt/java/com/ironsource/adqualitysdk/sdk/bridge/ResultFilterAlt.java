/*
 * Holds a CommandBuilder with a context, session and argument list set once in the constructor.
 * accept returns true exactly when the builder's current state evaluates to true for the given
 * accessor.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

import java.util.List;

public final class ResultFilterAlt implements FilterCallback {

    public ExecutionContext context;
    public Session session;
    public CommandBuilder predicate;
    public List args;

    public ResultFilterAlt(CommandBuilder predicate, ExecutionContext context, Session session,
                        List args) {
        this.predicate = predicate;
        this.context = context;
        this.session = session;
        this.args = args;
    }

    @Override
    public final boolean accept(FieldAccessor accessor) {
        return this.predicate.getState().evaluate(accessor, this.context, this.session, this.args);
    }
}
