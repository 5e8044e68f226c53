/*
 * Entry point for batch validation: a context built from rule sets and options is passed along
 * with a stream of keyed record streams, errors go to the given consumer, and the returned future
 * completes with a ValidateResult.
 */
package com.pelvotor.data.qc.api;

import java.util.function.Consumer;

import org.apache.commons.lang3.tuple.Pair;
import org.springframework.util.concurrent.ListenableFuture;

import reactor.core.publisher.Flux;

public interface ValidateBatchService {

    /**
     * Starts a ValidateBatchContext.Builder for the given rule sets; the options array may be
     * empty.
     */
    ValidateBatchContext.Builder createContextBuilder(RuleSets ruleSets, Option... options);

    ListenableFuture<ValidateResult> partValidate(
            ValidateBatchContext context,
            Flux<Pair<String, Flux<Record>>> records,
            Consumer<ValidateError> errorConsumer
    );

    /**
     * 调用后将会自动关闭
     *
     * @return 关闭future
     */
    ListenableFuture<ValidateResult> validate(
            ValidateBatchContext context,
            Flux<Pair<String, Flux<Record>>> records,
            Consumer<ValidateError> errorConsumer
    );

    /**
     * 选项
     */
    enum Option {

        /**
         * 统计拉取的数量
         */
        FETCHED_COUNT,

        /**
         * 统计校验过的数量
         */
        VALIDATED_COUNT,

        /**
         * 统计每条规则的错误数量
         */
        ERROR_COUNT,

        /**
         * 统计每个校验器的缓存
         */
        CACHE_STATS,

        /**
         * 统计每个校验器的特定id的耗时
         */
        TIMED_VALIDATOR
    }
}
