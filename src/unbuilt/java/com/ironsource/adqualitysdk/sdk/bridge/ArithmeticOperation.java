package com.ironsource.adqualitysdk.sdk.bridge;

public abstract class ArithmeticOperation extends BaseCipher {

    public ArithmeticOperation(BaseNode leftCipher, BaseNode rightCipher) {
        super(leftCipher, rightCipher);
    }

    @Override
    public final ResultValue evaluate(ExecutionContext context, Session session) {
        final Number keyChain = getLeft().execute(context, session).asNumber();
        final Number message = getRight().execute(context, session).asNumber();
        return new ResultValue(combine(keyChain, message));
    }

    public abstract Number combine(Number keyChain, Number message);
}
