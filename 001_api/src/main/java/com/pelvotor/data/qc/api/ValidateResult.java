/*
 * Statistics of one batch validation: counts per key, error counts per rule, cache statistics and
 * validator timings.
 */
package com.pelvotor.data.qc.api;

import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.time.Duration;
import java.util.Map;

public interface ValidateResult {

    /**
     * 此次校验获取过的记录条数
     */
    Map<String, Long> getFetchedCount();

    /**
     * 此次校验校验过的条数
     */
    Map<String, Long> getValidatedCount();

    /**
     * 存在错误的规则统计
     */
    Map<Rule, Long> getErrorCount();

    Map<Object, CacheStats> getValidatorCacheStats();

    Map<Validator, TimedResult> getValidatorTimedResult();

    interface TimedResult {
        long getCount();

        Duration getDuration();

        default Duration getAverageDuration() {
            // Nanosecond division truncates, so 1005 ns over 10 calls gives 100 ns; a count of
            // zero throws ArithmeticException.
            return Duration.ofNanos(getDuration().toNanos() / getCount());
        }
    }
}
