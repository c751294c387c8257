/*
 * Adapts one shared FlowAction to the ContextHandler interface. Both apply paths run that action
 * with the given context and a null second argument, then report VoidResult.INSTANCE. apply lets
 * any throwable escape to the caller, while applySafely returns CommonUtils.toFailure of it
 * instead. prepare does nothing, so no call order is required.
 */
package app.flow;

import app.core4.CommonUtils;
import app.parcel3.Account2;
import app.parcel3.ContextHandler;
import app.parcel3.SentenceTypeMap;

import async.ResumeCallback;

import base.VoidResult;

public final class NoopFlowCollector implements ContextHandler {
    public static CollectorState lastError;
    public static final NoopFlowCollector INSTANCE = new NoopFlowCollector();
    public static final FlowAction delegate = new FlowAction(0);

    @Override
    public final void prepare(Account2 context) {
    }

    @Override
    public final Object apply(Account2 context, SentenceTypeMap sentenceTypeMap) {
        delegate.run(context, null);
        return VoidResult.INSTANCE;
    }

    @Override
    public final Object applySafely(Account2 context, ResumeCallback callback) {
        Object result;
        try {
            delegate.run(context, null);
            result = VoidResult.INSTANCE;
        } catch (Throwable throwable) {
            // Wrap the error as a failed result instead of rethrowing.
            result = CommonUtils.toFailure(throwable);
        }
        return result;
    }
}
