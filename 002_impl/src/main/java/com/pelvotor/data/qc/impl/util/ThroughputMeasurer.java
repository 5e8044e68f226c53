/*
 * Counts items in a LongAdder and measures nanoseconds since start() to work out per-second rates.
 * The returned callbacks attach it to a reactive stream: onSubscribe starts the clock, onNext
 * reports the running total every 30 seconds and then counts the item, and onComplete reports the
 * final total and elapsed time. The counter-taking variants let several subscriptions share one
 * measurer. With those variants, only the first subscribe starts the clock and only the last
 * completion reports.
 */
package com.pelvotor.data.qc.impl.util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.jetbrains.annotations.Contract;
import org.reactivestreams.Subscription;

public class ThroughputMeasurer {

    private static final long SECOND = TimeUnit.SECONDS.toNanos(1);

    private static final long UNIT = TimeUnit.SECONDS.toNanos(30); // 30秒

    private final LongAdder adder = new LongAdder();

    private long startTime;

    public void increment() {
        adder.increment();
    }

    public long total() {
        return adder.longValue();
    }

    public void start() {
        startTime = System.nanoTime();
    }

    public long countPerSecond() {
        return perSecond(total(), elapsed());
    }

    public long countPerSecond(long now) {
        return perSecond(total(), elapsed(now));
    }

    public long elapsed() {
        return System.nanoTime() - startTime;
    }

    @Contract(pure = true)
    public long elapsed(long now) {
        return now - startTime;
    }

    @Contract(pure = true)
    public static long perSecond(long total, long elapsed) {
        // Scales the count to nanoseconds before dividing, so whole items per second survive; e.g.
        // 300 items over 30,000,000,000 ns gives 300 * 1,000,000,000 / 30,000,000,000 = 10. An
        // elapsed value of 0 throws ArithmeticException.
        return total * SECOND / elapsed;
    }

    public Consumer<Subscription> onSubscribe() {
        return s -> start();
    }

    public Consumer<Subscription> onSubscribe(AtomicInteger counter) {
        return s -> {
            // Only the subscription that sees 0 starts the clock. The same counter must go to
            // onComplete(counter, consumer) so the counts pair up.
            if (counter.getAndIncrement() == 0) start();
        };
    }

    public <T> Consumer<T> onNext(BiConsumer<Long, Long> consumer) {
        // Index of the next 30-second boundary to report at; starting at 1 means the first report
        // comes after more than 30 seconds.
        AtomicLong nextReport = new AtomicLong(1);
        return r -> {
            long report = nextReport.get();
            long elapsed = elapsed();
            // 每30秒提示一次
            if (elapsed > UNIT * report && nextReport.compareAndSet(report, report + 1)) {
                consumer.accept(total(), elapsed);
            }
            increment();
        };
    }

    public Runnable onComplete(BiConsumer<Long, Long> consumer) {
        return () -> consumer.accept(total(), elapsed());
    }

    public Runnable onComplete(AtomicInteger counter, BiConsumer<Long, Long> consumer) {
        return () -> {
            // Reports once, when the last of the counted subscriptions completes.
            if (counter.decrementAndGet() == 0) consumer.accept(total(), elapsed());
        };
    }

}
