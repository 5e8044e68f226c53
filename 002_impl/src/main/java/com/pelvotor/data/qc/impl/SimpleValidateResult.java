/*
 * Immutable statistics for a batch run: fetched and validated counts keyed by string, error counts
 * keyed by rule, Caffeine cache stats per key and timing per validator. Lombok adds getters,
 * equality, toString and a package-private static of factory taking the five maps in field order.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.ValidateResult;
import com.pelvotor.data.qc.api.Validator;
import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.util.Map;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString
@EqualsAndHashCode
@AllArgsConstructor(access = AccessLevel.PACKAGE, staticName = "of")
final class SimpleValidateResult implements ValidateResult {
  private final Map<String, Long> fetchedCount;
  private final Map<String, Long> validatedCount;
  private final Map<Rule, Long> errorCount;
  private final Map<Object, CacheStats> validatorCacheStats;
  private final Map<Validator, TimedResult> validatorTimedResult;
}
