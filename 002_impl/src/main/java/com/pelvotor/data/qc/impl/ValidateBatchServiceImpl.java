/*
 * Runs rule-based validation over a stream of named entities, each carrying its own stream of
 * records, and passes every failed rule to a consumer as a ValidateError. createContextBuilder
 * gives the batch context a factory that builds a cache manager and validator wrapper from the
 * context's option set. partValidate reads those back from the context, sorts entities by
 * priority, wraps each rule's validator and validates records in parallel on the shared scheduler.
 * Errors reach the consumer one at a time or in chunks, and a subscriber completes the returned
 * future with counts, cache statistics and timings. validate does the same and also attaches a
 * CloseableCallback for the context, while partValidate leaves the context open for further calls.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.annotation.Nullable;
import com.pelvotor.data.qc.api.IntactRuleSet;
import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.Rule;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateBatchContext;
import com.pelvotor.data.qc.api.ValidateBatchService;
import com.pelvotor.data.qc.api.ValidateContext;
import com.pelvotor.data.qc.api.ValidateError;
import com.pelvotor.data.qc.api.ValidateErrorBatchConsumer;
import com.pelvotor.data.qc.api.ValidateResult;
import com.pelvotor.data.qc.api.ValidateService;
import com.pelvotor.data.qc.api.Validator;
import com.pelvotor.data.qc.impl.util.CloseableCallback;
import com.pelvotor.data.qc.impl.util.StringHelper;
import com.pelvotor.data.qc.impl.util.ThroughputMeasurer;
import com.pelvotor.data.qc.impl.value.cache.CacheManager;
import com.pelvotor.data.qc.impl.value.cache.SimpleCache;
import com.pelvotor.data.qc.impl.value.timed.TimedContext;
import com.pelvotor.data.qc.impl.value.wrapper.CachedValidatorWrapper;
import com.pelvotor.data.qc.impl.value.wrapper.ComplicitValidatorWrapper;
import com.pelvotor.data.qc.impl.value.wrapper.TimedValidatorWrapper;
import com.pelvotor.data.qc.impl.value.wrapper.ValidatorWrapper;
import com.github.benmanes.caffeine.cache.stats.CacheStats;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.SetMultimap;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.Consumer;
import java.util.function.Function;

import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.Contract;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.springframework.util.concurrent.ListenableFuture;
import org.springframework.util.concurrent.SettableListenableFuture;

import reactor.core.publisher.BaseSubscriber;
import reactor.core.publisher.Flux;
import reactor.core.publisher.ParallelFlux;
import reactor.core.scheduler.Scheduler;
import reactor.core.scheduler.Schedulers;

@Component
public class ValidateBatchServiceImpl implements ValidateBatchService {
    private static final Logger log = LoggerFactory.getLogger(ValidateBatchServiceImpl.class);

    /**
     * Used both to subscribe to the entity flux and to run the entity rails and the per-entity
     * record rails.
     */
    private final Scheduler scheduler;
    /**
     * Handed to the validator wrapper only when the TIMED_VALIDATOR option is set.
     */
    private final TimedValidatorWrapper timedWrapper;
    private final ValidateService validateService;

    /**
     * When set, each new cache manager gets its own subdirectory under this path, named by a fresh
     * uuid; when null, the manager is given no path.
     */
    @Nullable
    private Path cachePath;
    /**
     * Passed unchanged to every CacheManager created by createCacheManager.
     */
    private long cacheMaximumWeight = 0;
    /**
     * Number of rails entities are spread over; each rail requests one entity at a time.
     */
    private int entityParallelism = 2;
    /**
     * Number of rails that one entity's records are split over for validation.
     */
    private int validateParallelism = Schedulers.DEFAULT_POOL_SIZE;

    @Contract(pure = true)
    public ValidateBatchServiceImpl(Scheduler scheduler, TimedValidatorWrapper timedWrapper, ValidateService validateService) {
        this.scheduler = scheduler;
        this.timedWrapper = timedWrapper;
        this.validateService = validateService;
    }

    @Nullable
    public Path getCachePath() {
        return cachePath;
    }

    public void setCachePath(@Nullable Path cachePath) {
        this.cachePath = cachePath;
    }

    public long getCacheMaximumWeight() {
        return cacheMaximumWeight;
    }

    public void setCacheMaximumWeight(long cacheMaximumWeight) {
        this.cacheMaximumWeight = cacheMaximumWeight;
    }

    public int getEntityParallelism() {
        return entityParallelism;
    }

    public void setEntityParallelism(int entityParallelism) {
        this.entityParallelism = entityParallelism;
    }

    public int getValidateParallelism() {
        return validateParallelism;
    }

    public void setValidateParallelism(int validateParallelism) {
        this.validateParallelism = validateParallelism;
    }

    @Override
    public ValidateBatchContext.Builder createContextBuilder(RuleSets ruleSets, Option... options) {
        // The lambda is a factory from an option set to the cache manager and validator wrapper
        // pair; it reads cachePath, cacheMaximumWeight and timedWrapper when it runs, not when
        // this method is called.
        return new SimpleValidateBatchContext.Builder(ruleSets, optionSet -> {
            CacheManager cacheManager = createCacheManager(optionSet);
            ValidatorWrapper validatorWrapper = createValidatorWrapper(cacheManager, optionSet);
            return Pair.of(cacheManager, validatorWrapper);
        }).options(options);
    }

    @Contract("_ -> new")
    private CacheManager createCacheManager(Set<Option> optionSet) {
        // Cache statistics are recorded only when CACHE_STATS is among the options; the uuid
        // subdirectory keeps two managers created from this service from sharing one directory.
        return new CacheManager(
                cacheMaximumWeight,
                optionSet.contains(Option.CACHE_STATS),
                cachePath == null ? null : cachePath.resolve(StringHelper.uuid())
        );
    }

    @Contract("_, _ -> new")
    private ValidatorWrapper createValidatorWrapper(CacheManager cacheManager, Set<Option> optionSet) {
        // The caching wrapper is always present, while the timed wrapper is added only for
        // TIMED_VALIDATOR and is null otherwise.
        return new ComplicitValidatorWrapper(
                new CachedValidatorWrapper(cacheManager),
                optionSet.contains(Option.TIMED_VALIDATOR) ? timedWrapper : null
        );
    }

    @Override
    public ListenableFuture<ValidateResult> validate(ValidateBatchContext batchContext,
                                                     Flux<Pair<String, Flux<Record>>> entityFlux,
                                                     Consumer<ValidateError> consumer) {
        // Assert.state throws IllegalStateException for a closed context, before any subscription
        // starts.
        Assert.state(!batchContext.isClosed(), "Context is closed");

        ListenableFuture<ValidateResult> future = partValidate(batchContext, entityFlux, consumer);
        // The callback is attached after partValidate has set up the subscription, so it fires
        // when the whole run succeeds or fails.
        future.addCallback(new CloseableCallback(batchContext));

        return future;
    }

    @Override
    public ListenableFuture<ValidateResult> partValidate(ValidateBatchContext batchContext,
                                                         Flux<Pair<String, Flux<Record>>> entityFlux,
                                                         Consumer<ValidateError> consumer) {
        // The cache manager, wrapper and timed map are only reachable through
        // SimpleValidateBatchContext; any other context fails here with IllegalArgumentException.
        Assert.isInstanceOf(SimpleValidateBatchContext.class, batchContext);
        Assert.state(!batchContext.isClosed(), "Context is closed");

        Map<String, Integer> entityPriority = batchContext.getEntityPriority();
        SetMultimap<String, String> cachedEntityFields = batchContext.getCachedEntityFields();

        CacheManager cacheManager = ((SimpleValidateBatchContext) batchContext).getCacheManager();
        ValidatorWrapper validatorWrapper = ((SimpleValidateBatchContext) batchContext).getValidatorWrapper();
        Map<Validator, TimedContext> timedMap = ((SimpleValidateBatchContext) batchContext).getTimedMap();

        // Each map is null when its option is off, which skips the measuring stage below and
        // yields an empty count map in the result; concurrent maps are needed because several
        // rails register measurers.
        Map<String, ThroughputMeasurer> fetchedMap = batchContext.isOptionOn(Option.FETCHED_COUNT) ?
                new ConcurrentHashMap<>() : null;
        Map<String, ThroughputMeasurer> validatedMap = batchContext.isOptionOn(Option.VALIDATED_COUNT) ?
                new ConcurrentHashMap<>() : null;

        // sort collects the whole entity flux before emitting anything, and unlisted entities sort
        // last: priorities {a=1, b=5} with an unlisted c give a, b, c.
        ParallelFlux<ValidateError> flux = entityFlux
                .subscribeOn(scheduler)
                // sort by priority
                .sort(Comparator.comparing(pair -> entityPriority.getOrDefault(pair.getLeft(), Integer.MAX_VALUE)))
                // spread entity parallel
                .parallel(entityParallelism, 1)
                .runOn(scheduler, 1)
                // set wrap validator
                .map(pair -> {
                    // Every rule in the entity's rule set is rebuilt with its validator passed
                    // through the wrapper, so caching and timing apply to each validation call.
                    IntactRuleSet ruleSet = batchContext.getIntactRuleSet(pair.getLeft());
                    List<Rule> rules = ruleSet.getRules().stream()
                            .map(rule -> rule.withValidator(validatorWrapper.wrap(rule.getValidator())))
                            .collect(ImmutableList.toImmutableList());

                    return Pair.of(IntactRuleSet.of(ruleSet, rules), pair.getRight());
                })
                // filter out empty rule set
                .filter(pair -> {
                    // A rule set with no rules is logged and dropped here, so its record flux is
                    // never subscribed.
                    IntactRuleSet ruleSet = pair.getLeft();
                    boolean hasRules = ruleSet.getRules().size() > 0;

                    if (!hasRules) {
                        log.warn("No rules in ruleSet {{}}", ruleSet.getId());
                    }

                    return hasRules;
                })
                .flatMap(pair -> {
                    IntactRuleSet ruleSet = pair.getLeft();

                    Flux<Record> recordFlux = pair.getRight();
                    if (fetchedMap != null) {
                        // Measuring is applied to the raw record flux before it is split, so the
                        // count is records fetched per rule set id.
                        recordFlux = recordFlux.transform(measureFetch(fetchedMap, ruleSet.getId()));
                    }

                    ParallelFlux<Record> recordParallelFlux = recordFlux
                            .parallel(validateParallelism)
                            .runOn(scheduler);

                    String entity = ruleSet.getEntity();
                    if (entity != null) {
                        // For each cached field of this entity, a doOnNext stage puts the record's
                        // field value into the cache keyed by (entity, field), skipping null
                        // values; an entity with a null name fills no cache.
                        for (String field : cachedEntityFields.get(entity)) {
                            SimpleCache cache = cacheManager.getCache(Pair.of(entity, field));
                            recordParallelFlux = recordParallelFlux.doOnNext(record -> {
                                String value = record.get(field);
                                if (value != null) {
                                    cache.put(value);
                                }
                            });
                        }
                    }

                    // The validator wrapper and timed map are exposed to validators through these
                    // context keys.
                    ValidateContext context = batchContext.validateContextBuilder(ruleSet)
                            .context(ValidatorConstants.VALIDATOR_WRAPPER, validatorWrapper)
                            .context(ValidatorConstants.TIMED_CONTEXT, timedMap)
                            .build();

                    List<Rule> rules = ruleSet.getRules();
                    // validateService.validate yields the rules the record failed, kept paired
                    // with the record so each failure can be turned into an error for that record.
                    ParallelFlux<Pair<Record, List<Rule>>> errorFlux = recordParallelFlux
                            .map(record -> Pair.of(record, validateService.validate(rules, context, record)));
                    if (validatedMap != null) {
                        // Applied after validation, so this measurer counts records that have been
                        // validated, not errors.
                        errorFlux = errorFlux.transform(measureValidate(validatedMap, ruleSet.getId()));
                    }

                    // One ValidateError is emitted per failed rule; a record that passes every
                    // rule emits nothing.
                    return errorFlux
                            .flatMap(error -> Flux.fromIterable(error.getRight())
                                    .map(rule -> context.asError(rule, error.getLeft())));
                }, false, 1);

        // Plain consumers get errors one by one; a ValidateErrorBatchConsumer supplies its own
        // chunk size, and a size of 1 or less also takes the one-by-one path.
        int chunkSize = 1;
        if (consumer instanceof ValidateErrorBatchConsumer) {
            chunkSize = ((ValidateErrorBatchConsumer) consumer).getChunkSize();
        }

        SubscriberFuture future;
        if (chunkSize > 1) {
            ListConsumerSubscriber subscriber = new ListConsumerSubscriber(fetchedMap, validatedMap,
                    batchContext.isOptionOn(Option.ERROR_COUNT), cacheManager, timedMap,
                    ((ValidateErrorBatchConsumer) consumer));
            future = subscriber.future;
            // The rails are merged with sequential() and grouped into lists of chunkSize; the last
            // list may be shorter.
            flux.sequential().buffer(chunkSize).subscribe(subscriber);
        } else {
            SingleConsumerSubscriber subscriber = new SingleConsumerSubscriber(fetchedMap, validatedMap,
                    batchContext.isOptionOn(Option.ERROR_COUNT), cacheManager, timedMap, consumer);
            future = subscriber.future;
            // Subscribing a ParallelFlux with a single subscriber merges its rails, so the
            // consumer receives one error at a time.
            flux.subscribe(subscriber);
        }

        if (consumer instanceof AutoCloseable) {
            // An AutoCloseable consumer is handed to a CloseableCallback on the future, whether
            // the run succeeds or fails.
            future.addCallback(new CloseableCallback((AutoCloseable) consumer));
        }

        return future;
    }

    private <T> Function<Flux<T>, Flux<T>> measureFetch(Map<String, ThroughputMeasurer> measurerMap, String entity) {
        // computeIfAbsent makes every call with the same id share one measurer.
        ThroughputMeasurer measurer = measurerMap.computeIfAbsent(entity, key -> new ThroughputMeasurer());

        String nextMessage = entity + ": Fetch {} records in {}, {} per second";
        String completeMessage = "DONE -- " + nextMessage;

        // Per-record progress is logged at debug and the final total at info; elapsed time arrives
        // in nanoseconds and is turned into a Duration for the message.
        return flux -> flux.doOnSubscribe(measurer.onSubscribe())
                .doOnNext(measurer.onNext((total, elapsed) -> log.debug(nextMessage,
                        total, Duration.ofNanos(elapsed), ThroughputMeasurer.perSecond(total, elapsed))))
                .doOnComplete(measurer.onComplete((total, elapsed) -> log.info(completeMessage,
                        total, Duration.ofNanos(elapsed), ThroughputMeasurer.perSecond(total, elapsed))));
    }

    private <T> Function<ParallelFlux<T>, ParallelFlux<T>> measureValidate(Map<String, ThroughputMeasurer> measurerMap,
                                                                           String entity) {
        // The counter is shared by onSubscribe and onComplete because a ParallelFlux subscribes
        // and completes once per rail.
        AtomicInteger counter = new AtomicInteger();
        ThroughputMeasurer measurer = measurerMap.computeIfAbsent(entity, key -> new ThroughputMeasurer());

        String nextMessage = entity + ": Validate {} records in {}, {} per second";
        String completeMessage = "DONE -- " + nextMessage;

        return flux -> flux.doOnSubscribe(measurer.onSubscribe(counter))
                .doOnNext(measurer.onNext((total, elapsed) -> log.debug(nextMessage,
                        total, Duration.ofNanos(elapsed), ThroughputMeasurer.perSecond(total, elapsed))))
                .doOnComplete(measurer.onComplete(counter, (total, elapsed) -> log.info(completeMessage,
                        total, Duration.ofNanos(elapsed), ThroughputMeasurer.perSecond(total, elapsed))));
    }

    /**
     * Future returned to callers; cancel(true) triggers interruptTask, which cancels the
     * subscription and stops upstream work.
     */
    private static class SubscriberFuture extends SettableListenableFuture<ValidateResult> {

        private final ConsumerSubscriber<?> subscriber;

        SubscriberFuture(ConsumerSubscriber<?> subscriber) {
            this.subscriber = subscriber;
        }

        @Override
        protected void interruptTask() {
            subscriber.cancel();
        }
    }

    /**
     * Base subscriber that passes each element to the consumer and, on completion, gathers the
     * run's statistics into the future; BaseSubscriber's default subscription hook requests
     * without bound.
     */
    private static class ConsumerSubscriber<T> extends BaseSubscriber<T> {
        /**
         * Built in the field initializer so that the future and the subscriber refer to each other
         * from construction.
         */
        final SubscriberFuture future = new SubscriberFuture(this);

        @Nullable
        private final Map<String, ThroughputMeasurer> fetchedMap;
        @Nullable
        private final Map<String, ThroughputMeasurer> validatedMap;
        /**
         * Per-rule error counts, created only when ERROR_COUNT is on; LongAdder values tolerate
         * concurrent increments.
         */
        @Nullable
        final Map<Rule, LongAdder> errorMap;
        private final CacheManager cacheManager;
        @Nullable
        private final Map<Validator, TimedContext> timedMap;
        private final Consumer<T> consumer;

        ConsumerSubscriber(@Nullable Map<String, ThroughputMeasurer> fetchedMap,
                           @Nullable Map<String, ThroughputMeasurer> validatedMap,
                           boolean errorCount,
                           CacheManager cacheManager,
                           @Nullable Map<Validator, TimedContext> timedMap,
                           Consumer<T> consumer) {
            this.fetchedMap = fetchedMap;
            this.validatedMap = validatedMap;
            if (errorCount) {
                this.errorMap = new ConcurrentHashMap<>();
            } else {
                this.errorMap = null;
            }
            this.cacheManager = cacheManager;
            this.timedMap = timedMap;
            this.consumer = consumer;
        }

        @Override
        protected void hookOnNext(T value) {
            consumer.accept(value);
        }

        void errorIncrement(ValidateError error) {
            // Callers check errorMap for null first, because it is null when ERROR_COUNT is off.
            errorMap.computeIfAbsent(error.getRule(), key -> new LongAdder()).increment();
        }

        @Override
        protected void hookOnComplete() {
            // Totals, cache statistics and timings are read only here, once every rail and entity
            // has completed.
            Map<String, Long> fetchedCount = collectCount(fetchedMap);
            Map<String, Long> validatedCount = collectCount(validatedMap);
            Map<Rule, Long> errorCount = collectError(errorMap);
            Map<Object, CacheStats> cacheStats = collectCacheStats(cacheManager);
            Map<Validator, ValidateResult.TimedResult> timedResult = collectTimedResult(timedMap);
            future.set(SimpleValidateResult.of(fetchedCount, validatedCount, errorCount, cacheStats, timedResult));
        }

        @Override
        protected void hookOnError(Throwable throwable) {
            // Any upstream error, or an exception thrown by the consumer, fails the future and no
            // statistics are produced.
            future.setException(throwable);
        }
    }

    /**
     * Per-error subscriber: an error is counted only after the consumer has accepted it without
     * throwing.
     */
    private static class SingleConsumerSubscriber extends ConsumerSubscriber<ValidateError> {
        SingleConsumerSubscriber(@Nullable Map<String, ThroughputMeasurer> fetchedMap,
                                 @Nullable Map<String, ThroughputMeasurer> validatedMap,
                                 boolean errorCount,
                                 CacheManager cacheManager,
                                 @Nullable Map<Validator, TimedContext> timedMap,
                                 Consumer<ValidateError> consumer) {
            super(fetchedMap, validatedMap, errorCount, cacheManager, timedMap, consumer);
        }

        @Override
        protected void hookOnNext(ValidateError value) {
            super.hookOnNext(value);
            if (errorMap != null) {
                errorIncrement(value);
            }
        }
    }

    /**
     * Chunked subscriber: the method reference adapts the batch consumer to a list consumer, and
     * each error in an accepted list is counted.
     */
    private static class ListConsumerSubscriber extends ConsumerSubscriber<List<ValidateError>> {
        ListConsumerSubscriber(@Nullable Map<String, ThroughputMeasurer> fetchedMap,
                               @Nullable Map<String, ThroughputMeasurer> validatedMap,
                               boolean errorCount,
                               CacheManager cacheManager,
                               @Nullable Map<Validator, TimedContext> timedMap,
                               ValidateErrorBatchConsumer batchConsumer) {
            super(fetchedMap, validatedMap, errorCount, cacheManager, timedMap, batchConsumer::accept);
        }

        @Override
        protected void hookOnNext(List<ValidateError> value) {
            super.hookOnNext(value);
            if (errorMap != null) {
                value.forEach(this::errorIncrement);
            }
        }
    }

    /**
     * An option that is off gives an empty map; otherwise entries are sorted by id and
     * ImmutableMap keeps that order, so the result is alphabetical.
     */
    private static Map<String, Long> collectCount(@Nullable Map<String, ThroughputMeasurer> map) {
        if (map == null) {
            return Collections.emptyMap();
        }

        return map.entrySet().stream()
                .map(entry -> Pair.of(entry.getKey(), entry.getValue().total()))
                .sorted(Map.Entry.comparingByKey())
                .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    /**
     * Sorted by count descending: counts {r1=3, r2=7} produce r2 first, then r1.
     */
    private static Map<Rule, Long> collectError(@Nullable Map<Rule, LongAdder> map) {
        if (map == null) {
            return Collections.emptyMap();
        }

        return map.entrySet().stream()
                .map(entry -> Pair.of(entry.getKey(), entry.getValue().longValue()))
                .sorted(Map.Entry.<Rule, Long>comparingByValue().reversed())
                .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    @SuppressWarnings("UnstableApiUsage")
    private static ImmutableMap<Object, CacheStats> collectCacheStats(CacheManager cacheManager) {
        // Caches whose statistics equal CacheStats.empty() are left out, and the rest are ordered
        // by total load time, longest first.
        return cacheManager.getCacheMap().entrySet().stream()
                .map(entry -> Pair.<Object, CacheStats>of(entry.getKey(), entry.getValue().stats()))
                .filter(pair -> !pair.getValue().equals(CacheStats.empty()))
                .sorted(Map.Entry.<Object, CacheStats>comparingByValue(Comparator.comparing(CacheStats::totalLoadTime)).reversed())
                .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
    }

    private static Map<Validator, ValidateResult.TimedResult> collectTimedResult(@Nullable Map<Validator, TimedContext> timedMap) {
        if (timedMap == null) {
            return Collections.emptyMap();
        }

        // Entries are ordered by measured duration, longest first.
        return timedMap.entrySet().stream()
                .sorted(Map.Entry.<Validator, TimedContext>comparingByValue(Comparator.comparing(TimedContext::getDuration)).reversed())
                .collect(ImmutableMap.toImmutableMap(Map.Entry::getKey, Map.Entry::getValue));
    }
}
