/*
 * Integration tests of the batch validation service over the H2 data. They cover a full run with
 * every option, the limit on how many entity streams run at once, and chunked error delivery to a
 * batch consumer. They also check that a disk cache keeps exists results across runs of one
 * context. Before any test, the repository gets EMP rules for name length and department
 * membership and a DEPT rule checking its own IDs. read builds one query per entity and converts
 * it to record streams. describe turns errors into ruleId:ID strings, so results compare as sets
 * whatever the order.
 */
package com.pelvotor.data.qc.impl;

import com.pelvotor.data.qc.api.Record;
import com.pelvotor.data.qc.api.RuleSet;
import com.pelvotor.data.qc.api.RuleSets;
import com.pelvotor.data.qc.api.ValidateBatchContext;
import com.pelvotor.data.qc.api.ValidateBatchService;
import com.pelvotor.data.qc.api.ValidateError;
import com.pelvotor.data.qc.api.ValidateErrorBatchConsumer;
import com.pelvotor.data.qc.api.ValidateResult;
import com.pelvotor.data.qc.api.ValidateService;
import com.pelvotor.data.qc.api.record.MapRecord;
import com.pelvotor.data.qc.impl.TestConfiguration.Definition;
import com.pelvotor.data.qc.impl.TestConfiguration.MemoryRepository;
import com.pelvotor.data.qc.impl.jdbc.NamedSql;
import com.pelvotor.data.qc.impl.value.wrapper.TimedValidatorWrapper;
import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.lang3.tuple.Pair;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.concurrent.ListenableFuture;

