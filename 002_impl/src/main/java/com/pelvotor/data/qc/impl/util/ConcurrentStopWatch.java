/*
 * Times tasks from many threads at once and sums the time per task name. Each thread keeps its own
 * running task in a ThreadLocal, so start and stop must be paired on the same thread. Finished
 * intervals go into a shared map of LongAdder counters that any thread may read. elapsed and
 * elapsedMap report nanoseconds, while shortSummary and prettyPrint print milliseconds.
 */
package com.pelvotor.data.qc.impl.util;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import org.jetbrains.annotations.Contract;

public class ConcurrentStopWatch {

    private final ThreadLocal<Task> localTask = new ThreadLocal<>();
    private final Map<String, LongAdder> adderMap = new ConcurrentHashMap<>();

    public ConcurrentStopWatch() {
    }

    public void start() {
        // The unnamed task is keyed by the empty string.
        start("");
    }

    public void start(String taskName) {
        // Nested timing on one thread is refused; the thread must stop before it starts again.
        if (localTask.get() != null) {
            throw new IllegalStateException("Can't start StopWatch: it's already running");
        }
        localTask.set(new Task(taskName, System.nanoTime()));
    }

    public void stop() {
        Task task = localTask.get();
        if (task == null) {
            throw new IllegalStateException("Can't stop StopWatch: it's not running");
        }
        // Clears this thread's slot, then adds the interval to that name's running total. Repeated
        // runs under one name accumulate, e.g. runs of 2 ms and 3 ms give 5 ms.
        localTask.remove();
        adderMap.computeIfAbsent(task.name, key -> new LongAdder()).add(System.nanoTime() - task.start);
    }

    public boolean isRunning() {
        return localTask.get() != null;
    }

    public long elapsed() {
        // Sum over all task names; intervals still running on any thread are not included.
        return adderMap.values().stream().mapToLong(LongAdder::sum).sum();
    }

    public Map<String, Long> elapsedMap() {
        // A copy sorted by name, so later stops do not change the returned map.
        Map<String, Long> map = new TreeMap<>();
        adderMap.forEach((key, value) -> {
            map.put(key, value.sum());
        });
        return Collections.unmodifiableMap(map);
    }

    public String shortSummary() {
        return shortSummary(elapsed());
    }

    @Contract(pure = true)
    private static String shortSummary(long total) {
        return "StopWatch: running time (millis) = " + TimeUnit.NANOSECONDS.toMillis(total);
    }

    public String prettyPrint() {
        Map<String, Long> map = new TreeMap<>();
        long sum = 0;
        for (Map.Entry<String, LongAdder> entry : adderMap.entrySet()) {
            long elapsed = entry.getValue().sum();
            map.put(entry.getKey(), elapsed);
            sum += elapsed;
        }
        // Copied into a final local so the lambda below can read it. When no task has stopped, the
        // map is empty, so no row divides by the zero total.
        long total = sum;
        StringBuilder sb = new StringBuilder(shortSummary(total));
        sb.append('\n');
        sb.append("-----------------------------------------\n");
        sb.append("ms     %     Task name\n");
        sb.append("-----------------------------------------\n");
        // Milliseconds padded to five digits and percentages to three, without grouping, keep the
        // columns aligned; in an English locale, 1234 ms of a 5000 ms total prints as 01234 and
        // 025%.
        NumberFormat nf = NumberFormat.getNumberInstance();
        nf.setMinimumIntegerDigits(5);
        nf.setGroupingUsed(false);
        NumberFormat pf = NumberFormat.getPercentInstance();
        pf.setMinimumIntegerDigits(3);
        pf.setGroupingUsed(false);
        map.forEach((name, elapsed) -> {
            sb.append(nf.format(TimeUnit.NANOSECONDS.toMillis(elapsed))).append("  ");
            sb.append(pf.format((double) elapsed / total)).append("  ");
            sb.append(name).append("\n");
        });
        return sb.toString();
    }

    /**
     * Name and System.nanoTime start of the interval one thread is currently timing.
     */
    static class Task {
        private final String name;
        private final long start;

        @Contract(pure = true)
        Task(String name, long start) {
            this.name = name;
            this.start = start;
        }
    }
}
