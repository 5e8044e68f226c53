/*
 * Closes a resource once an asynchronous validation ends, whether the future succeeds or fails;
 * the result and the failure themselves are ignored. Exceptions thrown while closing are logged as
 * warnings and not rethrown, so close declares no checked exception.
 */
package com.pelvotor.data.qc.impl.util;

import com.pelvotor.data.qc.api.ValidateResult;

import org.jetbrains.annotations.Contract;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.concurrent.ListenableFutureCallback;

public class CloseableCallback implements ListenableFutureCallback<ValidateResult>, AutoCloseable {
    private static final Logger log = LoggerFactory.getLogger(CloseableCallback.class);
    private final AutoCloseable closeable;

    @Contract(pure = true)
    public CloseableCallback(AutoCloseable closeable) {
        this.closeable = closeable;
    }

    @Override
    public void close() {
        try {
            closeable.close();
        } catch (Exception e) {
            log.warn("Close consumer error", e);
        }
    }

    @Override
    public void onSuccess(ValidateResult result) {
        close();
    }

    @Override
    public void onFailure(Throwable ex) {
        close();
    }
}
