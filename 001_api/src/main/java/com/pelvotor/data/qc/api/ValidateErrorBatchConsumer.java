/*
 * Error consumer that routes every error, whether single or batched, into the list-taking accept;
 * its chunk size is 10000 unless an implementation overrides it.
 */
package com.pelvotor.data.qc.api;

import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

/**
 * 批量处理校验错误的方式,优化大量校验错误生成时的效率
 */
public interface ValidateErrorBatchConsumer extends Consumer<ValidateError> {

    int DEFAULT_CHUNK_SIZE = 10000;

    default int getChunkSize() {
        return DEFAULT_CHUNK_SIZE;
    }

    @Override
    default void accept(final ValidateError validateError) {
        accept(Collections.singletonList(validateError));
    }

    void accept(List<ValidateError> errors);
}
