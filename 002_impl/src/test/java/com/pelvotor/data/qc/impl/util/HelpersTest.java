/*
 * Unit checks for the util helpers: string parsing by alias and byte length, null-tolerant min and
 * max, a stop watch that refuses overlapping tasks, a Reactor throughput counter, filtered bean
 * post-processors and closeable wrappers. Each test builds its own objects, so none depends on
 * shared state or on test order.
 */
package com.pelvotor.data.qc.impl.util;

import com.pelvotor.data.qc.api.value.BooleanValue;
import com.pelvotor.data.qc.api.value.Trimmable;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.config.BeanPostProcessor;

import reactor.core.publisher.Flux;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HelpersTest {

    @Test
    void stringHelperParsesAliasesAndCountsBytes() throws Exception {
        assertSame(Trimmable.TRAILING, StringHelper.parse("right", Trimmable.class));
        assertSame(Trimmable.LEADING, StringHelper.parse("start", Trimmable.class));
        assertSame(Trimmable.TRAILING, StringHelper.parse("end", Trimmable.class));
        assertSame(BooleanValue.TRUE, StringHelper.parse("yes", BooleanValue.FALSE));
        assertSame(BooleanValue.FALSE, StringHelper.parse("maybe", BooleanValue.FALSE));
        assertNull(StringHelper.parse("maybe", Trimmable.class));
        // TRAILING keeps the leading blanks and drops only the trailing ones.
        assertEquals("  ab", Trimmable.TRAILING.apply("  ab  "));
        // Counts encoded bytes: in UTF-8 each of these two characters takes 3 bytes (6 in all), in
        // GBK 2 each (4). A null string counts as 0.
        assertEquals(6, StringHelper.length(StandardCharsets.UTF_8, "中文"));
        assertEquals(4, StringHelper.length("GBK", "中文"));
        assertEquals(0, StringHelper.length("UTF-8", null));
        assertEquals(32, StringHelper.uuid().length());
    }

    @Test
    void comparableHelperLetsNullLose() {
        // A null loses to any value on either side, and two nulls give null.
        assertEquals(3, ComparableHelper.max(null, 3));
        assertEquals(3, ComparableHelper.min(3, null));
        assertEquals(2, ComparableHelper.min(5, 2));
        assertEquals(5, ComparableHelper.max(5, 2));
        assertNull(ComparableHelper.max(null, null));
    }

    @Test
    void stopWatchSumsTasksAndRefusesNestedStarts() throws Exception {
        // Only one task may run at a time: a second start while one is running throws, and so does
        // a stop with nothing running.
        ConcurrentStopWatch watch = new ConcurrentStopWatch();
        watch.start("load");
        assertThrows(IllegalStateException.class, () -> watch.start("other"));
        Thread.sleep(5);
        watch.stop();
        assertThrows(IllegalStateException.class, watch::stop);

        Map<String, Long> elapsed = watch.elapsedMap();
        // Times are in nanoseconds, so a 5 ms sleep is at least 5,000,000. With one task, the
        // total equals that task's entry, and its share prints as 100%.
        assertTrue(elapsed.get("load") >= 5_000_000L);
        assertEquals(elapsed.get("load"), watch.elapsed());
        assertTrue(watch.prettyPrint().contains("100%  load"));
    }

    @Test
    void throughputMeasurerCountsFluxItems() {
        ThroughputMeasurer measurer = new ThroughputMeasurer();
        List<Long> totals = new ArrayList<>();
        // The measurer hooks into subscribe, each item and completion. Over these seven items the
        // onNext callback records nothing, so the only total is 7, from completion.
        Flux.range(0, 7)
                .doOnSubscribe(measurer.onSubscribe())
                .doOnNext(measurer.onNext((total, elapsed) -> totals.add(total)))
                .doOnComplete(measurer.onComplete((total, elapsed) -> totals.add(total)))
                .blockLast();

        assertEquals(List.of(7L), totals);
        // 300 items in 2,000,000,000 ns, which is 2 seconds, gives 150 per second.
        assertEquals(150, ThroughputMeasurer.perSecond(300, 2_000_000_000L));
    }

    @Test
    void beanPostProcessorsHandleOnlyMatchingBeans() {
        // byType changes only String beans, and only in the after-initialization phase. byName
        // further needs the bean to be named "a". Anything unmatched comes back unchanged.
        BeanPostProcessor byType = BeanPostProcessors.afterInitialization(String.class, (bean, name) -> bean + "!");
        BeanPostProcessor byName = BeanPostProcessors.beforeInitialization(String.class, "a", (bean, name) -> bean + "?");

        assertEquals("x!", byType.postProcessAfterInitialization("x", "b"));
        assertEquals(1, byType.postProcessAfterInitialization(1, "b"));
        assertEquals("x", byType.postProcessBeforeInitialization("x", "b"));
        assertEquals("x?", byName.postProcessBeforeInitialization("x", "a"));
        assertEquals("x", byName.postProcessBeforeInitialization("x", "b"));
    }

    @Test
    void closeablesCloseTheirResource() throws Exception {
        AtomicInteger closed = new AtomicInteger();
        List<String> accepted = new ArrayList<>();
        // accept goes to the list's add, and close runs the counter once.
        CloseableConsumer<String> consumer = new CloseableConsumer<>(accepted::add, closed::incrementAndGet);
        consumer.accept("a");
        consumer.close();
        // onFailure runs the close action; the exception it throws does not escape the call, and
        // the count still rises to 2.
        new CloseableCallback(() -> {
            closed.incrementAndGet();
            throw new IllegalStateException("logged, not thrown");
        }).onFailure(new RuntimeException());

        assertEquals(List.of("a"), accepted);
        assertEquals(2, closed.get());
    }
}