import reactor.core.publisher.Flux;
import reactor.core.scheduler.Scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ValidateBatchServiceTest {

    private static AnnotationConfigApplicationContext spring;
    private static ValidateBatchService service;
    private static RuleSets ruleSets;

    @BeforeAll
    static void start() {
        spring = TestConfiguration.start();
        service = spring.getBean(ValidateBatchService.class);
        ruleSets = spring.getBean(RuleSets.class);
        MemoryRepository repository = spring.getBean(MemoryRepository.class);
        repository.ruleSets.put("EMP", RuleSet.of("EMP", "EMP"));
        repository.ruleSets.put("DEPT", RuleSet.of("DEPT", "DEPT"));
        // EMP_NAME fails names over three characters. EMP_DEPT allows a null DEPT_ID and otherwise
        // needs the value in DEPT.ID.
        repository.rules.put("EMP", new Definition().setRuleId("EMP_NAME").setField("NAME").setMaxLength(3));
        repository.rules.put("EMP", new Definition().setRuleId("EMP_DEPT").setField("DEPT_ID")
                .setNullable(true).setInEntity("DEPT").setInField("ID"));
        // Checks DEPT IDs against the same table, and the test expects no errors from it.
        repository.rules.put("DEPT", new Definition().setRuleId("DEPT_ID").setField("ID").setInEntity("DEPT").setInField("ID"));
    }

    @AfterAll
    static void stop() {
        spring.close();
    }

    private static Flux<Pair<String, Flux<Record>>> read(String... entities) {
        // Builds one SELECT * query per entity name, in argument order.
        return spring.getBean(ValidateDataHelper.class)
                .convert(Flux.fromArray(entities).map(entity -> NamedSql.of(entity, "SELECT * FROM " + entity)));
    }

    private static Set<String> describe(List<ValidateError> errors) {
        // Errors may arrive in any order, so they are collected into a set.
        return errors.stream().map(error -> error.getRule().getRuleId() + ":" + error.getRecord().get("ID"))
                .collect(Collectors.toSet());
    }

    /**
     * Waits for the callbacks registered before this one too, such as the closing of the context.
     */
    private static ValidateResult await(ListenableFuture<ValidateResult> future) throws Exception {
        // completable() gives a CompletableFuture, and the 30-second limit turns a hung run into a
        // TimeoutException instead of a build that never ends.
        return future.completable().get(30, TimeUnit.SECONDS);
    }

    @Test
    void validatesEntitiesWithEveryOption() throws Exception {
        // Every option is on. entityPriority ranks DEPT 0 and EMP 1, and DEPT.ID is declared as a
        // cached entity field for the exists checks.
        ValidateBatchContext context = service.createContextBuilder(ruleSets, ValidateBatchService.Option.values())
                .entityPriority(Map.of("DEPT", 0, "EMP", 1))
                .cachedEntityFields("DEPT", "ID")
                .build();
        // Synchronized, because the consumer may be called from several scheduler threads.
        List<ValidateError> errors = Collections.synchronizedList(new ArrayList<>());

        ValidateResult result = await(service.validate(context, read("EMP", "DEPT"), errors::add));

        // The expected errors: employees 3 and 4 have names over three characters, and employee 2
        // has a department not in DEPT.
        assertEquals(Set.of("EMP_NAME:3", "EMP_NAME:4", "EMP_DEPT:2"), describe(errors));
        // Four EMP rows and two DEPT rows are fetched, and every one is validated.
        assertEquals(Map.of("DEPT", 2L, "EMP", 4L), result.getFetchedCount());
        assertEquals(Map.of("DEPT", 2L, "EMP", 4L), result.getValidatedCount());
        assertEquals(Map.of("EMP_NAME", 2L, "EMP_DEPT", 1L), result.getErrorCount().entrySet().stream()
                .collect(Collectors.toMap(entry -> entry.getKey().getRuleId(), Map.Entry::getValue)));
        // Stats for the (DEPT, ID) cache: at least one miss to fill it, and at least two hits from
        // later lookups.
        CacheStats stats = result.getValidatorCacheStats().get(Pair.of("DEPT", "ID"));
        assertTrue(stats.hitCount() >= 2 && stats.missCount() >= 1, stats::toString);
        assertFalse(result.getValidatorTimedResult().isEmpty());
        // validate closes the context when it ends, so a second run on it throws
        // IllegalStateException.
        assertTrue(context.isClosed());
        assertThrows(IllegalStateException.class, () -> service.validate(context, read("EMP"), errors::add));
    }

    @Test
    void runsAtMostEntityParallelismEntitiesAtOnce() throws Exception {
        AtomicInteger running = new AtomicInteger();
        AtomicInteger most = new AtomicInteger();
        // Six streams of one DEPT record each, delayed 50 ms. running counts streams that are
        // subscribed but not yet complete, and most keeps the peak.
        Flux<Pair<String, Flux<Record>>> entities = Flux.range(0, 6).map(i -> Pair.of("DEPT",
                Flux.<Record>just(MapRecord.of(Map.of("ID", "D1"))).delayElements(Duration.ofMillis(50))
                        .doOnSubscribe(subscription -> most.accumulateAndGet(running.incrementAndGet(), Math::max))
                        .doOnComplete(running::decrementAndGet)));

        await(service.validate(service.createContextBuilder(ruleSets).build(), entities, error -> { }));

        // The test expects the peak to stay at two or below.
        assertTrue(most.get() <= 2, most::toString);
    }

    @Test
    void batchConsumerReceivesChunksAndIsClosed() throws Exception {
        ValidateBatchContext context = service.createContextBuilder(ruleSets).build();
        ChunkConsumer consumer = new ChunkConsumer();

        // partValidate hands the errors to the consumer in lists no longer than getChunkSize.
        ValidateResult result = await(service.partValidate(context, read("EMP"), consumer));

        // Three errors in chunks of two give sizes 2 and 1.
        assertEquals(List.of(2, 1), consumer.sizes);
        assertTrue(consumer.closed);
        // partValidate's result carries no counts, and the context stays open until it is closed
        // by hand.
        assertTrue(result.getErrorCount().isEmpty() && result.getFetchedCount().isEmpty());
        assertFalse(context.isClosed());
        context.close();
        // Once closed by hand, the context refuses new runs too.
        assertThrows(IllegalStateException.class, () -> service.partValidate(context, read("EMP"), consumer));
    }

    @Test
    void diskCacheKeepsEvictedResults(@TempDir Path cachePath) throws Exception {
        // Built by hand, not taken from Spring, so the cache path and maximum weight can be set
        // before use.
        ValidateBatchServiceImpl diskService = new ValidateBatchServiceImpl(spring.getBean(Scheduler.class),
                spring.getBean(TimedValidatorWrapper.class), spring.getBean(ValidateService.class));
        diskService.setCachePath(cachePath);
        // A maximum weight of 1 leaves almost no room in memory, so the test expects results to
        // survive only through the disk cache at cachePath.
        diskService.setCacheMaximumWeight(1);
        JdbcTemplate jdbc = new JdbcTemplate(spring.getBean(DataSource.class));
        // One employee, 9, in department D3, which exists only during the first run.
        Flux<Pair<String, Flux<Record>>> records = Flux.just(Pair.of("EMP",
                Flux.just(MapRecord.of(Map.of("ID", 9, "NAME", "Al", "DEPT_ID", "D3")))));
        List<ValidateError> errors = Collections.synchronizedList(new ArrayList<>());
        ValidateBatchContext context = diskService.createContextBuilder(ruleSets).build();

        jdbc.update("INSERT INTO DEPT VALUES ('D3', 'Temporary')");
        // With D3 present, this run finds employee 9's department in DEPT, and the context caches
        // that result.
        await(diskService.partValidate(context, records, errors::add));
        // Waits for tasks on the common pool to settle before D3 is deleted, so the cached result
        // is in place first.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        jdbc.update("DELETE FROM DEPT WHERE ID = 'D3'");
        // The same context reuses its cache, so D3 still counts as existing and no error is
        // reported.
        await(diskService.validate(context, records, errors::add));

        assertEquals(List.of(), errors);
        // A fresh context has no cache and queries DEPT again, now without D3, so EMP_DEPT fails
        // for employee 9.
        await(diskService.validate(diskService.createContextBuilder(ruleSets).build(), records, errors::add));
        assertEquals(Set.of("EMP_DEPT:9"), describe(errors));
    }

    /**
     * Records each chunk's size and whether close was called; the test expects the service to call
     * it.
     */
    private static class ChunkConsumer implements ValidateErrorBatchConsumer, AutoCloseable {
        final List<Integer> sizes = new ArrayList<>();
        boolean closed;

        @Override
        public int getChunkSize() {
            // Asks for chunks of at most two errors.
            return 2;
        }

        @Override
        public void accept(List<ValidateError> errors) {
            sizes.add(errors.size());
        }

        @Override
        public void close() {
            closed = true;
        }
    }
}
