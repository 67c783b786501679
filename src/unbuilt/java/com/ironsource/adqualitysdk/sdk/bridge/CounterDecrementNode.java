/*
 * Evaluates an expression, writes its integer value minus one back under the expression's key, and
 * returns the result from before the decrement, as postfix x-- does.
 */
package com.ironsource.adqualitysdk.sdk.bridge;

public final class CounterDecrementNode extends BaseNode {

    public final Expression expression;

    public CounterDecrementNode(Expression expression) {
        this.expression = expression;
    }

    @Override
    public final ResultValue evaluate(ExecutionContext context, Session s) {
        ResultValue res = expression.compute(context, s);
        Number number = res.asNumber();
        // intValue truncates, so a value of 2.7 is stored as 1.
        context.setValue(expression.getKey(), number.intValue() - 1);
        return res;
    }
}
