/*
 * Receives a RequestResult and routes it by kind. Kind 0 passes it to a GenericHandler's
 * postResult, substituting RequestResult(-3) for null. Any other kind treats target as a key in
 * PendingRequests, takes the receivers waiting on it, and passes the result to each.
 */
package app.support;

import callback.Receiver;

import java.util.ArrayList;

public final class ResultConsumer implements Receiver {

    public final Object target;
    public final int kind;

    public ResultConsumer(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Object result) {
        RequestResult requestResult;
        switch (this.kind) {
            case 0: {
                requestResult = (RequestResult)result;
                RequestResult outcome = requestResult == null ? new RequestResult(-3) : requestResult;
                ((GenericHandler)this.target).postResult(outcome);
                return;
            }
            default: {
                requestResult = (RequestResult)result;
                ArrayList<Receiver> receivers;
                // Lookup and removal happen under one lock, so only one caller claims a list. The
                // receivers are called after the lock is released.
                synchronized (PendingRequests.lock) {
                    receivers = (ArrayList<Receiver>) PendingRequests.pending.getOrDefault((String)this.target, null);
                    // No entry for this key means nothing is waiting, so the result is dropped.
                    if (receivers == null) return;
                    PendingRequests.pending.remove((String)this.target);
                }
                int n = 0;
                while (n < receivers.size()) {
                    receivers.get(n).accept(requestResult);
                    ++n;
                }
            }
        }
    }
}
